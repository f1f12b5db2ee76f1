package com.torvonix.activity;

import android.view.View;

/**
 * On click, passes the current recording to doMailEffect.
 */
final class ButtonClickListener implements View.OnClickListener {
	
	final MainActivity activity;
	
	ButtonClickListener(MainActivity activity){
		this.activity = activity;
	}
	
	@Override 
	public void onClick(View view) {
		activity.doMailEffect(activity.currentRecordingPath);
	}
}
