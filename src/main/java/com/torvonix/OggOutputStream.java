/*
 * Buffers incoming PCM bytes in a ring queue and hands them in frame-sized chunks to the native
 * encoder in OggWrapper, writing the Ogg bytes each call reports to the output file. The
 * constructor opens the file, closes and then initializes the encoder, and writes its first
 * output. write encodes whole frames; flush encodes the remaining partial frame, then sends a
 * terminating call. close flushes if needed and releases both the file and the encoder. The fields
 * numBytesWritten and oggBuffer carry each native result to copyOggOutput.
 */
package com.torvonix;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * OggOutputStream
 *
 * Encodes PCM audio data into an Ogg file through OggWrapper.
 */
public final class OggOutputStream implements AudioOutput {

  /**
   * Receives encoder output; its length is the maximum size passed to every native call.
   */
  private byte[] oggBuffer = new byte[8192];

  FileOutputStream out;

  boolean finished = false;

  int limit = Integer.MAX_VALUE;

  int bytesWritten = 0;

  boolean limitReached = false;

  int sampleRate = 11025;

  int channels = 1;

  /**
   * One frame of input bytes, 4096 per channel; write encodes only whole frames, and flush sends
   * the rest.
   */
  int frameSize = channels * 4096;

  private byte[] inputBuffer = new byte[frameSize];

  /**
   * Queue capacity is two frames, 8192 bytes with one channel.
   */
  private ByteRingBuffer inputQueue = new ByteRingBuffer(inputBuffer.length * 2, false);

  int numBytesWritten;

  private byte[] resampleBuffer;

  /**
   * @param path the path to the ogg output file
   * @throws IOException if the parent directory cannot be created or the file cannot be opened
   */
  public OggOutputStream(String path) throws IOException {
    File parentDir = new File(path).getParentFile();
    if (parentDir != null && !parentDir.exists()) {
      if (!parentDir.mkdirs()) {
        throw new IOException("Path to file could not be created.");
      }
    }
    out = new FileOutputStream(path);
    OggWrapper.close();
    // initialize may itself produce output, reported through numBytesWritten and written out by
    // the next line.
    numBytesWritten = OggWrapper.initialize(sampleRate, channels, oggBuffer, oggBuffer.length);
    Logger.logInfo(" OggWrapper.initialize(%s, %s..) numBytesWritten = %s", sampleRate, channels, numBytesWritten);
    copyOggOutput();
  }

  @Override
  public final boolean isLimitReached() {
    return limitReached;
  }

  @Override
  public final void setProgress(int progress) {
    // Ignores progress. The limit is compared in write against input bytes, and isLimitReached
    // reports it.
    limit = 3969000;
  }

  @Override
  public final void close() throws IOException {
    if (!finished) {
      // Skips the flush when one has already finished, so close does not send a second terminating
      // call.
      flush();
    }
    if (out != null) {
      try {
        out.close();
      } catch (IOException e) {
        // Nothing can be done...
      }
    }
    OggWrapper.close();
  }

  private void copyOggOutput() throws IOException {
    // Zero means nothing to write, and a negative result is only logged; the count is reset either
    // way so the same bytes are never written twice.
    if (numBytesWritten != 0) {
      if (numBytesWritten >= 0) {
        Logger.logInfo("copyOggOutput() - writing %s bytes ", numBytesWritten);
        out.write(oggBuffer, 0, numBytesWritten);
      } else {
        Logger.logInfo("copyOggOutput() - warning numBytesWritten = %s", numBytesWritten);
      }
      numBytesWritten = 0;
    }
  }

  @Override
  public final void flush() throws IOException {
    // The first call encodes what write left in the queue, less than one frame; the second always
    // calls the encoder, here with zero bytes, as the terminating packet.
    encodeAndWrite(false);
    encodeAndWrite(true);
    out.flush();
    finished = true;
  }

  private void encodeAndWrite(boolean terminate) throws IOException {
    // Without terminate, an empty queue is skipped; with it, the encoder is called even for zero
    // bytes.
    if (terminate || inputQueue.available != 0) {
      int numBytesRead = Math.min(inputQueue.available, frameSize);
      inputQueue.readInto(inputBuffer, 0, numBytesRead);
      if (numBytesRead == 0) {
        Logger.logInfo(" sending terminating %s byte data packet to encoder ", numBytesRead);
      }
      numBytesWritten = OggWrapper.encode(inputBuffer, numBytesRead, oggBuffer, oggBuffer.length);
      copyOggOutput();
    }
  }

  @Override
  public final boolean needsWavHeader() {
    return false;
  }

  @Override
  public final void write(byte[] buffer, int offset, int bytesRead) throws IOException {
    // With the initial 11025 sample rate the else branch runs; only that branch adds to
    // bytesWritten, which the limit check below reads.
    if (sampleRate == 22050) {
      resampleBuffer = AudioUtils.ensureCapacity(resampleBuffer, bytesRead * 2);
      int numBytes = AudioUtils.duplicateToStereo(buffer, offset, bytesRead, resampleBuffer);
      inputQueue.write(resampleBuffer, 0, numBytes);
    } else {
      inputQueue.write(buffer, offset, bytesRead);
      bytesWritten += bytesRead;
    }
    // Encodes whole frames while any are queued; e.g. 3000 queued bytes plus a 2000-byte write
    // give one 4096-byte encode and leave 904.
    while (inputQueue.available >= frameSize) {
      encodeAndWrite(false);
    }
    // With the initial limit of Integer.MAX_VALUE this stays false until setProgress lowers the
    // limit to 3969000.
    if (bytesWritten >= limit) {
      limitReached = true;
    }
  }
}
