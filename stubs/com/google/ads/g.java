// Stand-in for the ad service's banner size.
package com.google.ads;

public class g {
    /** The standard banner. */
    public static final g a = new g(320, 50);

    final int width;
    final int height;

    g(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
