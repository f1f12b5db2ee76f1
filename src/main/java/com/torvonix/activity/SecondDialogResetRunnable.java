package com.torvonix.activity;

final class SecondDialogResetRunnable implements Runnable {
	final MainActivity activity;

	SecondDialogResetRunnable(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		// The caches are reset along with the dialog, so the next update reapplies any other
		// title, message or nonzero max.
		this.activity.blankTitle = "  ";
		this.activity.secondDialog
		.setTitle(this.activity.blankTitle);
		this.activity.spaceText = " ";
		this.activity.secondDialog.setMessage(this.activity.spaceText);
		MainActivity.resetProgress(this.activity, 0);
		this.activity.secondDialog
		.setProgressStyle(this.activity.progressStyle);
		this.activity.lastProgressMax = 0;
		this.activity.secondDialog.setProgressMax(this.activity.lastProgressMax);
		this.activity.secondDialog.dismiss();
		System.gc();
	}
}
