package com.torvonix;

import android.content.Context;
import android.os.Vibrator;

	/**
	 * Static front end to the sound thread which plays music.
	 */
	public final class SoundController {
		static SoundThread soundThread = null;
		static Vibrator vibrator;
	
		private static boolean initialized = false;
		private static boolean enabled = true;
	
		/**
		 * Only the first call has effect; it loads sounds, which also starts the thread.
		 */
		public static synchronized void init(Context context) {
			if (!initialized) {
				soundThread = new SoundThread(context);
				soundThread.loadSounds();
				vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
				initialized = true;
			}
		}

		/**
		 * Pauses the current music.
		 *
		 * @param path
		 *                not used
		 */
		public static synchronized void pauseMusic(String path) {
			// Before init or while disabled, requests are dropped silently. The path is ignored.
			if (initialized && enabled) {
				soundThread.queuePauseMusic(null);
			}
		}

		/**
		 * 
		 * @param path
		 *                start playing music from this file
		 * @param onComplete
		 *                run when the music has finished, may be null
		 */
		public static synchronized void playMusic(String path, Runnable onComplete) {
			if (initialized && enabled) {
				soundThread.queuePlayMusic(path, onComplete);
			}
		}
	}
