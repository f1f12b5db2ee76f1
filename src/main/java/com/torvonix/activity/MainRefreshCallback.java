/*
 * Finish listener for the main fragment that clears the activity's pending action once the watched
 * work ends.
 */
package com.torvonix.activity;

import com.torvonix.FinishListener;

final class MainRefreshCallback implements FinishListener {
	final MainActivity.MainFragment fragment;

	MainRefreshCallback(MainActivity.MainFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void onFinished() {
		MainActivity.clearPendingAction(fragment.getMainActivity(), null);
	}
}
