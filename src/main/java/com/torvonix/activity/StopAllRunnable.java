package com.torvonix.activity;

final class StopAllRunnable implements Runnable {
	final PostStopAllRunnable owner;

	StopAllRunnable(PostStopAllRunnable runnable) {
		this.owner = runnable;
	}

	@Override
	public final void run() {
		// Runs on the UI thread through PostStopAllRunnable and stops everything.
		this.owner.activity.stopAll();
	}
}
