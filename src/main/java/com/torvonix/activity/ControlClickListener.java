/*
 * OK-button handler installed by ShowControlsRunnable; a click calls the activity's stopAll.
 */
package com.torvonix.activity;

import android.view.View;

final class ControlClickListener implements View.OnClickListener {
	final ShowControlsRunnable owner; 
	
	ControlClickListener(ShowControlsRunnable owner) {
		this.owner = owner;
	}
	
	@Override
	public void onClick(View view) {
		owner.activity.stopAll();
	}
}
