/*
 * Runnable that, when run on any thread, posts a StopAllRunnable to the activity's UI thread.
 */
package com.torvonix.activity;

final class PostStopAllRunnable implements Runnable {
	final MainActivity activity;

	PostStopAllRunnable(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		this.activity.runOnUiThread(new StopAllRunnable(this));
	}
}
