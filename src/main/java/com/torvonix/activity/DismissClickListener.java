/*
 * Dialog button handler that dismisses its dialog rather than cancelling it, so a cancel listener
 * on the dialog is not triggered.
 */
package com.torvonix.activity;

import android.content.DialogInterface;

final class DismissClickListener implements DialogInterface.OnClickListener {
	final MainActivity activity; 
	
	DismissClickListener(MainActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
