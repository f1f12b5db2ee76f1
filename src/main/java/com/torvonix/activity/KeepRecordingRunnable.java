package com.torvonix.activity;

final class KeepRecordingRunnable implements Runnable {
	final RecordingCallback owner;

	KeepRecordingRunnable(RecordingCallback callback) {
		this.owner = callback;
	}

	@Override
	public final void run() {
		// Starts a new thread on each run, so the file work stays off the UI thread.
		new KeepRecordingThread(this).start();
	}
}
