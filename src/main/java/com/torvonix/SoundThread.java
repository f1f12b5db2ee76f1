/*
 * Runs a background thread that drains a shared LinkedList of SoundRequest objects. The queue
 * methods append a request and call notifyAll under the list's monitor. run() waits for a request,
 * removes the head and acts on its type: 2 and 5 reset, load and start the MediaPlayer, 3 and 4
 * pause it, 0 plays a SoundPool sound and 1 stops one. Stream ids are kept in streamIds between
 * plays and stops. loadSounds() must be called once before any request is handled, since it builds
 * the SoundPool, sets running and starts the thread.
 */
package com.torvonix;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.NoSuchElementException;

	public final class SoundThread extends Thread {
		/**
		 * Maps a sound key to the stream id from its last SoundPool.play; every read and write
		 * happens under this map's own monitor.
		 */
		HashMap streamIds;
		SoundPool soundPool;
	
		private Context context;
		/**
		 * Pending SoundRequest objects in arrival order; its monitor guards every add and remove
		 * and carries the wait/notifyAll handshake with run().
		 */
		private LinkedList requests;
		private HashMap resourceIds;
		/**
		 * Raw resource id to SoundPool sound id, filled by loadSounds and read when a type 0
		 * request plays a sound.
		 */
		private HashMap loadedSounds;
		private MediaPlayer musicPlayer;
		private boolean running;
		private int musicOffset = 0;
		private int musicDuration = 0;
	
		SoundThread(Context context) {
			streamIds = new HashMap();
			this.context = context;
			requests = new LinkedList();
			resourceIds = new HashMap();
			loadedSounds = new HashMap();
			musicPlayer = new MediaPlayer();
			this.running = false;
		}
	
		public final void queuePauseMusic(String path) {
			if (requests != null) {
				try {
					synchronized (requests) {
						// request type 3 pauses the music
						requests.add(new SoundRequest(3, path, null));
						requests.notifyAll();
					}
				} catch (Exception e) {
				}
			}
		}

		public final void queuePlayMusic(String path, Runnable onComplete) {
			if (requests != null) {
				try {
					synchronized (requests) {
						// request type 5 loads and plays the music
						requests.add(new SoundRequest(5, path, onComplete));
						requests.notifyAll();
					}
				} catch (Exception e) {
				}
			}
		}
	
		/**
		 * Sit in a loop waiting for requests to play or pause sounds or music in the
		 * requests queue. If the thread is stopped, ignore the request queue even
		 * if it's non-empty.
		 */
		@Override
		public final void run() {
			while (running) {
				SoundRequest request;
				synchronized (requests) {
					try {
						// Waits only when the queue is empty; a wakeup with nothing queued,
						// whether spurious or after an interrupt, hits the size check below and
						// restarts the loop.
						if (requests.size() == 0)
							requests.wait();
					} catch (InterruptedException ex) {
						ex.printStackTrace();
					}
					if (requests.size() == 0)
						continue;
					try {
						// Removing inside the monitor means a producer cannot add between the size
						// check and the remove.
						request = (SoundRequest) requests.remove();
					} catch (NoSuchElementException e) {
						continue;
					}
				}
	
				// Requests are handled outside the requests monitor, so callers can keep queueing
				// while a music file loads.
				switch (request.type) {
				case 0:
					// play a loaded sound effect
					int streamId = soundPool.play((Integer) loadedSounds.get(request.soundKey), 
					   request.volume, request.volume, 0, 0, request.rate);
	
					synchronized (streamIds) {
						streamIds.put(request.soundKey, streamId);
					}
					break;	
				case 3:
				case 4:
					// pause the music
					synchronized (musicPlayer) {
						if (musicPlayer.isPlaying())
							musicPlayer.pause();
					}
					break;
	
				case 2:
				case 5:
					// load the given music file and start it
					synchronized (musicPlayer) {
						if (musicPlayer.isPlaying())
							musicPlayer.pause();
					}
					String path = request.path;
					Runnable onComplete = request.onComplete;
					synchronized (musicPlayer) {
						// reset() returns the player to its idle state, which setDataSource needs
						// before a new track can be set.
						musicPlayer.reset();
						musicDuration = 0;
						Logger.logInfo("setCurrentMusic path=" + path);
						try {
							musicPlayer.setDataSource(path);
							musicPlayer.prepare();
							musicPlayer.setLooping(false);
							// A null onComplete clears the earlier track's listener.
							if (onComplete != null) {
								musicPlayer.setOnCompletionListener(new MusicCompletionListener(this, onComplete));
							} else {
								musicPlayer.setOnCompletionListener(null);
							}
							musicOffset = 0;
							musicDuration = musicPlayer.getDuration();
							Logger.logInfo(" retrieved music duration = " + musicDuration);
						} catch (IllegalArgumentException e) {
							Logger.logError("error: " + e.getMessage());
						} catch (IllegalStateException e) {
							Logger.logError("error: " + e.getMessage());
						} catch (IOException e) {
							Logger.logError("error: " + e.getMessage());
						}
					}
					synchronized (musicPlayer) {
						musicPlayer.start();
					}
					break;
				case 1:
					// stop a sound effect
					int soundStreamId;
					synchronized (streamIds) {
						if (streamIds.get(request.soundKey) != null)
							soundStreamId = ((Integer) streamIds.get(request.soundKey)).intValue();
						else
							soundStreamId = 0;
					}
	
					// A stream id of 0 means nothing was recorded for this key, so nothing is
					// stopped and the map is left as is.
					if (soundStreamId != 0) {
						soundPool.stop(soundStreamId);
						synchronized (streamIds) {
							streamIds.remove(request.soundKey);
						}
					}
				}
			}
		}
	
		/**
		 * Call to pre-load all the sounds into the sound pool and start the thread.
		 */
		public final void loadSounds() {
			// The pool holds one stream per registered resource, and each raw id is loaded with
			// priority 1 before its sound id is stored.
			soundPool = new SoundPool(resourceIds.size(), AudioManager.STREAM_MUSIC, 100);
			Iterator it = resourceIds.keySet().iterator();
			while (it.hasNext()) {
				int rawId = ((Integer) it.next()).intValue();
				int soundId = soundPool.load(context, rawId, 1);
				loadedSounds.put(rawId, soundId);
			}
			// running must be true before start(), or run() would see false and return at once.
			this.running = true;
			start();
		}
	}
