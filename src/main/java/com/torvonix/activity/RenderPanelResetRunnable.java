/*
 * Resets the render panel to blank text, zero progress and the activity's progressStyle, then
 * closes it and requests garbage collection.
 */
package com.torvonix.activity;

final class RenderPanelResetRunnable implements Runnable {
	final MainActivity activity;

	RenderPanelResetRunnable(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		// Cached in the activity first, then passed on, so both hold the same title.
		this.activity.lastTitle = "  ";
		this.activity.renderPanel
		.setTitle(this.activity.lastTitle);
		this.activity.lastMessage = " ";
		this.activity.renderPanel.setMessage(this.activity.lastMessage);
		MainActivity.resetProgress(this.activity, 0);
		this.activity.renderPanel
		.setProgressStyle(this.activity.progressStyle);
		this.activity.lastProgressMax = 0;
		this.activity.renderPanel.setProgressMax(this.activity.lastProgressMax);
		this.activity.renderPanel.dismiss();
		System.gc();
	}
}
