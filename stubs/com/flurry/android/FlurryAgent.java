package com.flurry.android;

import android.content.Context;

import java.util.Map;

/**
 * Stand-in for the analytics agent: every call does nothing and nothing is sent.
 */
public final class FlurryAgent {

    /** Sets the agent up. */
    public static void init() {
    }

    /** Starts a session. */
    public static void onStartSession(Context context, String apiKey) {
    }

    /** Logs an event. */
    public static void logEvent(String event) {
    }

    /** Logs an event with parameters. */
    public static void logEvent(String event, Map<String, String> params) {
    }

    /** Ends a session. */
    public static void onEndSession(Context context) {
    }
}
