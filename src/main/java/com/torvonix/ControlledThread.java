package com.torvonix;

/**
 * ControlledThread
 *
 * Thread with a settable running flag.
 */
public abstract class ControlledThread extends Thread {

  /**
   * Subclasses read it through isRunning().
   */
  protected volatile boolean running = false;



  protected final boolean isRunning() {
    return running;
  }

  /**
   * Only stores the flag. Stopping relies on subclasses checking it.
   */
  public void setRunning(boolean running) {
    this.running = running;
  }

}
