package com.torvonix.activity;

import android.view.View;

final class MainClickListener implements View.OnClickListener {
	final MainActivity activity;

	MainClickListener(MainActivity parent) {
		this.activity = parent;
	}

	@Override
	public final void onClick(View view) {
		// Plays the current recording only when one exists; otherwise shows the prompt.
		if (!this.activity.hasRecording()) {
			this.activity.showRecordingRequired();
		} else {
			this.activity.doPlay2(null,
					this.activity.currentRecordingPath, null, null);
		}
	}
}
