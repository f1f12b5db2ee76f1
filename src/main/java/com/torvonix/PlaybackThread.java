/*
 * Streams 16-bit PCM from a ring buffer to an AudioTrack at 22050 Hz. Producers call writeSamples,
 * and run drains up to 1024 bytes per pass, split where the ring wraps. Each pass advances
 * readIndex, lowers available under dataLock and notifies spaceLock. Peak levels are measured on
 * passes at least 200 ms apart, and the listener hears about progress when whole seconds or
 * duration change. The loop ends when release nulls the track, when cancel sets aborted, or when
 * stopWhenDrained was called and the buffer stays empty. The thread then releases the track and
 * calls onFinished.
 */
package com.torvonix;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

public final class PlaybackThread extends Thread {
	
	private int dataSize;
	
	protected ConversionListener listener;
	
	public final int sampleRate;
	public final int outputRate;
	
	private int numChannels;
	private int bytesPerSecond;
	private int bytesPlayed;
	private String sourceName;
	private String sourceTag;
	private int durationMillis;
	private int lastSeconds;
	private int lastDuration;
	private long lastUpdateTime;
	
	/**
	 * Holds 132000 bytes of queued PCM; writeSamples fills it, run drains it, and release empties
	 * it.
	 */
	private ByteRingBuffer buffer = new ByteRingBuffer(132000, false);
	private Marker effect;
	
	private boolean stopped;
	private boolean aborted;
	private boolean paused;
	private boolean released;
	
	private AudioTrack track;
	
	private int[] writeCounts;
	int bufferSize;
	int chunkSize;
	
	@SuppressWarnings("deprecation")
	private static Integer LOCK = new Integer(1);
	
	/**
	 * The AudioTrack is created here in streaming mode with a buffer of at least 4800 bytes;
	 * playback starts only when the thread runs. Two channels give bytesPerSecond = 2 × 22050 × 2
	 * = 88200.
	 */
	public PlaybackThread(final int numChannels) {
		sampleRate = AudioUtils.getSampleRate();
		outputRate = 22050;
		lastUpdateTime = 0;
		lastSeconds = 0;
		lastDuration = 0;
		stopped = false;
		aborted = false;
		bytesPlayed = 0;
		durationMillis = 0;
		released = false;
		writeCounts = new int[2];
		paused = false;
		
		this.numChannels = numChannels;

		bufferSize = AudioTrack.getMinBufferSize(outputRate,
				AudioUtils.channelConfig(numChannels),
				AudioFormat.ENCODING_PCM_16BIT);
		bufferSize = Math.max(bufferSize,
				4800);
		track = new AudioTrack(AudioManager.STREAM_MUSIC, outputRate,
				AudioUtils.channelConfig(numChannels),
				AudioFormat.ENCODING_PCM_16BIT, bufferSize, AudioTrack.MODE_STREAM);

		Logger.logInfo(
				"playback: jetSampleRate = %s, numPlaybackChannels = %s, bufferSize = %s ",
				outputRate, numChannels, bufferSize);
	
		chunkSize = 1024;
		sourceName = "";
		sourceTag = "";
		
		bytesPerSecond = numChannels * outputRate * 2;
		Logger.logInfo("bytesInOneSecond = " + bytesPerSecond);

	}
	
	// ends playback once the buffer has been drained
	public final void stopWhenDrained() {
		stopped = true;
	}
	
	public final void writeSamples(byte[] samples, int offset, int length) {
		buffer.write(samples, offset, length);
	}
	
	public final void pause() {
		paused = true;
	}
	
	public final void release() {
		// Idempotent through released. It empties the ring, discarding unplayed bytes, wakes
		// writers waiting for space, and frees the track; the null track then ends run's loop, and
		// the call from run's finally does nothing.
		if(!released) {
			released = true;
			synchronized (LOCK) {
				ByteRingBuffer ring = buffer;
				ring.writeIndex = 0;
				ring.readIndex = 0;
				ring.available = 0;
				synchronized (ring.spaceLock) {
					ring.spaceLock.notifyAll();
				}
				if (track != null) {
					track.flush();
					track.release();
					track = null;
				}
			}
		}
	}
	
	public final void resumePlayback() {
		paused = false;
	}
	
	@Override
	public final void run() {
  		track.play();
		
		try {
			while(true) {
				
				synchronized(LOCK) {
					if(track == null) break;
				}
				
				if(aborted) break;
				
				// While paused, it polls every 10 ms and still checks for release and cancel on
				// each pass.
				if(paused) {
					try {
						Thread.sleep(10);
					} catch (InterruptedException ex) {
						Logger.logError(ex.getMessage());
					}
					continue;
				}
				
				//Buffer size check: wait up to 100 ms for data to arrive
				if(this.buffer.available == 0) {
					ByteRingBuffer ring = this.buffer;
					long waited = 0;
					// Waits in 5 ms slices until at least 2 bytes arrive or about 100 ms pass; an
					// interrupt skips that slice's count, and break leaves only this inner loop.
					while (ring.available < 2) {
						synchronized (ring.dataLock) {
							try {
								ring.dataLock.wait(5);
							} catch (InterruptedException ex) {
								ex.printStackTrace();
								continue;
							}
							waited += 5;
							if (waited >= 100) break;
						}
					}
				}
				
				// Still empty: exit only after stopWhenDrained, otherwise go back and recheck
				// pause and cancel.
				if(this.buffer.available <= 0) {
					if(stopped) break;
					else continue;
				}
				
		    	int availableBytes = this.buffer.available;
		    	
		    	//Playback here
				if (availableBytes != 0) {
					
					int bytesToWrite = Math.min(chunkSize, availableBytes);
					final byte[] buffer = this.buffer.buffer;

					// split the read into the part up to the end of the ring and the wrapped-around part
					ByteRingBuffer ring = this.buffer;
					// With the 132000-byte ring, readIndex 131500 and 1024 bytes to write,
					// firstPart becomes 500 from the end of the array and wrappedPart 524 from
					// index 0.
					int firstPart = bytesToWrite > ring.available ? ring.available : bytesToWrite;
					int wrappedPart;
					if (ring.readIndex + firstPart > ring.buffer.length) {
						wrappedPart = ring.readIndex + firstPart - ring.buffer.length;
						firstPart -= wrappedPart;
					} else {
						wrappedPart = 0;
					}
					writeCounts[0] = firstPart;
					writeCounts[1] = wrappedPart;

					boolean updateProgress = false;
					// Other passes leave both peak levels at 0.
					if(System.currentTimeMillis() - lastUpdateTime > 200) {
						lastUpdateTime = System.currentTimeMillis();
						updateProgress = true;
					}
					
					float maxVolume = 0;
					float rightVolume;
					float leftVolume = rightVolume = 0;
					
					// A quarter of the chunk, at least 1, sets the peakLevel step: a full
					// 1024-byte chunk gives 256 and a step of 4.
					int frameSize = (writeCounts[0] + writeCounts[1]) / 4;
					if(frameSize <= 0) frameSize = 1;

					// Writing and advancing the ring under LOCK keeps release from freeing the
					// track or resetting the indices midway.
					synchronized(LOCK) {
						if(track != null) {
							
							if (writeCounts[0] > 0) {
								track.write(buffer, this.buffer.readIndex, writeCounts[0]);
								
								if(updateProgress) {
									leftVolume = AudioUtils.peakLevel(buffer, this.buffer.readIndex, writeCounts[0], writeCounts[0] / frameSize);
								}
								else leftVolume = 0;
							}
							else leftVolume = 0;
			
							if (writeCounts[1] > 0) {
								track.write(buffer, 0, writeCounts[1]);
								
								if(updateProgress) {
									rightVolume = AudioUtils.peakLevel(buffer, 0, writeCounts[1], writeCounts[1] / frameSize);
								}
								else rightVolume = 0;
							}
							else rightVolume = 0;
			
							// advance the read position past the written bytes
							int consumed = writeCounts[0] + writeCounts[1];
							if (consumed > ring.available) consumed = ring.available;
							int wrappedConsumed;
							if (ring.readIndex + consumed > ring.buffer.length) {
								wrappedConsumed = ring.readIndex + consumed - ring.buffer.length;
								consumed -= wrappedConsumed;
							} else {
								wrappedConsumed = 0;
							}
							// In the example above, readIndex goes to 132000 and then to 524,
							// while available drops by 500 and then 524.
							ring.readIndex += consumed;
							synchronized (ring.dataLock) { ring.available -= consumed; }
							if (wrappedConsumed > 0) {
								ring.readIndex = wrappedConsumed;
								synchronized (ring.dataLock) { ring.available -= wrappedConsumed; }
							}
							// Wakes any writer waiting for free space.
							synchronized (ring.spaceLock) {
								ring.spaceLock.notifyAll();
							}
						}
						else leftVolume = rightVolume = 0;
					}
					
					if(updateProgress) {
						maxVolume = Math.max(leftVolume, rightVolume);
						if(effect != null) {
							Marker marker = effect;
						}
					}

					bytesPlayed += bytesToWrite;
					if(listener != null) {
						// Tenths of a second aligned down to 10, i.e. ten times the whole seconds:
						// 132300 bytes at 88200 per second is 1.5 s, which gives 15 and then 10.
						// The listener fires only when this value or the duration changes.
						int seconds = Math.round((float) bytesPlayed / (float) bytesPerSecond * 10f);
						// Duration in tenths, rounded, then aligned to whole seconds: 2345 ms
						// gives 23 and then 20.
						int duration = Math.round((float) durationMillis / 100f);
						seconds = AudioUtils.alignDown(seconds, 10);
						duration = AudioUtils.alignDown(duration, 10);
						if(lastSeconds != seconds || lastDuration != duration) {
							listener.onProgress(sourceName, sourceTag, seconds, duration);
							lastSeconds =  seconds;
							lastDuration = duration;
						}
					}	
				}
			}
		} finally {
			// Runs on every exit, including exceptions; listener.onFinished is called only after the
			// track is released.
			release();
			if (this.listener != null) {
				listener.onFinished();
			}
		}
		
	}

	/**
	 * Only sets aborted; mayInterruptIfRunning is not used, and the loop exits at its next check,
	 * also while paused.
	 */
	public final void cancel(boolean mayInterruptIfRunning) {
		aborted = true;
	}

	public final void setDataSize(int dataSize) {
		this.dataSize = dataSize;
	}
	
	
	public final void setListener(ConversionListener listener) {
		this.listener = listener;
	}
	
	public final void setSourceInfo(String sourceName, String sourceTag) {
		this.sourceName = sourceName;
		this.sourceTag = sourceTag;
	}
	
	public final void setDurationMillis(int durationMillis) {
		this.durationMillis = durationMillis;
	}
	
	public final void setEffect(Marker effect) {
		this.effect = effect;
	}
}
