/*
 * Configures the shared activity panel for controls. It selects panel 6 when recording and panel 5
 * otherwise, prepares it, syncs the noise checkbox with cleanNoise, sets an optional icon, wires
 * the OK and secondary buttons, and shows or hides the secondary button and info text from the
 * constructor flags.
 */
package com.torvonix.activity;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.TextView;

import com.torvonix.ToggleListener;

final class ShowControlsRunnable implements Runnable {

	final MainActivity activity;
	final boolean recording;
	final ToggleListener noiseListener;
	final int iconRes;
	final boolean showSecondary; 
	final boolean showText;
	
	ShowControlsRunnable(MainActivity activity, boolean recording, ToggleListener noiseListener, int iconRes, 
			boolean showSecondary, boolean showText){
		
		this.activity = activity;
		this.recording = recording;
		this.noiseListener = noiseListener; 
		this.iconRes = iconRes;
		this.showSecondary = showSecondary;
		this.showText = showText;
	}
	
	@Override
	public void run() {

		if (recording) {
			activity.selectPanel(6);
		} else {
			activity.selectPanel(5);
		}

		MainActivity.prepareDialog(activity);

		CheckBox noise = activity.panel.getCheckBox();
		// A panel without a checkbox gets no toggle listener.
		if (noise != null) {
			noise.setChecked(activity.cleanNoise);
			activity.panel.setToggleListener(noiseListener);
		}

		ImageButton ok = activity.panel.getOkButton();

		TextView info = activity.panel.getInfoText();

		// Zero or less leaves the icon unset here.
		if (iconRes > 0) 
			activity.panel.setIcon(activity.getResources().getDrawable(iconRes));

		ok.setOnClickListener(new ControlClickListener(this));

		ImageButton cancel = activity.panel.getCancelButton();
		// The listener is set even when the button is hidden below.
		cancel.setOnClickListener(new PlaybackClickListener(this));

		if (showSecondary) {
			cancel.setVisibility(View.VISIBLE);
		} else {
			cancel.setVisibility(View.GONE);
		}

		if (showText) {
			info.setVisibility(View.VISIBLE);
		} else {
			info.setVisibility(View.GONE);
		}
	}
}
