package com.torvonix.activity;

final class ActivityRefreshRunnable implements Runnable {
	final UiRefreshRunnable owner;

	ActivityRefreshRunnable(UiRefreshRunnable runnable) {
		this.owner = runnable;
	}

	@Override
	public final void run() {
		// Runs on the UI thread through UiRefreshRunnable and stops everything.
		this.owner.activity.stopAll();
	}
}
