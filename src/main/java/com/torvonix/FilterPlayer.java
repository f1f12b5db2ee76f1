/*
 * Streams a WAVE source, read as 16-bit PCM, through a block-based effect chain and sends the
 * result to a live PlaybackThread or to a file. run() reads 512-sample blocks, optionally reversed
 * or time-stretched by PicolaStream, and applies the pre-filters. Only when spectral filters exist
 * does it then run a forward real FFT, the spectral filters and an inverse FFT, with windowed
 * overlap-add on a 256-sample hop. Post-filters, optional resampling and PCM16 conversion follow,
 * and the bytes go to the playback thread or to an Ogg or WAV writer. halt, pause and unpause act
 * from other threads through shared flags that the loop polls.
 */
package com.torvonix;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;

import org.jtransforms.fft.FloatFFT_1D;

import com.torvonix.filters.SampleFilter;
import com.torvonix.filters.SpectralFilter;

public final class FilterPlayer extends AudioPlayer implements Marker2 {

   protected CarrierWave filterBank;   
   /**
    * When true, each stage of run() is timed by Profiler under its own timer id; timer 99 wraps
    * every block regardless.
    */
   public static boolean profiling = false;

   /**
    * Processing follows insertion order: pre-filters act on raw samples, filters on the FFT
    * spectrum, and post-filters on the output block.
    */
   private ArrayList filters = new ArrayList();    
   private ArrayList preFilters = new ArrayList();
   private ArrayList postFilters = new ArrayList();

   private boolean frequencyDomain = false;
   /**
    * Static and shared by every instance: inBuffer holds the current input block plus the carried
    * history, and outBuffer holds the copy that the FFT transforms in place.
    */
   protected static float[] outBuffer = new float[8192]; 
   protected static float[] inBuffer  = new float[8192]; 

   protected FloatFFT_1D fft;
   /**
    * blockSize is the FFT length; the constructor sets hopSize to half of it, giving 50% overlap.
    */
   private int hopSize, blockSize = 512;
   /**
    * Overlap-add accumulator of blockSize floats; after each block only its first hopSize entries
    * are complete output.
    */
   private float[] overlap;
   private float[] window;

   /**
    * Allocated only by setResampleRatio; while it is null, run() skips resampling.
    */
   private float[] interpBuffer;            
   private int outputSampleRate;
   int resampleUp, resampleDown;
   private int outputChannels;   

   private boolean synthesized = false, reverse = false; 
   private boolean timeStretchEnabled = false;
   
   private boolean realTimeOutput = false;   
   private MarkerInterface playbackHints;

   private File outputFile;
   private float speed;
   private boolean vbr = true, paused = false;   
   ReverseReadFile inputFile;
   private PicolaStream timeStretcher;
   private Marker statusListener;

   public FilterPlayer(String sourcefile, int sampleRate, boolean reverseAudio, 
                       int outputChannels) {
      super(sourcefile);

      this.frequencyDomain = true;
      this.outputChannels = outputChannels;
      this.speed = 1.f;
            
      int wLength = blockSize; 
            
      // A JTransforms real FFT of blockSize points, reused for every block; the spectral filters
      // receive its in-place spectrum.
      fft = new FloatFFT_1D(blockSize);
      // the window function: a Hann window built with a fast parabolic approximation of cos()
      window = new float[wLength];
      for (int i = 0; i < wLength; i++) {
         // Offsetting by a quarter turn turns the approximated sine into a cosine. Traced: i = 0
         // gives phase π/2, y = 1 and window 0, while i = 256 wraps to -π/2, y = -1 and window 1.
         double phase = 6.283185307179586 * i / wLength + 1.5707963267948966;
         // wrap the phase into [-PI, PI]
         if (phase < -3.141592653589793 || phase > 3.141592653589793) {
            phase %= 6.283185307179586;
            if (phase < -3.141592653589793) {
               phase += 6.283185307179586;
            }
            else if (phase > 3.141592653589793) {
               phase -= 6.283185307179586;
            }
         }
         double linear = 1.2732395447351628 * phase;
         double quadratic = -0.4052847345693511 * phase;
         double y = Math.abs(phase) * quadratic + linear;
         // y + 0.225 * (|y| * y - y) leaves y unchanged at -1, 0 and 1 and adjusts the values
         // between, refining the parabola before the mapping 0.5 - 0.5 * cos.
         window[i] = 0.5f - (float) (y + 0.225 * (Math.abs(y) * y - y)) * 0.5f;
      }

      overlap = new float[wLength];
      for (int i = 0; i < wLength; i++) {
         overlap[i] = 0.f;     
      }
      // Half-block hop: in overlap mode each block after the first reuses 256 samples of the
      // previous one and yields 256 finished samples.
      this.hopSize = wLength / 2;
      
      resampleUp = resampleDown = 1;
      // Used only as the divisor in run()'s elapsed-progress value.
      this.outputSampleRate = 22050;
   }

   public final void disableVbr(boolean vbr) {
      this.vbr = false;
   }

   /**
    * Pre-filters run before the FFT, on each block's newly read samples only.
    */
   public final void addPreFilter(SampleFilter filter) {
      preFilters.add(filter);
   }

   /**
    * Adding at least one spectral filter is what turns on the FFT and overlap-add path in run().
    */
   public final void addFilter(SpectralFilter filter) {
      filters.add(filter);
   }


   /**
    * Post-filters run on the finished output block just before resampling and PCM conversion.
    */
   public final void addPostFilter(SampleFilter filter) {
      postFilters.add(filter);
   }

   /**
    * Called from run()'s finally block, so each filter's cleanup pairs with its prepare call.
    */
   private void cleanupFilters() {
      Logger.logInfo("FilterPlayer.cleanupFilters()");
      for (int i = 0; i < filters.size(); i++) {
         SpectralFilter f = (SpectralFilter) filters.get(i);
         f.cleanup();
      }
      for (int i = 0; i < preFilters.size(); i++) {
         SampleFilter f = (SampleFilter) preFilters.get(i);
         f.cleanup();
      }
      for (int i = 0; i < postFilters.size(); i++) {
         SampleFilter f = (SampleFilter) postFilters.get(i);
         f.cleanup();
      }
   }

   /**
    * The time stretcher is stopped first. The base halt then releases the playback thread and sets
    * stopRequested, which ends run(): its loop continues only while isStopRequested() is false.
    */
   @Override
   public final void halt() {
      if (timeStretcher != null) {
         timeStretcher.stop();
      }
      super.halt();   
   }

   public final boolean isPaused() {
      return paused;
   }

   /**
    * Only the real-time loop honours paused; in file mode run() keeps converting.
    */
   public final void pause() {
      paused = true;
      if (playbackThread != null) {
         playbackThread.pause();
      }
   }

   /**
    * Reads count frames of 16-bit PCM at the current file position and converts them to floats at
    * samples[offset]. Stereo input is first reduced to its first channel.
    */
   private int readSamples(RandomAccessFile infile, float[] samples, int count, 
                           int offset) throws IOException {

      // Two bytes per sample per channel, e.g. 256 stereo frames read 1024 bytes.
      int byteCount = count * 2 * channels;         
      int nBytes = infile.read(inputBuffer, 0, byteCount);
      int bufLen = nBytes;

      if (channels == 2) {
         // keep only the first channel of each 16-bit stereo frame
         int k = 0;
         // Compacts in place: k never passes i, so the first two bytes of each 4-byte frame move
         // forward before anything unread is overwritten; 1024 bytes read leave 512.
         for (int i = 0; i < nBytes; i += 4, k += 2) {
            byte lb = inputBuffer[i];
            byte ub = inputBuffer[i + 1];

            inputBuffer[k] = lb;
            inputBuffer[k + 1] = ub;
         }
         bufLen = k;
      }
      return AudioUtils.pcm16ToFloat(inputBuffer, bufLen, samples, offset);
   }

   public final void unpause() {
      paused = false;
      if (playbackThread != null) {
         playbackThread.resumePlayback();
      }
   } 
   
   @Override
   public final void run() {
      
      inputFile = null;            
      // The number of samples at the start of inBuffer carried over from the previous block. It is
      // 0 on the first block, so the first read fills all 512.
      int samplesInHistory = 0;
      
      Profiler prof = Profiler.instance;
      prof.reset();      
      playbackThread = null;
      
      AudioOutput outputWriter = null;
      
      try {
         // Setting an output file selects file mode; otherwise output goes to a live
         // PlaybackThread.
         if (outputFile != null) {
            realTimeOutput = false;
            String outPath = outputFile.getCanonicalPath();
            Logger.logInfo("output file path = " + outPath);

            // The writer is chosen by extension: .ogg gets the Ogg encoder, and anything else gets
            // a buffered WAV writer.
            if (outPath.endsWith(".ogg")) {
               outputWriter = new OggOutputStream(outPath);
               if (vbr) {
                  outputWriter.setProgress(3969000);
               }
               else {
                  outputWriter.setProgress(3969000);   
               }
            }
            else {
               BufferedOutputStream buffOS = 
                  new BufferedOutputStream(new FileOutputStream(outputFile), 32768);
               outputWriter = new WavDataWriter(buffOS);
            }
         }
         else {
            realTimeOutput = true;
            outputWriter = null;
         }

         if (synthesized == false) {            
            // Opens the source, applies the reverse flag and parses the header before any samples
            // are read, so channels and durationMillis are known to the loop.
            inputFile = new ReverseReadFile(sourceFile, "r");
            inputFile.setReverse(reverse);
            readHeader(inputFile);
            if (this.timeStretchEnabled) {                  
               // The stretcher wraps the same input file, so in stretch mode blocks come from it
               // instead of from readSamples.
               this.timeStretcher = new PicolaStream(this.inputFile, this.speed);
            }            
         }
         else {
            channels = 1;
            sampleRate = AudioUtils.getSampleRate();
            bitsPerSample = 16;
            dataSize = 0;
            byteRate = 22050;
         }       
         if (outputWriter != null && outputWriter.needsWavHeader()) {
            // The header is written before any sample data; the finally block later rewrites it
            // through fixWavHeader, after the writer is closed.
            AudioUtils.writeWavHeader(outputWriter, 11025, 1, 0);
         }
         if (playbackHints != null) {
            Math.round(
               (float) durationMillis * resampleDown * this.speed / resampleUp
            );
         }
         if (realTimeOutput) {
            // The playback thread gets the data size, duration, labels and listener, and is
            // started before the first block is written to it.
            playbackThread = new PlaybackThread(this.outputChannels);
            playbackThread.setDataSize(dataSize);      
            playbackThread.setListener(progressListener);
            playbackThread.setSourceInfo(label, subLabel);
            playbackThread.setDurationMillis(durationMillis);

            playbackThread.start();                           
            playbackThread.setEffect(statusListener);
         }
         int totalBytes = 0;
         // Every filter is prepared with the 512-sample block size before the loop and cleaned up
         // in the finally block.
         prepareFilters(this.blockSize);
         boolean applyFft = (this.filters.size() > 0);
         // Without spectral filters the loop runs in time-domain mode: there is no window and no
         // overlap, and each block outputs all 512 samples instead of 256.
         if (this.filters.size() == 0) {
            frequencyDomain = false;
         }

         int spectraCount = 0;
         // spectraCount is the number of spectra in the bank; the loop cycles through them, one
         // per block.
         if (filterBank != null) {
            spectraCount = filterBank.spectra.length;
         }

         int spectraIndex = -1;
         float[] bankSpectrum = null;
         
         while (isStopRequested() == false) {
            
            prof.startTimer(99);

            // While paused in real-time mode, the loop polls every 200 ms and drops the carried
            // history, so the block after resuming starts from fresh input.
            if (realTimeOutput && paused) {
               samplesInHistory = 0;
               try {
                  Thread.sleep(200);
               }
               catch(InterruptedException e) {
                  Logger.logError(e.getMessage());
               }      
               continue;
            }
            else {
               // Tops the block up to 512: it reads 512 new samples when nothing is carried, and
               // 256 when half a block of history remains.
               int nNewSamples = blockSize - samplesInHistory;
               
               // READ SAMPLES.
               if (profiling) prof.startTimer(0);
               int newSamples = 0;
               if (this.timeStretchEnabled) {
                  // Both reads write after the carried history, at inBuffer[samplesInHistory].
                  newSamples = timeStretcher.read(inBuffer, samplesInHistory, nNewSamples);
               }
               else {
                  newSamples = readSamples(inputFile, inBuffer, nNewSamples, samplesInHistory);
               }
               if (profiling) prof.stopTimer(0);

               // PRE-PROCESSING.
               if (profiling) prof.startTimer(12);
               // frameSize counts the valid samples in inBuffer; a read returning no samples
               // leaves only the history, e.g. 256 on the last pass.
               int frameSize = samplesInHistory;
               if (newSamples > 0) {
                  frameSize = samplesInHistory + newSamples;            
                  applyPreFilters(inBuffer, samplesInHistory, newSamples);
               }
               if (profiling) prof.stopTimer(12);
               
               // A zero frameSize means there are no new samples and no history, which ends the
               // loop through the else branch below.
               if (frameSize > 0) {
                  // A short last frame is padded with silence.
                  AudioUtils.zeroFill(inBuffer, frameSize, blockSize, 0f);
                  if (profiling) prof.startTimer(1);
                  // Working on a copy keeps inBuffer intact, since its second half becomes the
                  // next block's history after the FFT has overwritten outBuffer.
                  AudioUtils.copyFloats(inBuffer, 0, outBuffer, 0, blockSize);
                  if (profiling) prof.stopTimer(1);
                  
                  float[] outSamples = outBuffer;
                  if (applyFft) {                                            
                     if (profiling) prof.startTimer(3);
                     // The spectral filters run between this call and the realInverse call below,
                     // all on the same buffer.
                     this.fft.realForward(outSamples, 0);
                     if (filterBank != null) {
                        // step circularly through the filter bank's spectra
                        spectraIndex = (spectraIndex + 1);
                        if (spectraIndex >= spectraCount) {
                           spectraIndex = 0;
                        }
                        bankSpectrum = filterBank.spectra[spectraIndex];
                     }                     
                     if (profiling) prof.stopTimer(3);
                     
                     if (profiling) prof.startTimer(4);
                     // Every spectral filter gets the current bank spectrum, or null when no bank
                     // is set.
                     if (filterBank != null) {
                        applyFilters(outSamples, bankSpectrum, 0);
                     }
                     else {
                        applyFiltersDefault(outSamples, 0);
                     }
                     if (profiling) prof.stopTimer(4);
                     
                     if (profiling) prof.startTimer(5);
                     // The true argument has JTransforms scale the inverse by 1/n, so the block
                     // returns at its original level.
                     this.fft.realInverse(outSamples, true); 
                     if (profiling) prof.stopTimer(5);
                  }
                  if (profiling) prof.startTimer(6);
                  // Overlap-add sums the windowed block into overlap two samples per iteration, so
                  // hopSize iterations cover all 512 entries.
                  if (this.frequencyDomain) {
                     // apply window function
                     for (int i = 0; i < hopSize; i++) {
                        overlap[i * 2] += outSamples[i * 2] * window[i * 2];
                        overlap[i * 2 + 1] += outSamples[i * 2 + 1] * window[i * 2 + 1];
                     }
                  }
                  if (profiling) prof.stopTimer(6);

                  int outByteCount = 0;
                  if (profiling) prof.startTimer(7);                  
                  // In overlap mode only the first hopSize samples of overlap are finished,
                  // because the next block still adds into the rest; so only those samples are
                  // converted.
                  if (this.frequencyDomain) {
                     // conversion                    
                     applyPostFilters(overlap, 0, hopSize);                     
                     // With a resample ratio set, samples first go through interpBuffer, and
                     // resampledCount replaces the input count.
                     if (interpBuffer != null) {
                        int resampledCount = AudioUtils.resampleFloat(overlap, interpBuffer, hopSize, 
                                                          resampleUp, resampleDown, 0);   
                        // Real-time output picks the Quad or Stereo converter by outputChannels;
                        // file output always uses plain floatToPcm16.
                        if (realTimeOutput) {
                           if (this.outputChannels == 2) {
                              outByteCount = 
                                 AudioUtils.floatToPcm16Quad(interpBuffer, resampledCount, outputBuffer);
                           }
                           else {
                              outByteCount = 
                                 AudioUtils.floatToPcm16Stereo(interpBuffer, resampledCount, outputBuffer);
                           }
                        }
                        else {
                           outByteCount = 
                              AudioUtils.floatToPcm16(interpBuffer, resampledCount, outputBuffer);
                        }
                     }
                     else {
                        if (realTimeOutput) {
                           if (this.outputChannels == 2) {
                              outByteCount = AudioUtils.floatToPcm16Quad(overlap, hopSize, 
                                                                         outputBuffer);
                           }
                           else {
                              outByteCount = AudioUtils.floatToPcm16Stereo(overlap, 
                                                                           hopSize, 
                                                                           outputBuffer);
                           }
                        }
                        else {
                           outByteCount = 
                              AudioUtils.floatToPcm16(overlap, hopSize, outputBuffer);
                        }
                     }                     
                  }
                  else {
                     // conversion
                     applyPostFilters(outSamples, 0, hopSize * 2);                     
                     // Time-domain mode emits the whole 512-sample block, hopSize * 2, since no
                     // overlap is kept.
                     if (interpBuffer != null) {
                        int resampledCount = AudioUtils.resampleFloat(outSamples, interpBuffer, hopSize * 2, 
                                                          resampleUp, resampleDown, 0);   
                        if (realTimeOutput) {
                           if (this.outputChannels == 2) {
                              outByteCount = 
                                 AudioUtils.floatToPcm16Quad(interpBuffer, resampledCount, outputBuffer);
                           }
                           else {
                              outByteCount = 
                                 AudioUtils.floatToPcm16Stereo(interpBuffer, resampledCount, outputBuffer);
                           }
                        }
                        else {
                           outByteCount = 
                              AudioUtils.floatToPcm16(interpBuffer, resampledCount, outputBuffer);
                        }
                     }
                     else {
                        if (realTimeOutput) {
                           if (this.outputChannels == 2) {
                              outByteCount = AudioUtils.floatToPcm16Quad(outSamples, hopSize * 2, 
                                                                         outputBuffer);
                           }
                           else {
                              outByteCount = AudioUtils.floatToPcm16Stereo(outSamples, 
                                                                           hopSize * 2, 
                                                                           outputBuffer);
                           }
                        }
                        else {
                           outByteCount = 
                              AudioUtils.floatToPcm16(outSamples, hopSize * 2, outputBuffer);                           
                        }
                     }                     
                  }
                  if (profiling) prof.stopTimer(7);

                  // Checked again before writing, so a stop requested during processing does not
                  // push one more block to the output.
                  if (isStopRequested()) {
                     break;
                  }
                  
                  if (realTimeOutput) {
                     // setStopRequested in AudioPlayer can null playbackThread from another thread.
                     if (playbackThread == null) {
                        break;
                     }
                     if (profiling) prof.startTimer(31);
                     playbackThread.writeSamples(outputBuffer, 0, outByteCount);
                     if (profiling) prof.stopTimer(31);   
                  }
                  if (profiling) prof.startTimer(8);
                  if (outputWriter != null) {                        
                     outputWriter.write(outputBuffer, 0, outByteCount);
                     if (outputWriter.isLimitReached()) {
                        // A cancelled writer stops the loop through the same stopRequested flag as
                        // halt().
                        stopRequested = true;
                     }
                  }
                  if (profiling) prof.stopTimer(8);
                  
                  // totalBytes grows by outByteCount times the source channel count and feeds only
                  // the progress value below.
                  totalBytes += (outByteCount * channels);
                  
                  if (!(realTimeOutput) && progressListener != null) {                                     
                     if (profiling) prof.startTimer(13);   
                     // elapsedSeconds and duration are passed on as computed. For example,
                     // totalBytes 44100 gives round(44100 / 22050 * 10) = 20, and durationMillis
                     // 5000 at ratio 1 and speed 1 gives 50.
                     int elapsedSeconds = Math.round((float) totalBytes / outputSampleRate * 10.f);
                                   
                     // The speed and the resampleDown/resampleUp ratio scale the source duration,
                     // so speed 2.0 doubles the reported value.
                     int duration = Math.round(
                        (float) durationMillis * resampleDown * this.speed /
                                         (resampleUp * 100));
                     progressListener.onProgress(label, subLabel, 
                                               elapsedSeconds, duration);
                     if (profiling) prof.stopTimer(13);
                  }

                  if (profiling) prof.startTimer(9);
                  // slide window buffer by Hop_Size samples (1/2 old block + 1/2 new block)
                  // and zero the end
                  if (this.frequencyDomain) {
                     // After the shift, entries 0..255 hold the tail of this block, which the next
                     // block's head completes. Without the zeroing, entries 256..511 would be
                     // summed twice.
                     AudioUtils.copyFloats(overlap, hopSize, overlap, 0, hopSize);
                     AudioUtils.zeroFill(overlap, hopSize, overlap.length, 0.0f);
                  }
                  if (profiling) prof.stopTimer(9);

                  if (profiling) prof.startTimer(10);
                  // keep the second half of the input block as history for the next block
                  if (this.frequencyDomain) {
                     // The history is taken from inBuffer, not outBuffer, because outBuffer now
                     // holds filtered output rather than input.
                     AudioUtils.copyFloats(inBuffer, hopSize, inBuffer, 0, hopSize);
                     samplesInHistory = hopSize;                  
                  }
                  else {
                     samplesInHistory = 0;
                  }
                  // When a read returns nothing, this pass has already processed the carried
                  // history padded with zeros. Dropping it makes the next pass see frameSize 0 and
                  // end.
                  if (newSamples <= 0) {
                     samplesInHistory = 0;
                  }
                  if (profiling) prof.stopTimer(10);
                  prof.stopTimer(99);
                  prof.nextFrame();
               }
               else {
                  if (this.synthesized == false) {
                     break;
                  }
               }
            }
         }
      }
      catch(IOException e) {
         Logger.logError(e.getMessage());
      }
      finally {
         // Closing runs whether the loop ended normally, by a stop request, or through an
         // IOException.
         if (inputFile != null) {
            try {
               inputFile.close();
            }
            catch(IOException e) {
               e.printStackTrace();
            }
         }
         if (outputWriter != null) {
            try {
               // flush comes before close so that buffered bytes reach the file before the header
               // is rewritten below.
               outputWriter.flush();
               outputWriter.close();
               Logger.logInfo("properly closed output stream..");
            }
            catch(Exception e) {
               Logger.logError(e.getMessage());
            }            
         }         
         
         if (outputWriter != null && outputWriter.needsWavHeader()) {
            try {
               // fix the header to contain the correct data size information.
               AudioUtils.fixWavHeader(outputFile);
               Logger.logInfo("successfully updated wave header with data size information..");
            }
            catch(IOException e) {
               Logger.logError(e.getMessage());
            }
         }

         prof.printReport();
         cleanupFilters();
         // Real-time mode stops and joins the playback thread. File mode finishes with
         // progressListener.onFinished().
         if (realTimeOutput) {
            releaseWhenDrained();
         }
         else if (progressListener != null) {
            progressListener.onFinished();          
         }
      }
      // This runs after the finally block, so a listener sees files closed and filters cleaned up.
      if (stopListener != null) {
         Logger.logInfo("FilterPlayer:: calling playerHasStopped()");
         stopListener.onStopped();
      }      
      if (filterBank != null) {
         filterBank.close();
      }      
   }

   /**
    * Filters act in place, each on the output of the one before, over samples[offset .. offset +
    * count).
    */
   private float[] applyPreFilters(float[] samples, int offset, int count) {
      for (int i = 0; i < preFilters.size(); i++) {
         SampleFilter filter = (SampleFilter) preFilters.get(i);
         filter.process(samples, offset, count);
      }
      return samples;
   }

   /**
    * Each filter, in list order, receives the same bank spectrum along with the in-place FFT data.
    */
   private float[] applyFilters(float[] samples, float[] filterSpectrum, 
                                int sampleRate) {
      for (int i = 0; i < filters.size(); i++) {
         SpectralFilter filter = (SpectralFilter) filters.get(i);
         filter.process(samples, filterSpectrum, 0);
      }
      return samples;
   }

   private float[] applyFiltersDefault(float[] samples, int sampleRate) {
      for (int i = 0; i < filters.size(); i++) {
         SpectralFilter filter = (SpectralFilter) filters.get(i);
         filter.process(samples, null, 0);
      }
      return samples;
   }

   /**
    * Post-filters process count samples starting at index 0 of samples, in list order.
    */
   private float[] applyPostFilters(float[] samples, int offset, int count) {
      for (int i = 0; i < postFilters.size(); i++) {
         SampleFilter filter = (SampleFilter) postFilters.get(i);
         filter.process(samples, 0, count);
      }
      return samples;
   }

   public final void setReverse(boolean reverse) {
      this.reverse = reverse;
   }

   public final void setFilterBank(CarrierWave filterBank) {
      this.filterBank = filterBank;
   }

   /**
    * Reduces the rate pair by its gcd and sizes interpBuffer with 20% headroom. For example, 22050
    * to 11025 gives gcd 11025, resampleUp 2, resampleDown 1 and round(0.5 * 1.2 * 512) = 307
    * floats.
    */
   public final void setResampleRatio(int fromRate, int toRate) {
      int divisor = AudioUtils.gcd(fromRate, toRate);
      this.resampleUp = fromRate / divisor;
      this.resampleDown = toRate / divisor;

      int newLength = Math.round((float) resampleDown / resampleUp * 1.2f * overlap.length);
      Logger.logInfo("interp buffer size = " + newLength);
      interpBuffer = new float[newLength];
   }

   public final void setOutputFile(String outputFilePath) {
      this.outputFile = AudioUtils.newFile(outputFilePath);      
   }

   /**
    * Speeds within 0.01 of 1 disable time stretching: 1.005 plays unstretched and 1.5 stretches.
    * run() builds the PicolaStream only at its start, so call this before run().
    */
   public final void setSpeed(float speed) {
      this.speed = speed;
      if (Math.abs(this.speed - 1.0f) > .01f) {
         this.timeStretchEnabled = true;
      }
      else {
         this.timeStretchEnabled = false;
      }      
   }

   /**
    * Each list is prepared in the same order in which run() applies them.
    */
   private void prepareFilters(int blockSize) {
      for (int i = 0; i < preFilters.size(); i++) {
         SampleFilter filter = (SampleFilter) preFilters.get(i);
         filter.prepare(blockSize);
      }
      for (int i = 0; i < filters.size(); i++) {
         SpectralFilter filter = (SpectralFilter) filters.get(i);
         filter.prepare(blockSize);
      }
      for (int i = 0; i < postFilters.size(); i++) {
         SampleFilter filter = (SampleFilter) postFilters.get(i);
         filter.prepare(blockSize);
      }
   }
}
