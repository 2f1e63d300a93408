package com.google.ads;

/**
 * Stand-in for the ad library's ad listener.
 */
public interface b {
    /** An ad was received. */
    void a();

    /** The ad was clicked. */
    void b();

    /** The user returned from the ad. */
    void c();
}
