package com.torvonix.activity;

final class ThirdDialogResetRunnable implements Runnable {
	final MainActivity activity;

	ThirdDialogResetRunnable(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		// The caches are reset along with the dialog, so the next update reapplies any other
		// title, message or nonzero max.
		this.activity.blankTitle = "  ";
		this.activity.thirdDialog
		.setTitle(this.activity.blankTitle);
		this.activity.spaceText = " ";
		this.activity.thirdDialog.setMessage(this.activity.spaceText);
		MainActivity.resetProgress(this.activity, 0);
		this.activity.thirdDialog
		.setProgressStyle(this.activity.progressStyle);
		this.activity.lastProgressMax = 0;
		this.activity.thirdDialog.setProgressMax(this.activity.lastProgressMax);
		this.activity.thirdDialog.dismiss();
		System.gc();
	}
}
