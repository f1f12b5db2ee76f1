// Stand-in for the ad service's request; with no ad server, test devices change nothing.
package com.google.ads;

public class AdRequest {
    /** The emulator's test device id. */
    public static final String TEST_EMULATOR = "emulator";

    public AdRequest addTestDevice(String device) {
        return this;
    }
}
