/*
 * Click handler that calls doMailEffect with the activity's currentRecordingPath as read at click
 * time.
 */
package com.torvonix.activity;

import android.view.View;

final class MailClickListener implements View.OnClickListener {
	
	final MainActivity activity;
	
	MailClickListener(MainActivity activity){
		this.activity = activity;
	}
	
	@Override 
	public void onClick(View view) {
		activity.doMailEffect(activity.currentRecordingPath);
	}
}
