/*
 * Holds an activity, a message and a click listener. When run, it builds an AlertBuilder on that
 * activity with a fixed title, the message and the listener, then shows it.
 */
package com.torvonix;

import android.app.Activity;
import android.content.DialogInterface;

public final class ShowDialogRunnable implements Runnable {
	final Activity activity;
	final CharSequence message;
	final DialogInterface.OnClickListener listener;
	
	public ShowDialogRunnable(Activity activity, CharSequence message,
			DialogInterface.OnClickListener listener) {
		this.activity = activity;
		this.message = message;
		this.listener = listener;
	}
	
	@Override
	public final void run() {
		AlertBuilder builder = new AlertBuilder(activity);
		builder.setTitle("Ultra Voice Changer");
		builder.setMessage(message);
		builder.setListener(listener);
		builder.show();
		
	}
}
