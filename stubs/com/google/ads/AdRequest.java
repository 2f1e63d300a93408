package com.google.ads;

/**
 * Stand-in for the ad library's ad request; it records nothing.
 */
public class AdRequest {
    /** The emulator's test device id. */
    public static final String TEST_EMULATOR = "TEST_EMULATOR";

    /**
     * Marks a device as a test device.
     */
    public void addTestDevice(String testDevice) {
    }
}
