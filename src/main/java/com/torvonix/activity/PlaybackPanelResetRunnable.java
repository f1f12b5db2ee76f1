/*
 * Blanks the playback panel's title, message and progress, then dismisses it; each value goes
 * through the activity's shared last-value fields so they stay in step with the panel.
 */
package com.torvonix.activity;

final class PlaybackPanelResetRunnable implements Runnable {
	final MainActivity activity;

	PlaybackPanelResetRunnable(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		this.activity.lastTitle = "  ";
		this.activity.playbackPanel
		.setTitle(this.activity.lastTitle);
		this.activity.lastMessage = " ";
		this.activity.playbackPanel.setMessage(this.activity.lastMessage);
		// Progress goes back to zero before the style is reapplied.
		MainActivity.resetProgress(this.activity, 0);
		this.activity.playbackPanel
		.setProgressStyle(this.activity.progressStyle);
		this.activity.lastProgressMax = 0;
		this.activity.playbackPanel.setProgressMax(this.activity.lastProgressMax);
		this.activity.playbackPanel.dismiss();
		System.gc();
	}
}
