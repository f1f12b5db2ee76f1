/*
 * OK handler for ShowPanelRunnable's panel: it stops everything first, then runs the optional
 * callback.
 */
package com.torvonix.activity;

import android.view.View;

final class PanelOkClickListener implements View.OnClickListener {
	final ShowPanelRunnable owner;

	PanelOkClickListener(ShowPanelRunnable owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(View view) {
		owner.activity.stopAll();
		// A null callback means the click only stops.
		if (owner.callback != null) 
			owner.callback.run();
	}
}
