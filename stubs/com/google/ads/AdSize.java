package com.google.ads;

/**
 * Stand-in for the ad library's ad size.
 */
public class AdSize {
    /** The banner size. */
    public static final AdSize BANNER = new AdSize();
}
