package com.google.ads;

/**
 * Stand-in for the ad library's ad listener.
 */
public interface AdListener {
    /** An ad was received. */
    void onReceiveAd();

    /** The ad was clicked and shows over the app. */
    void onPresentScreen();

    /** The user returned from the ad. */
    void onDismissScreen();
}
