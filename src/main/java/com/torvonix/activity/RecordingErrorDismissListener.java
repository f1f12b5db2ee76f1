/*
 * Button handler for the recording error dialog; it only dismisses the dialog.
 */
package com.torvonix.activity;

import android.content.DialogInterface;

final class RecordingErrorDismissListener implements DialogInterface.OnClickListener {
	final RecordingErrorRunnable owner;

	RecordingErrorDismissListener(RecordingErrorRunnable runnable) {
		this.owner = runnable;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
