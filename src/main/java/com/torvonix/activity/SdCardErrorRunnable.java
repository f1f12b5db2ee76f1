/*
 * Shows a storage alert whose text depends on the reported state, and whose button finishes the
 * activity.
 */
package com.torvonix.activity;

import android.app.AlertDialog;

import com.torvonix.voice_changer_chipmunk.R;

final class SdCardErrorRunnable implements Runnable {
	final MainActivity activity;
	final String reason;

	SdCardErrorRunnable(MainActivity parent, String reason) {
		this.activity = parent;
		this.reason = reason;
	}

	@Override
	public final void run() {
		String message;
		// Only the exact "mounted_ro" value selects the writable text, and any other reason gets
		// the needs-to-be-mounted text. reason must be non-null, since equals is called on it.
		if (this.reason.equals("mounted_ro")) {
			message = this.activity
					.getStringRes(R.string.sdcard_needs_to_be_writable);
		} else {
			message = this.activity
			.getStringRes(R.string.sdcard_needs_to_be_mounted);
		}
		AlertDialog alertDialog = MainActivity.createAlertDialog(this.activity,
				message, new SdCardFinishListener(this), "SD CARD", 0);
		alertDialog.setIcon(R.drawable.emo_im_cool);
		alertDialog.show();
	}
}
