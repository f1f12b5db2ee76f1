/*
 * Holds one queued sound or music request for SoundThread's loop; the constructor defaults
 * soundKey to 0, volume to 0 and rate to 1.
 */
package com.torvonix;

	final class SoundRequest {
		public Integer type;
		public Runnable onComplete;
		public float rate;
		public float volume;
		public Integer soundKey;
		public String path;
		
		public SoundRequest(Integer type, String path, Runnable onComplete) {
			this.type = type;
			this.soundKey = 0;
			this.path = path;
			this.volume = 0;
			this.rate = 1;
			this.onComplete = onComplete;
		}
	}
