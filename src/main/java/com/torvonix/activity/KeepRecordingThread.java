package com.torvonix.activity;

/**
 * One-shot thread whose only job is calling keepRecording.
 */
final class KeepRecordingThread extends Thread {
	final KeepRecordingRunnable owner;

	KeepRecordingThread(KeepRecordingRunnable runnable) {
		super();
		this.owner = runnable;
	}

	@Override
	public final void run() {
		MainActivity.keepRecording(owner.owner.activity);
	}
}
