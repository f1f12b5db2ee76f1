package com.torvonix;

/**
 * ControlledThread
 *
 * Thread with a settable stopRequested flag.
 */
public abstract class ControlledThread extends Thread {

  /**
   * Subclasses read it through isStopRequested().
   */
  protected volatile boolean stopRequested = false;



  protected final boolean isStopRequested() {
    return stopRequested;
  }

  /**
   * Only stores the flag. Stopping relies on subclasses checking it.
   */
  public void setStopRequested(boolean stopRequested) {
    this.stopRequested = stopRequested;
  }

}
