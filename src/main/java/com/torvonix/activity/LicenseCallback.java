/*
 * Reacts to three outcomes: the no-argument a() enables ads, while a(m) and b() disable them.
 * Those two then post a dialog to the UI thread whose button finishes the activity.
 */
package com.torvonix.activity;

import com.android.vending.licensing.l;
import com.android.vending.licensing.m;
import com.torvonix.Logger;

final class LicenseCallback implements l {
	final MainActivity activity;
	/**
	 * Dialogs are posted and built on activity, while ads are set on mainActivity and the dialog
	 * buttons finish it.
	 */
	MainActivity mainActivity;

	public LicenseCallback(final MainActivity activity,
			final MainActivity mainActivity) {
		this.activity = activity;
		this.mainActivity = mainActivity;
	}

	@Override
	public final void a() {
		Logger.logInfo("Android Market License is VALID.");
		this.mainActivity.setAdsEnabled(true);
	}

	@Override
	public final void a(final m errorCode) {
		Logger.logError("Android MARKET License error: "
				+ errorCode.toString());
		this.mainActivity.setAdsEnabled(false);
		final String error = errorCode.toString();
		// The dialog is posted with runOnUiThread because Android views must be created and shown
		// on the UI thread.
		this.activity.runOnUiThread(new LicenseErrorRunnable(this, error));
	}

	@Override
	public final void b() {
		Logger.logInfo("Android Market License is INVALID.");
		this.mainActivity.setAdsEnabled(false);
		this.activity.runOnUiThread(new LicenseInvalidRunnable(this));
	}
}
