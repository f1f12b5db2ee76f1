// Stand-in for the ad service's request: keeps the test devices it is given.
package com.google.ads;

import java.util.ArrayList;

public class d {
    /** The emulator's test device id. */
    public static final String b = "emulator";

    final ArrayList<String> testDevices = new ArrayList<String>();

    /** Adds a test device. */
    public d a(String device) {
        testDevices.add(device);
        return this;
    }
}
