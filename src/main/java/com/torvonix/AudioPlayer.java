/*
 * Base for a player thread that reads a canonical 44-byte WAVE header into format fields and
 * manages a PlaybackThread. halt, releaseWhenDrained and setStopRequested each end the playback
 * thread in a different way. The last two share the released flag, so only one of them stops and
 * joins the thread. run() here only logs an error, so a subclass supplies the processing loop.
 */
package com.torvonix;

import java.io.File;
import java.io.IOException;

public class AudioPlayer extends ControlledThread
{
   /**
    * Static, so every instance shares these byte buffers: FilterPlayer reads PCM into inputBuffer
    * and converts its output into outputBuffer.
    */
   protected static byte[] inputBuffer = new byte[16384];
   protected static byte[] outputBuffer = new byte[264000];
   protected PlaybackThread playbackThread;

   protected File sourceFile;
   // The WAVE header
   protected byte[]  wavHeader;
   protected int audioFormat, channels, sampleRate, blockAlign, bitsPerSample;
   protected int byteRate, dataSize;
   protected int frameCount, durationMillis;
   protected boolean released;

   protected String label;      
   protected String subLabel;

   protected ConversionListener progressListener;

   protected StopListener stopListener;

   public AudioPlayer(String filename)
   {
      durationMillis = 0;
      frameCount = 0;
      released = false;
      wavHeader = new byte[44];
      if (filename != null) {
         sourceFile = AudioUtils.newFile(filename);
      }
      label = "";
   }

   public void halt()
   {
      // This assigns the field directly instead of calling setStopRequested, so the
      // cancel-and-join path there does not run; the playback thread is only released.
      if (playbackThread != null) {
         playbackThread.release();
      }
      // Setting stopRequested to true is the stop signal for run().
      this.stopRequested = true;
   }

   protected final void readHeader(ReverseReadFile file) throws IOException {
        
      // Offsets follow the standard little-endian WAVE header: format at 20, channels at 22,
      // sample rate at 24, byte rate at 28, block align at 32, bits per sample at 34 and data size
      // at 40.
      file.readHeader(wavHeader, 44);
      channels       = AudioUtils.readLittleEndianShort(wavHeader, 22);
      audioFormat    = AudioUtils.readLittleEndianShort(wavHeader, 20);
      sampleRate     = AudioUtils.readLittleEndianInt(wavHeader, 24);
      byteRate       = AudioUtils.readLittleEndianInt(wavHeader, 28);
      blockAlign     = AudioUtils.readLittleEndianShort(wavHeader, 32);
      bitsPerSample  = AudioUtils.readLittleEndianShort(wavHeader, 34);
      dataSize       = AudioUtils.readLittleEndianInt(wavHeader, 40);
      // A zero byteRate would divide by zero, so in that case the duration falls back to 0.
      if (byteRate != 0) {
         // The long cast keeps dataSize * 1000 from overflowing int; e.g. dataSize 441000 and
         // byteRate 88200 give 5000 ms.
         durationMillis = (int) (((long)dataSize * 1000) / byteRate);
         frameCount = dataSize / blockAlign;
      }
      else {
         durationMillis = 0;
      }
      Logger.logInfo("MyAudioPlayer duration=" + durationMillis + " millis");
      Logger.logInfo("MyAudioPlayer framecount=" + frameCount);   
   }

   /**
    * released lets only the first of releaseWhenDrained and setStopRequested stop and join the thread.
    */
   public final void releaseWhenDrained() {
      if (playbackThread != null && !this.released) {
         this.released = true;
         Logger.logInfo("release() was invoked..");
         playbackThread.stopWhenDrained();
         try {
            // Blocks until the playback thread has finished draining, and only then drops the
            // reference.
            playbackThread.join();
         } 
         catch (InterruptedException e) {
            e.printStackTrace();
         }
         playbackThread = null;
      }
   }

   @Override
   public void run()
   {
      Logger.logError("MyAudioPlayer.run() is not currently implemented.  Use FilterPlayer.run() instead..  ");
   }

   public final void setProgressListener(ConversionListener progressListener) {
      this.progressListener = progressListener;
   }           

   public final void setLabels(String label, String subLabel) {
      this.label = label;
      this.subLabel = subLabel;
   }

   /**
    * Cancels the playback thread and waits for it. This is skipped if releaseWhenDrained already released
    * it.
    */
   @Override
   public final void setStopRequested(boolean stopRequested) {
      super.setStopRequested(stopRequested);
      if (playbackThread != null && !this.released) {
         Logger.logInfo("releaseImmediately() was invoked..");
         this.released = true;
         playbackThread.cancel(true);
         try {
            playbackThread.join();
         } 
         catch (InterruptedException e) {
            e.printStackTrace();
         }
         // FilterPlayer.run checks this field for null before each write, which is how it notices
         // this release.
         playbackThread = null;
      }                                         
   }

   public final void setStopListener(StopListener listener) {
      stopListener = listener;
   }   
}
