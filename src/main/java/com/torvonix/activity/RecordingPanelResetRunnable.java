/*
 * Returns the recording panel to empty text, zero progress and zero maximum and closes it, sharing
 * the activity's last-value fields with the other panel resets.
 */
package com.torvonix.activity;

final class RecordingPanelResetRunnable implements Runnable {
	final MainActivity activity;

	RecordingPanelResetRunnable(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		this.activity.lastTitle = "  ";
		this.activity.recordingPanel
		.setTitle(this.activity.lastTitle);
		this.activity.lastMessage = " ";
		this.activity.recordingPanel.setMessage(this.activity.lastMessage);
		MainActivity.resetProgress(this.activity, 0);
		this.activity.recordingPanel
		.setProgressStyle(this.activity.progressStyle);
		this.activity.lastProgressMax = 0;
		this.activity.recordingPanel.setProgressMax(this.activity.lastProgressMax);
		// Dismissed last, after every field is cleared.
		this.activity.recordingPanel.dismiss();
		System.gc();
	}
}
