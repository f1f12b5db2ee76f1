/*
 * Secondary-button handler for the panel set up by ShowPanelRunnable; a click toggles the
 * activity's pause state.
 */
package com.torvonix.activity;

import android.view.View;

final class PanelCancelClickListener implements View.OnClickListener {
	final ShowPanelRunnable owner;

	PanelCancelClickListener(ShowPanelRunnable owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(View view) {
		owner.activity.togglePause();
	}
}
