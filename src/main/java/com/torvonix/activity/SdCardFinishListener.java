/*
 * Button handler for the SD card error dialog that finishes the activity once the user presses the
 * button.
 */
package com.torvonix.activity;

import android.content.DialogInterface;

final class SdCardFinishListener implements DialogInterface.OnClickListener {
	final SdCardErrorRunnable owner;

	SdCardFinishListener(SdCardErrorRunnable runnable) {
		this.owner = runnable;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		owner.activity.finish();
	}
}
