package com.google.ads;

/**
 * Stand-in for the ad library's ad request; it records nothing.
 */
public class c {
    /** The emulator's test device id. */
    public static final String a = "TEST_EMULATOR";

    /**
     * Marks a device as a test device.
     */
    public void b(String testDevice) {
    }
}
