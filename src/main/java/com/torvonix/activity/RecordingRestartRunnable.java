package com.torvonix.activity;

final class RecordingRestartRunnable implements Runnable {
	final RecordingCallback owner;

	RecordingRestartRunnable(RecordingCallback callback) {
		this.owner = callback;
	}

	@Override
	public final void run() {
		// Starts a new thread on each run, so restarting stays off the UI thread.
		new RecordingRestartThread(this).start();
	}
}
