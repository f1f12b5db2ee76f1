/*
 * Adapts a Runnable to MediaPlayer's completion callback, so the stored callback runs each time a
 * track ends; the owning SoundThread is stored alongside it.
 */
package com.torvonix;

import android.media.MediaPlayer;

	final class MusicCompletionListener implements MediaPlayer.OnCompletionListener {
		final SoundThread owner;
		final Runnable callback;
		
		MusicCompletionListener(SoundThread owner, Runnable callback) {
			this.owner = owner;
			this.callback = callback;
		}
	
		@Override
		public final void onCompletion(MediaPlayer player) {
			callback.run();
		}
	}
