/*
 * Play button handler: without a recording it shows the recording-required notice, and otherwise
 * it plays the current recording path.
 */
package com.torvonix.activity;

import android.view.View;

final class PlayClickListener implements View.OnClickListener {
	final MainActivity activity;

	PlayClickListener(MainActivity parent) {
		this.activity = parent;
	}

	@Override
	public final void onClick(View view) {
		if (!this.activity.hasRecording()) {
			this.activity.showRecordingRequired();
		} else {
			// Only the path is supplied; the other three arguments are passed as null.
			this.activity.doPlay(null,
					this.activity.currentRecordingPath, null, null);
		}
	}
}
