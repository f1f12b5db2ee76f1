package com.torvonix.activity;

final class FirstDialogResetRunnable implements Runnable {
	final MainActivity activity;

	FirstDialogResetRunnable(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		// The caches are reset along with the dialog, so the next update reapplies any other
		// title, message or nonzero max.
		this.activity.blankTitle = "  ";
		this.activity.firstDialog
		.setTitle(this.activity.blankTitle);
		this.activity.spaceText = " ";
		this.activity.firstDialog.setMessage(this.activity.spaceText);
		MainActivity.resetProgress(this.activity, 0);
		this.activity.firstDialog
		.setProgressStyle(this.activity.progressStyle);
		this.activity.lastProgressMax = 0;
		this.activity.firstDialog.setProgressMax(this.activity.lastProgressMax);
		this.activity.firstDialog.dismiss();
		System.gc();
	}
}
