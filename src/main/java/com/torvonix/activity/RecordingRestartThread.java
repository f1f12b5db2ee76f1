package com.torvonix.activity;

/**
 * One-shot thread whose only job is calling restartRecording.
 */
final class RecordingRestartThread extends Thread {
	final RecordingRestartRunnable owner;

	RecordingRestartThread(RecordingRestartRunnable runnable) {
		super();
		this.owner = runnable;
	}

	@Override
	public final void run() {
		MainActivity.restartRecording(owner.owner.activity);
	}
}
