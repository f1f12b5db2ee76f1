package com.torvonix.activity;

import android.app.AlertDialog;

import com.torvonix.voice_changer_chipmunk.R;

/**
 * The free megabytes fill the placeholder in the low-space message. The dialog title is the
 * fixed text "SD CARD".
 */
final class LowSpaceDialogRunnable implements Runnable {
	final MainActivity activity;
	final long freeMb;
	
	LowSpaceDialogRunnable(MainActivity activity, long freeMb) {
		this.activity = activity;
		this.freeMb = freeMb;
	}
	
	@Override 
	public void run() {

		String message = String.format(activity.getStringRes(R.string.sdcard_critical_low_space), freeMb);

		AlertDialog diskFullDialog =  MainActivity.showCriticalDialog(activity, message,
				new GenericDismissListener(this), "SD CARD", 
				0);

		diskFullDialog.setIcon(R.drawable.ic_dialog_alert);
		diskFullDialog.show();
	}
}
