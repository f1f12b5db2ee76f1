package com.torvonix;

/**
 * Timing values of a single Profiler timer.
 */
public final class ProfileTimer {

  /**
   * All times are SystemClock.uptimeMillis milliseconds. A min or max of 0 means no sample yet.
   */
  long startTime;

  long totalTime;

  long minTime;

  long maxTime;

  final Profiler profiler;

  protected ProfileTimer(Profiler profiler) {
    this.profiler = profiler;
  }
}
