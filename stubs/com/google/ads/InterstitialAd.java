// Stand-in for the ad service's full-screen ad: show() puts up a plain placeholder note.
package com.google.ads;

import android.app.Activity;
import android.widget.Toast;

public class InterstitialAd {
    final Activity activity;

    public InterstitialAd(Activity activity, String adUnitId) {
        this.activity = activity;
    }

    public void show() {
        Toast.makeText(activity, "Ad", Toast.LENGTH_SHORT).show();
    }
}
