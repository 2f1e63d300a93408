package com.flurry.android;

import android.content.Context;

import java.util.Map;

/**
 * Stand-in for the analytics agent: every call does nothing and nothing is sent.
 */
public final class e {

    /** Sets the agent up. */
    public static void a() {
    }

    /** Starts a session. */
    public static void a(Context context, String apiKey) {
    }

    /** Logs an event. */
    public static void a(String event) {
    }

    /** Logs an event with parameters. */
    public static void a(String event, Map<String, String> params) {
    }

    /** Ends a session. */
    public static void a(Context context) {
    }
}
