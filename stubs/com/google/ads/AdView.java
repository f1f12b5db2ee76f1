// Stand-in for the ad service's banner view: a plain visible placeholder box, no network.
package com.google.ads;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

public class AdView extends TextView {
    public AdView(Activity activity, g size, String adUnitId) {
        super(activity);
        setText("Ad");
        setGravity(Gravity.CENTER);
        setTextColor(Color.BLACK);
        setBackgroundColor(Color.rgb(255, 224, 130));
        setMinimumWidth(size.width);
        setMinimumHeight(size.height);
    }

    /** Loads an ad for the request: the placeholder just stays shown. */
    public void a(d request) {
        setVisibility(VISIBLE);
    }

    /** Destroys the view. */
    public void a() {
        setVisibility(GONE);
    }
}
