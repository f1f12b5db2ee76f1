/*
 * Records microphone audio as 16-bit PCM on its own thread, writing either a WAV file or, when a
 * ByteRingBuffer sink is given, little-endian sample pairs into that sink. findViableConfigs()
 * stores the table entries the device accepts. run() tries the requested entry first and then
 * those stored ones, so the stored list must be filled when no entry is requested. Audio is
 * averaged toward 11025 Hz mono and resampled when the rate is not a multiple of 11025. Samples
 * are kept only while setRecording(true) holds. The loop runs until stopRequested is set, then the
 * WAV header sizes are patched.
 */
package com.torvonix;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;

	public final class WavRecorder extends ControlledThread {
		private static final String[] sampleRateConfigs = new String[] { 
			"44100, mono", "44100, stereo",
			"22050, stereo", "11025, stereo",
			"22050, mono", "11025, mono",
			"48000, stereo", "48000, mono",
			"8000, mono"
		};

		/**
		 * Shared by all instances and rebuilt by findViableConfigs; run() appends its entries
		 * after any requested entry as fallbacks.
		 */
		private static ArrayList viableConfigs = new ArrayList();

		/**
		 * Each call clears and refills the same static list and returns that object. An entry
		 * counts as viable when getMinBufferSize returns a positive size for 16-bit PCM; error
		 * codes are zero or negative, so they are skipped.
		 */
		public static synchronized ArrayList findViableConfigs() {
			viableConfigs.clear();
			for (String sampleRateConfig : sampleRateConfigs) {
				int[] config = null;
				try {
					config = parseConfig(sampleRateConfig);
				} catch (NumberFormatException e) {
					Logger.logError("parse error for sample rate config = %s ", sampleRateConfig);
					continue;
				}
				int hardwareRecordingFrequency = config[0];
				int numChannels = config[1];
	
				int channelConfig = AudioUtils.channelConfig(numChannels);
				int minBufferSize = 
					AudioRecord.getMinBufferSize(hardwareRecordingFrequency, channelConfig, AudioFormat.ENCODING_PCM_16BIT);
	
				if (minBufferSize > 0) {
					Logger.logInfo("viable: hardwareRecordingFrequency = %s, numChannels = %s", 
						hardwareRecordingFrequency, numChannels);
	
					viableConfigs.add(sampleRateConfig);
				}
			}
			return viableConfigs;
		}

		/** translates text descriptions like the ones above into sample rate and channel count */
		private static int[] parseConfig(String config) {
			// For example "22050, stereo" gives {22050, 2}, while "8000" with no comma gives
			// {8000, 1}; any channel word other than stereo means 1 channel.
			int[] ret = new int[2];
			int comma = config.indexOf(",");
			if (comma >= 0) {
				ret[0] = Integer.parseInt(config.substring(0, comma).trim());
				ret[1] = (config.substring(comma + 1).trim().equalsIgnoreCase("stereo")) ?  2 : 1;
			} else {
				ret[0] = Integer.parseInt(config.trim());
				ret[1] = 1;
			}
			return ret;
		}

		/**
		 * Static scratch array shared by every instance; intToIntArray fills it before each header
		 * value is written.
		 */
		private static int[] headerBuffer = new int[4];
		/**
		 * 22050 bytes is one second of the 11025 Hz 16-bit mono output, so progress counts tenths
		 * of a second.
		 */
		int bytesPerSecond;
		private int recordingFrequency;
		private short minSample;
		private short maxSample;
		private int sampleScale;
		private FinishListener finishListener;
		private ErrorListener errorListener;
		protected ProgressListener progressListener;
		private File outputFile;
		/**
		 * Starting at -1 makes the first computed round differ, so it is always reported.
		 */
		private int lastProgressRound = -1;
		String label;
		private final Object lock = new Object();
		private boolean failed = false;
		private boolean wroteSamples = false;
		private ByteRingBuffer sink;
		/**
		 * Read in the run loop without taking lock, so volatile makes changes from setRecording
		 * visible there.
		 */
		private volatile boolean recording;
		private String requestedConfig;
		private boolean streamMode = false;
		public final float ratio = 1;

		public WavRecorder(String filename, String label, ByteRingBuffer sink, String requestedConfig) {
			this.sink = sink;
			// A non-null sink selects stream mode, in which no file is created and outputFile and
			// label stay null.
			this.streamMode = sink != null;
			if (!this.streamMode) {
				this.outputFile = AudioUtils.newFile(filename);
				this.label = label;  
			}
			this.requestedConfig = requestedConfig;
			this.recording = false;
			this.bytesPerSecond = 22050;
			Logger.logInfo("bytesWrittenInOneSecond = " + bytesPerSecond);
			// Scale 5 sets the amplify limits to plus or minus 6400.
			setSampleScale(5);
		}

		public final boolean isFailed() {
			return failed;
		}

		public final boolean isRecording() {
			synchronized (lock) {
				return recording;
			}
		}
		
		/**
		 * A null error skips the listener. Reporting clears recording, which stops run() from writing
		 * samples. The method throws IllegalStateException when there is no listener or
		 * throwException is true. Read errors pass false, so with a listener set they are reported
		 * and the loop continues.
		 */
		private void fail(String error, boolean throwException) {
			if (errorListener != null && error != null) {
				errorListener.onError(error);
				setRecording(false);
			}

			if (errorListener == null || throwException) {
				throw new IllegalStateException(error);
			}
		}

		@Override
		public final void run() {
			DataOutputStream dataOutputStreamInstance = null;
			if (!streamMode) {
				// These fail calls pass true and throw IllegalStateException outside the later try
				// block, so run() ends before any recording starts.
				if (outputFile == null) { 
					fail("fileName is null", true);
				}
	
				// Deleting first means the new stream starts at offset 0 with no leftover bytes
				// from an earlier recording.
				if (outputFile.exists()) {
					outputFile.delete();
				}
	
				try {
					outputFile.createNewFile();
				} catch (IOException e) {
					fail("Cannot create file: " + outputFile.toString(), true);
				}
	
				BufferedOutputStream bufferedOutputStream = null;
				try {
					bufferedOutputStream = new BufferedOutputStream(new FileOutputStream(outputFile), 32*1024);
				} catch (FileNotFoundException e) {
					fail("Cannot Open File", true);
				}
	    
				dataOutputStreamInstance = new DataOutputStream(bufferedOutputStream);
			}
	    
			if (!streamMode) {
				try {
					// Writes the 44-byte WAV header: 12 bytes of RIFF, 24 of fmt and 8 of data. It
					// fixes PCM format 1, mono and 11025 Hz, so byteRate is 11025 * 1 * 2 = 22050
					// and blockAlign is 2. Both size fields start as 0 and are patched in finally.
					dataOutputStreamInstance.writeBytes("RIFF");
					int filesize = 0;
					AudioUtils.intToIntArray(filesize, 4, headerBuffer);
					AudioUtils.writeIntsToStream(dataOutputStreamInstance, 4, headerBuffer);  // Final file size not known yet, write 0 
					dataOutputStreamInstance.writeBytes("WAVE");
					dataOutputStreamInstance.writeBytes("fmt ");
					int subChunk1Size = 16;
					AudioUtils.intToIntArray(subChunk1Size, 4, headerBuffer);
					AudioUtils.writeIntsToStream(dataOutputStreamInstance, 4, headerBuffer);
					int audioFormat = 1;
					AudioUtils.intToIntArray(audioFormat, 2, headerBuffer);
					AudioUtils.writeIntsToStream(dataOutputStreamInstance, 2, headerBuffer);

					int numChannels = 1;
					AudioUtils.intToIntArray(numChannels, 2, headerBuffer);
					AudioUtils.writeIntsToStream(dataOutputStreamInstance, 2, headerBuffer);

					int sampleRate = 11025;

					AudioUtils.intToIntArray(sampleRate, 4, headerBuffer);
					AudioUtils.writeIntsToStream(dataOutputStreamInstance, 4, headerBuffer);

					int byteRate = sampleRate * numChannels * 2;
					AudioUtils.intToIntArray(byteRate, 4, headerBuffer);
					AudioUtils.writeIntsToStream(dataOutputStreamInstance, 4, headerBuffer);
	
					int blockAlign = numChannels * 2;
					AudioUtils.intToIntArray(blockAlign, 2, headerBuffer);
					AudioUtils.writeIntsToStream(dataOutputStreamInstance, 2, headerBuffer);

					int bitsPerSample = 16;
					AudioUtils.intToIntArray(bitsPerSample, 2, headerBuffer);
					AudioUtils.writeIntsToStream(dataOutputStreamInstance, 2, headerBuffer);

					dataOutputStreamInstance.writeBytes("data");
					int subChunk2Size = 0;  // Final data size not known yet, write 0 
					AudioUtils.intToIntArray(subChunk2Size, 4, headerBuffer);
					AudioUtils.writeIntsToStream(dataOutputStreamInstance, 4, headerBuffer);
					Logger.logInfo("wrote wave header..");
				} catch (IOException e) {
					fail(e.getMessage(), true);
				}
			}

			// Create an instance of AudioRecord, used for recording
			AudioRecord audioRecord = null;
			try {
				ArrayList configsToTry = new ArrayList();
				// A null or "auto" request adds nothing here, so only the stored viable entries
				// are tried.
				if (requestedConfig != null && !requestedConfig.equalsIgnoreCase("auto")) {
					configsToTry.add(requestedConfig);
				}
				configsToTry.addAll(viableConfigs);
				
				// configsToTry now starts with the requested format, falling back to the viable ones
				
				int bufferSize = 0;
				int numChannels = 1;
				for (Object sampleRateConfig : configsToTry) {
					int[] config = null;
					try {
						config = parseConfig((String) sampleRateConfig);
					} catch (NumberFormatException e) {
						Logger.logError("parse error for sample rate config = %s ", sampleRateConfig);
						continue;
					}
					recordingFrequency = config[0];
					numChannels = config[1];
					
					int channelConfig = AudioUtils.channelConfig(numChannels);
					int minBufferSize = 
						AudioRecord.getMinBufferSize(recordingFrequency, channelConfig, AudioFormat.ENCODING_PCM_16BIT);
					
					// One second of audio sets the target size of the AudioRecord buffer.
					float bufferSeconds = 1;
					if (minBufferSize > 0) {
						Logger.logInfo("using hardwareRecordingFrequency = %s, numChannels = %s", 
							recordingFrequency, numChannels);
						// number of minimum-size buffers needed to hold bufferSeconds of audio, plus one
						int bufferCount = Math.round(recordingFrequency * 2 * numChannels * bufferSeconds) / minBufferSize + 1;
						Logger.logInfo("using %s second buffer %s x %s = %s", 
							bufferSeconds, bufferCount, minBufferSize, bufferCount * minBufferSize);
						// For example, 22050 mono with a 4096-byte minimum gives 44100 / 4096 = 10
						// by integer division, plus 1 = 11 buffers, so 45056 bytes.
						bufferSize = bufferCount * minBufferSize;
						try {
							audioRecord = new AudioRecord(
								MediaRecorder.AudioSource.MIC, 
								recordingFrequency, 
								channelConfig, 
								AudioFormat.ENCODING_PCM_16BIT, 
								bufferSize);
							
							// The first entry whose AudioRecord constructor does not throw is
							// kept, and its rate and channel count stay in recordingFrequency and
							// numChannels.
							break;
						} catch (IllegalArgumentException e2) { 
							Logger.logError(" audio record error %s " , e2.getMessage());
						}
					}
				}
				
				// If no entry produced an initialized recorder, failed is set for isFailed().
				// fail(null, true) then skips the listener and throws, and the outer catch sends
				// run() into finally.
				if (audioRecord == null || audioRecord.getState() != AudioRecord.STATE_INITIALIZED ) { 
					failed = true;
					fail(null, true);
				}
				
				
				// Holds whole groups of up to 8 samples (44100 stereo), as decimateAverage reads them.
				byte[] buffer = new byte[AudioUtils.alignDown(bufferSize, 16)];
	
				byte[] sampleBytes = new byte[2];
				
				int oldAverages = 0;
				int newAverages = 0;
				
				// Integer factor toward 11025 Hz: 44100 gives 4, 22050 gives 2, 48000 gives 4
				// (effective 12000), and 8000 gives 1. decimationFactor also folds in channels, so 44100
				// stereo gives 8.
				int effectiveDownsamplingFactor = Math.max(recordingFrequency / 11025, 1);
				int decimationFactor = effectiveDownsamplingFactor * numChannels;
				// For example 48000 / 4 = 12000 and 22050 / 2 = 11025.
				int effectiveRecordingRate = recordingFrequency / effectiveDownsamplingFactor;
				Logger.logInfo("effectiveDownsamplingFactor = %s", decimationFactor);
				int num = 1;
				int den = 1;
				int playbackRate = 11025;
				byte[] interpBuffer = null;
				// Only rates not divisible by 11025, here 48000 and 8000, get a resampling stage.
				// num/den is the effective rate over 11025 in lowest terms: 12000/11025 reduces by
				// gcd 75 to 160/147, and 8000/11025 by gcd 25 to 320/441.
				if (recordingFrequency % 11025 != 0) {
					// Sizes interpBuffer at the output-to-input rate ratio plus 10% headroom:
					// 11025/12000 * 1.1 is about 1.01, and 11025/8000 * 1.1 is about 1.52.
					float bufRatio = playbackRate * 1f / effectiveRecordingRate * 1.1f; 
					Logger.logInfo("playbackRate = %s, effectiveRR = %s", playbackRate, effectiveRecordingRate);
					Logger.logInfo("bufRatio = %s", bufRatio);
					int interpBufferSize = AudioUtils.alignDown(Math.round(bufRatio * buffer.length), 2);
					interpBuffer = new byte [interpBufferSize];
					Logger.logInfo("interpBuffer size = %s bytes ", interpBufferSize);

					int gcd = AudioUtils.gcd(playbackRate, effectiveRecordingRate);
					num = effectiveRecordingRate / gcd;
					den = playbackRate / gcd;
				}
				byte[] currentBuffer = null;
				//record the audio
				audioRecord.startRecording();
				// 54000 tenths of a second is the progress maximum, which is 5400 seconds of
				// output at 22050 bytes per second.
				if (progressListener != null) 
					progressListener.onProgress(0, 54000);
				// number of recorded bytes processed so far, used for progress
				int bytesWritten = 0;
				while (!this.stopRequested) {
					//read the PCM audio data into the audiobuffer
					// while the recording flag is set, read a full buffer and write it out;
					// otherwise read at most 32 bytes and discard them
					int bufferReadResult = 
						audioRecord.read(buffer, 0, recording ? buffer.length : Math.min(buffer.length, 32));
					// A negative read result is reported through fail without a throw when a
					// listener is set. With no listener fail still throws, which ends the loop
					// through the outer catch.
					if (bufferReadResult == AudioRecord.ERROR_INVALID_OPERATION) {
						fail("read() returned AudioRecord.ERROR_INVALID_OPERATION", false);
					} else if (bufferReadResult == AudioRecord.ERROR_BAD_VALUE) {
						fail("read() returned AudioRecord.ERROR_BAD_VALUE", false);
					} else if (bufferReadResult == AudioRecord.ERROR_INVALID_OPERATION) {
						fail("read() returned AudioRecord.ERROR_INVALID_OPERATION", false);
					}

					// recording is read again here, so a buffer read while it was off is discarded
					// even if it was turned on during the read.
					if (recording) {
						if (bufferReadResult > 0) {
							if (decimationFactor > 0) {
								// Averages groups of decimationFactor samples in place, and its
								// result becomes the byte count; for example, with a factor of 8,
								// 44100 stereo becomes 11025 mono.
								bufferReadResult = AudioUtils.decimateAverage(buffer, buffer, bufferReadResult, decimationFactor);
							}
							
							// currentBuffer is picked before resampling; the resampled bytes are
							// written into interpBuffer, which is then read.
							currentBuffer = (interpBuffer == null) ? 
								buffer : 
								interpBuffer;
								
							if (interpBuffer != null) {
								// resampleShort is given a sample count (bytes / 2), and the loop
								// below uses its result as a byte count.
								bufferReadResult = AudioUtils.resampleShort(buffer, interpBuffer, bufferReadResult / 2, num, den);
							}
						}
						
						try {
							for (int counter = 0; counter < bufferReadResult; counter += 2) {
								short curVal = AudioUtils.toShort(
									currentBuffer[counter], currentBuffer[counter + 1]);
								// Only samples strictly inside the limits are multiplied, so 6399
								// * 5 = 31995 still fits in a short, and louder samples pass
								// through unscaled.
								if (curVal > minSample && curVal < maxSample)
									curVal *= sampleScale;
								// The sum and count reset on every sample, so the quotient is
								// always the single scaled sample.
								oldAverages += curVal;
								newAverages++;
								curVal = (short) (oldAverages / newAverages);
								newAverages = 0;
								oldAverages = 0;
								
								if (!streamMode) {
									// Little-endian order, low byte first, matching the PCM data
									// layout of the header written above.
									dataOutputStreamInstance.writeByte(curVal & 0xff);
									dataOutputStreamInstance.writeByte((curVal & 0xff00) >> 8);
								} else {
									sampleBytes[0] = (byte) (curVal & 0xff);
									sampleBytes[1] = (byte) ((curVal & 0xff00) >> 8);
									sink.write(sampleBytes, 0, 2);
								}
							}
							wroteSamples = true;
							
							// Counts bytes after decimation and resampling, so it measures 11025
							// Hz mono output and not raw microphone bytes.
							bytesWritten += bufferReadResult;
							
							if (progressListener != null) {
								// Progress = bytes / 22050 * 10, rounded; for example, 44100 bytes
								// gives 20. The listener hears only changed values, and reaching
								// 54000 calls setStopRequested(true).
								int thisRound = Math.round((float) bytesWritten / bytesPerSecond * 10);
								if (lastProgressRound != thisRound) {
									progressListener.onProgress(thisRound, 54000);
									lastProgressRound = thisRound;
								}
								if (thisRound >= 54000) {
									setStopRequested(true);
								}
							}
						} catch (IOException e) {
							fail("dataOutputStreamInstance.writeShort(curVal)", false);
						}
				    }
				}
			} catch (IllegalStateException e) {
				// Catches throws from fail, including the no-recorder case; the message is logged
				// and cleanup runs in finally.
				Logger.logInfo("ERROR:" + e.getMessage());
			} finally {
				// close the output stream so the wave header can be updated
				if (dataOutputStreamInstance != null) {
					try {
						dataOutputStreamInstance.flush();
						dataOutputStreamInstance.close();
						Logger.logInfo("properly closed data output stream..");
					} catch (IOException e) {
						Logger.logError(e.getMessage());
					}
				}

				// release the recorder
				if (audioRecord != null) {
					// stop() is called only while capturing; release() then runs in every case to
					// free the recorder.
					if (audioRecord.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING)
						audioRecord.stop();
					audioRecord.release();
				}
	
				if (!streamMode) {
					try {
						// Update the file size and subchunk2size 
						// information in the wave header.
						RandomAccessFile randomAccessWriter =
							new RandomAccessFile(outputFile, "rw");
		        
						// data chunksize is filesize - 44, since wave header is 44 bytes long
						int subchunk2size = (int)randomAccessWriter.length() - 44;
						randomAccessWriter.seek(4);
						// This is file size - 8, since file size info starts after "RIFF" chunk
						// which is 8 bytes
						AudioUtils.intToIntArray(subchunk2size + 36, 4, headerBuffer);
						AudioUtils.writeIntsToFile(randomAccessWriter, 4, headerBuffer);
		        
						// Offset 40 is the data size field, right after "data" at offset 36; for
						// example, a 22094-byte file gives 22050 here and 22086 at offset 4.
						randomAccessWriter.seek(40);
						AudioUtils.intToIntArray(subchunk2size, 4, headerBuffer);
						AudioUtils.writeIntsToFile(randomAccessWriter, 4, headerBuffer);
						randomAccessWriter.close();
						Logger.logInfo("successfully updated wave header with data size information..");
				    
				    	// invoke finish listener
						if (finishListener != null){
				    	    finishListener.onFinished();
				    	}
					} catch (IOException e) {
						Logger.logError(e.getMessage());
					}
				}
			}
		}

		/**
		 * Non-positive scales are ignored and keep the earlier settings. The limits are plus or
		 * minus 32000 / scale, so scaled values stay within the short range.
		 */
		public final void setSampleScale(int scale) {
			if (scale > 0) {
				sampleScale = scale;
				minSample = (short) (-32000 / scale);
				maxSample = (short) (32000 / scale);
			}
		}
	
		public final void setErrorListener(ErrorListener errorListener) {
			this.errorListener = errorListener;
		}
	
		public final void setFinishListener(FinishListener finishListener) {
			this.finishListener = finishListener;
		}

		public final void setProgressListener(ProgressListener progressListener) {
			this.progressListener = progressListener;
		}

		/**
		 * notify is reached only when recording is turned on, because turning it off returns
		 * first.
		 */
		public final void setRecording(boolean recording) {
			synchronized (lock) {
				this.recording = recording;
				if (!this.recording) 
					return;
				lock.notify(); 
			}
		}
	}
