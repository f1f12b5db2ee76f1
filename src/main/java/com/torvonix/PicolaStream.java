/*
 * Changes the length of 16-bit PCM read from a RandomAccessFile by finding one pitch period at a
 * time and either dropping or repeating it with a linear crossfade. compansionRate is the ratio of
 * output to input samples: rate 0.5 gives gain 1, so each cycle drops one period and passes one
 * through, halving the count. read drives everything: it fills the samples window through
 * readSamples, searches for the period, crossfades, and converts chosen samples to floats in
 * outBuffer. It then returns as many queued floats as asked and keeps the rest for the next call.
 * Fields such as fraction, outCount and stopped carry across calls; once input ends or stop is
 * called, the tail is flushed and later reads only drain outBuffer. readInterpolated wraps read
 * with a rate change and needs setInterpolation called first.
 */
package com.torvonix;

import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * PicolaStream
 *
 * Changes the speed of 16-bit PCM audio read from a file by finding pitch
 * periods with an AMDF search and overlap-adding them.
 */
public final class PicolaStream {

  RandomAccessFile file;

  float compansionRate;

  float gain;

  int minPeriod;

  int maxPeriod;

  int searchWindow;

  short[] samples;

  byte[] rawBytes;

  float[] outBuffer = new float[16384];

  int bufLen;

  int outCount = 0;

  int totalOutput = 0;

  int lastRead;

  int remaining;

  int totalRead;

  int consumed;

  int period = 0;

  int overlap;

  int shift;

  int remainingShift;

  float scaledPeriod;

  float fraction;

  boolean stopped = false;

  boolean initialized = false;

  int interpNum = 1;

  int interpDen = 1;

  float[] interpBuffer = null;

  /**
   * The pitch limits below are derived from the sample rate.
   */
  static final int sampleRate = AudioUtils.getSampleRate();

  public PicolaStream(RandomAccessFile file, float compansionRate) {
    this.file = file;
    this.compansionRate = compansionRate;
    if (compansionRate > 1.0f) {
      // Rate 1.5 gives gain 2; the period times this gain is the count of samples passed through
      // after each crossfade.
      gain = 1.f / (compansionRate - 1.f);
    } else if (compansionRate > 0.f) {
      gain = compansionRate / (1.f - compansionRate);
    } else {
      Logger.logError("Illegal compansion rate: " + compansionRate);
    }
    // The pitch search covers 60 to 250 Hz, e.g. lags 176 to 735 at 44100 Hz; the window is twice
    // maxPeriod so every lag has searchWindow samples after it.
    minPeriod = sampleRate / 250;
    maxPeriod = sampleRate / 60;
    searchWindow = maxPeriod;
    bufLen = searchWindow * 2;
    samples = new short[bufLen];
    // Two bytes per 16-bit sample.
    rawBytes = new byte[bufLen * 2];
  }

  public final void stop() {
    stopped = true;
  }

  /**
   * Fades the block at fadeOut down while the block at fadeIn rises, writing the mix over the
   * fadeIn block; e.g. with length 4 the fadeIn samples get weights 0, 0.25, 0.5 and 0.75.
   */
  private void crossFade(int length, int fadeOut, int fadeIn) {
    float scale = 1.f / length;
    float ratio;
    float fadeOutVal;
    float fadeInVal;
    for (int index = 0; index < length; index++) {
      ratio = index * scale;
      fadeOutVal = samples[fadeOut + index] * (1.f - ratio);
      fadeInVal = samples[fadeIn + index] * ratio;
      samples[fadeIn + index] = (short)(fadeOutVal + fadeInVal);
    }
  }

  public final int read(float[] buffer, int offset, int length) throws IOException {

    boolean continued = true;
    if (!stopped) {
      readLoop:
      while (outCount < length) {
        /* Read first frame to initialize search window */
        if (!initialized) {
          lastRead = readSamples(0, bufLen);
          // A short first read means input has ended. remaining holds the shortfall as a negative
          // count, and the flush below emits what was read.
          remaining = lastRead - bufLen;
          initialized = true;
        }
        // A nonzero remaining means the last file read fell short, so processing ends and the tail
        // is flushed below.
        if (remaining != 0) {
          continued = false;
          break;
        }

        /* Find period by AMDF */
        int minLag = minPeriod;
        int maxLag = maxPeriod;
        int window = searchWindow;
        int lag;
        int diff = 0;
        int sum = 0;
        int offs;
        int minSum = 0;

        // AMDF scores a lag by summing absolute differences between the window and itself shifted
        // by that lag, sampling every tenth offset; the starting minimum is the score at
        // minPeriod.
        for (offs = 0; offs < window; offs += 10) {
          diff = samples[offs + minLag] - samples[offs];

          if (diff > 0) {
            minSum += diff;
          } else {
            minSum -= diff;
          }
        }

        /*
         * Compute rest of AMDF up to maxPeriod
         */
        for (lag = minLag + 1; lag <= maxLag; lag += 10) {
          sum = 0;
          for (offs = 0; offs < window; offs += 10) {
            diff = samples[offs + lag] - samples[offs];
            if (diff > 0) {
              sum += diff;
            } else {
              sum -= diff;
            }
          }
          if (sum < minSum) {
            minSum = sum;
            minLag = lag;
          }
        }
        period = minLag;

        /* Overlap-add approximate number of output bytes */
        scaledPeriod = period * gain;
        shift = (int)Math.floor(scaledPeriod);
        // fraction collects the rounding error of each shift: scaledPeriod 100.6 floors to 100,
        // fraction becomes -0.6, so shift becomes 101 and fraction 0.4, and over many periods the
        // output tracks period*gain.
        fraction += shift - scaledPeriod;
        if (fraction >= 0.5f) {
          shift -= 1;
          fraction -= 1.0f;
        } else if (fraction <= -0.5f) {
          shift += 1.0f;
          fraction += 1.0f;
        }
        // Rate below 1: the first period is faded into the second and then dropped by shifting the
        // window left one period and refilling its end, so that period is never output.
        if (compansionRate < 1) {
          crossFade(period, 0, period);
          overlap = bufLen - period;
          for (offs = 0; offs < overlap; offs += 1) {
            samples[offs] = samples[period + offs];
          }
          if (stopped) {
            continued = false;
            break;
          }
          lastRead = readSamples(overlap, period);
          if (period != lastRead) {
            remaining = lastRead - period;
            continued = false;
            break;
          }
        } else {
          if (stopped) {
            continued = false;
            break;
          }
          // Rate 1 or above: the first period is output as is, then overwritten by a fade from the
          // second period into it, so a period of audio is output again within the shift that
          // follows.
          convertToFloat(period);
          totalOutput += period;
          crossFade(period, period, 0);
        }
        // Dump-phase counters restart each cycle; remaining is zero here because every short read
        // above leaves the loop.
        totalRead = 0;
        consumed = 0;
        remaining = 0;

        /* Dump full frames */
        remainingShift = shift;

        // Whole-buffer parts of the shift are output and refilled directly; e.g. bufLen 1470 and
        // shift 3000 dump twice and leave remainingShift 60.
        while (remainingShift >= bufLen) {
          if (stopped) {
            continued = false;
            break readLoop;
          }
          convertToFloat(bufLen);
          totalOutput += bufLen;
          lastRead = readSamples(0, bufLen); // next read .. read full buffer
          // first
          consumed += bufLen;
          totalRead += lastRead;
          if (lastRead != bufLen) {
            remaining = lastRead - bufLen;
            continued = false;
            break readLoop;
          }
          remainingShift -= bufLen;
        }
        if (remaining != 0) {
          continue;
        }

        /* Dump final partial frame as half-overlap */
        if (stopped) {
          continued = false;
          break;
        }
        // The leftover shift is output, then the window is shifted left by that much and topped up
        // from the file so it is full for the next period search.
        convertToFloat(remainingShift);
        totalOutput += remainingShift;
        consumed += remainingShift;

        overlap = bufLen - remainingShift;
        for (offs = 0; offs < overlap; offs += 1) {
          samples[offs] = samples[remainingShift + offs];
        }
        if (stopped) {
          continued = false;
          break;
        }
        lastRead = readSamples(overlap, remainingShift);
        totalRead += lastRead;
        if (lastRead != remainingShift) {
          remaining = lastRead - remainingShift;
          continued = false;
          break;
        }
      }
      // remaining is zero or a negative shortfall here; adding bufLen gives the valid samples left
      // in the window, e.g. a first read of 1000 into bufLen 1470 gives -470 and flushes 1000.
      // Either way stopped ends up set.
      if (!continued) {
        remaining += bufLen;
        if (remaining > 0) {
          if (!stopped) {
            convertToFloat(remaining);
            totalOutput += remaining;
            stopped = true;
          }
        } else {
          stopped = true;
        }
      }
    }
    // Returns at most length floats from the front of outBuffer and moves any excess to its start,
    // since a cycle converts whole blocks and can produce more than asked.
    int floatsCopied = Math.min(outCount, length);
    AudioUtils.copyFloats(outBuffer, 0, buffer, offset, floatsCopied);
    final int floatsRemaining = outCount - floatsCopied;
    AudioUtils.copyFloats(outBuffer, floatsCopied, outBuffer, 0, floatsRemaining);
    outCount = floatsRemaining;
    return floatsCopied;
  }

  /**
   * Reads processed samples and resamples them by the ratio set via setInterpolation.
   * The output is written from the start of the buffer; missing samples are zero-filled.
   *
   * @return the number of resampled values produced
   * @throws IOException if reading the file fails
   */
  public final int readInterpolated(float[] buffer, int offset, int numFloats) throws IOException {

    int interpolatedCount = 0;
    if (interpBuffer == null) {
      Logger.logError("error: readInterpolatedFloats() -- you need to set the interpolation buffer via : setInterpolation(x,y) !");
    } else {
      // E.g. ratio 3/2 and 512 floats ask read for 768 inputs, which fits the round(1.2*1.5*512) =
      // 922 buffer that setInterpolation made.
      int numInputSamples = (interpNum * numFloats) / interpDen;
      int numOutputSamplesReceived = read(interpBuffer, 0, numInputSamples);
      // Clears interpBuffer past the floats read returned, so no values from an earlier call
      // remain there.
      for (int index = numOutputSamplesReceived; index < numInputSamples; index++) {
        interpBuffer[index] = 0;
      }
      interpolatedCount = AudioUtils.resampleFloat(interpBuffer, buffer, numOutputSamplesReceived, interpNum, interpDen, 0);
      for (int index = interpolatedCount; index < numFloats; index++) {
        buffer[index] = 0;
      }
      if (numFloats - interpolatedCount != 0) {
        Logger.logError("warning: readInterpolatedFloats: numFloats does not match numInterplatedFloats %s <=> %s",
            numFloats, interpolatedCount);
      }
    }
    return interpolatedCount;
  }

  /*
   * Read 16-bit samples from the file into the sample buffer at the given offset
   */
  private int readSamples(int offset, int count) throws IOException {

    int nbytes = file.read(rawBytes, 0, count * 2);
    return AudioUtils.pcm16ToShortArray(rawBytes, nbytes, samples, offset);
  }

  public final void setInterpolation(int num, int den) {
    // Reduces the ratio first, e.g. 44100/22050 becomes 2/1, keeping the multiply in
    // readInterpolated small.
    final int greatestCommonDivisor = AudioUtils.gcd(num, den);
    num /= greatestCommonDivisor;
    den /= greatestCommonDivisor;
    final float ratio = (float)num / den;
    int bufSize = Math.round(1.2f * ratio * 512f);
    Logger.logInfo("picola interp buffer size = " + bufSize);
    interpBuffer = new float[bufSize];
    interpNum = num;
    interpDen = den;
  }

  /*
   * Convert samples to float values
   */
  private void convertToFloat(int count) {
    for (int c = 0; c < count; c++) {
      // Dividing by 32768 maps 16-bit samples to -1.0 up to just under 1.0, appended at outCount
      // from samples[0].
      outBuffer[outCount] = (float) samples[c] / 32768;
      outCount++;
    }
  }

}
