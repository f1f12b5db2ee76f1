package com.torvonix.activity;

final class UiRefreshRunnable implements Runnable {
	final MainActivity activity;

	UiRefreshRunnable(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		// Hops to the UI thread, so this can run from any thread.
		this.activity.runOnUiThread(new ActivityRefreshRunnable(this));
	}
}
