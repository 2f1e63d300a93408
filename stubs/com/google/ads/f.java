package com.google.ads;

/**
 * Stand-in for the ad library's ad size.
 */
public class f {
    /** The banner size. */
    public static final f a = new f();
}
