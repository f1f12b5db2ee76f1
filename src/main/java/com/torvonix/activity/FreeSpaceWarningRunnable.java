/*
 * Shows a warning dialog that states the available storage, formatted into a string resource, with
 * a button that only dismisses it.
 */
package com.torvonix.activity;

import android.app.AlertDialog;

import com.torvonix.voice_changer_chipmunk.R;

final class FreeSpaceWarningRunnable implements Runnable {
	final MainActivity activity;
	final long freeSpace;

	FreeSpaceWarningRunnable(MainActivity parent, long availableSpace) {
		this.activity = parent;
		this.freeSpace = availableSpace;
	}

	@Override
	public final void run() {
		// freeSpace is boxed as a Long for the format arguments; its unit comes from the caller
		// and the resource text.
		String message = String.format(this.activity
				.getStringRes(R.string.sdcard_warning_low_space),
				new Object[]{Long.valueOf(this.freeSpace)});
		AlertDialog alertDialog = MainActivity.createAlertDialog(this.activity,
				message, new FreeSpaceDismissListener(this), "SD CARD", 0);
		alertDialog.setIcon(R.drawable.emo_im_cool);
		alertDialog.show();
	}
}
