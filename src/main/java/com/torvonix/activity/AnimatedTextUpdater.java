/*
 * Sets the activity's time label to new text and replays a grow-and-fade-in animation on it,
 * packaged as a Runnable.
 */
package com.torvonix.activity;

import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.torvonix.voice_changer_chipmunk.R;

final class AnimatedTextUpdater implements Runnable {
	final MainActivity activity;
	final String text;

	AnimatedTextUpdater(final MainActivity activity, final String text) {
		this.activity = activity;
		this.text = text;
	}

	@Override
	public final void run() {
		this.activity.timeText.setText(this.text);
		// The animation is loaded fresh on each run, so each text change restarts it from the
		// beginning.
		Animation animation = AnimationUtils.loadAnimation(this.activity
				.getApplicationContext(), R.anim.grow_fade_in);
		this.activity.timeText.startAnimation(animation);
	}
}
