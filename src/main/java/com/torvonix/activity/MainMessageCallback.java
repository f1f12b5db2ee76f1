/*
 * Error listener that forwards each reported message to the activity as a toast.
 */
package com.torvonix.activity;

import com.torvonix.ErrorListener;

final class MainMessageCallback implements ErrorListener {
	final MainActivity activity;

	MainMessageCallback(MainActivity parent) {
		this.activity = parent;
	}

	@Override
	public final void onError(String message) {
		this.activity.showToastMessage(message);
	}
}
