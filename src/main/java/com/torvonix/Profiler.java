/*
 * Keeps 100 ProfileTimer slots, created once and indexed by the caller's timer number. startTimer
 * stores SystemClock.uptimeMillis, and stopTimer adds the elapsed milliseconds to the total and
 * updates min and max. nextFrame counts frames; printReport divides each total by that count and
 * lists only timers whose max is nonzero. reset zeroes every timer and the frame count.
 */
package com.torvonix;

import android.os.SystemClock;

/**
 * Collects per-frame timing statistics for up to 100 numbered timers.
 */
public final class Profiler {

  public static Profiler instance = new Profiler();

  private ProfileTimer[] timers = new ProfileTimer[100];

  private int frameCount = 0;

  public Profiler() {
    for (int i = 0; i < 100; i++) {
      timers[i] = new ProfileTimer(this);
    }
  }

  public final void nextFrame() {
    frameCount++;
  }

  public final void reset() {
    for (int i = 0; i < 100; i++) {
      ProfileTimer t = timers[i];
      t.totalTime = 0;
      t.startTime = 0;
      t.minTime = 0;
      t.maxTime = 0;
    }
    frameCount = 0;
  }

  public final void printReport() {

    Logger.logInfo("*******************************************");
    for (int i = 0; i < 100; i++) {
      ProfileTimer t = timers[i];
      long avg = (frameCount > 0) ? t.totalTime / frameCount : 0;
      if (timers[i].maxTime != 0) {
        Logger.logInfo("prof: " + i + " avg/frame = " + avg + ", min=" + timers[i].minTime + ", max=" + timers[i].maxTime);
      }
    }
  }

  public final void startTimer(int j) {
    // Indexes of 100 or more are ignored.
    if (j < 100) {
      ProfileTimer t = timers[j];
      t.startTime = SystemClock.uptimeMillis();
    }
  }

  public final void stopTimer(int j) {
    if (j < 100) {
      ProfileTimer t = timers[j];
      long elapsed = SystemClock.uptimeMillis() - t.startTime;
      t.totalTime += elapsed;
      // Zero marks min and max as not yet set; e.g. stops of 5 then 3 ms leave min 3 and max 5.
      if ((t.minTime == 0) || (elapsed < t.minTime)) {
        t.minTime = elapsed;
      }
      if ((t.maxTime == 0) || (elapsed > t.maxTime)) {
        t.maxTime = elapsed;
      }
    }
  }
}
