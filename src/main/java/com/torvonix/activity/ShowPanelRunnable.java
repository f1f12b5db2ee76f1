/*
 * Shows panel 1 with an OK button that stops everything and runs the optional callback, and a
 * secondary button that toggles pause, visible only when showButton is true.
 */
package com.torvonix.activity;

import android.view.View;
import android.widget.ImageButton;

final class ShowPanelRunnable implements Runnable {
	final MainActivity activity;
	final Runnable callback; 
	final boolean showButton;
	
	ShowPanelRunnable(MainActivity activity, Runnable callback, boolean showButton){
		this.activity = activity;
		this.callback = callback;
		this.showButton = showButton;
	}
	
	@Override 
	public void run() {
		activity.selectPanel(1);

		MainActivity.prepareDialog(activity);

		ImageButton ok = activity.panel.getOkButton();

		ok.setOnClickListener(new PanelOkClickListener(this));

		ImageButton cancel = activity.panel.getCancelButton();

		cancel.setOnClickListener(new PanelCancelClickListener(this));

		// The handler is set before visibility is chosen, so a hidden button keeps it.
		if (showButton) {
			cancel.setVisibility(View.VISIBLE);
		} else {
			cancel.setVisibility(View.GONE);
		}
	}
}
