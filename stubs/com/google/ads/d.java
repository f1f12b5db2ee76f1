// Stand-in for the ad service's request; with no ad server, test devices change nothing.
package com.google.ads;

public class d {
    /** The emulator's test device id. */
    public static final String b = "emulator";

    /** Adds a test device. */
    public d a(String device) {
        return this;
    }
}
