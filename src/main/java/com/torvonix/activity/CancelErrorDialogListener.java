/*
 * Cancels the dialog whose button was clicked; nothing else in the activity changes.
 */
package com.torvonix.activity;

import android.content.DialogInterface;

final class CancelErrorDialogListener implements DialogInterface.OnClickListener {
	final MainActivity activity;

	CancelErrorDialogListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
	
		dialog.cancel();
	}
}
