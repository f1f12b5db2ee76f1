/*
 * Click handler created with a ShowControlsRunnable; each click toggles pause on that runnable's
 * activity.
 */
package com.torvonix.activity;

import android.view.View;

final class PlaybackClickListener implements View.OnClickListener {
	final ShowControlsRunnable host;

	PlaybackClickListener(ShowControlsRunnable showControlsRunnable) {
		this.host = showControlsRunnable;
	}

	@Override
	public final void onClick(View view) {
		this.host.activity.togglePause();
	}
}
