/*
 * When a recording finishes, it clears the pending action, notifies the activity, and then posts
 * either a keep-recording prompt or an error dialog to the UI thread.
 */
package com.torvonix.activity;

import com.torvonix.FinishListener;
import com.torvonix.WavRecorder;

final class RecordingCallback implements FinishListener {
	final MainActivity activity;
	final WavRecorder recorder;

	RecordingCallback(MainActivity parent, WavRecorder recorder) {
		this.activity = parent;
		this.recorder = recorder;
	}

	@Override
	public final void onFinished() {
		// The outcome is read from the recorder before the activity is notified of the finish.
		boolean success = !recorder.isFailed();
		MainActivity.clearPendingAction(this.activity, null);
		this.activity.onRecordingFinished();
		if (success) {
			this.activity.runOnUiThread(new KeepRecordingRunnable(this));
		} else {
			this.activity.runOnUiThread(new RecordingErrorRunnable(this));
		}
	}
}
