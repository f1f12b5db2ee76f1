/*
 * Runs a daemon thread that, while not paused, posts an AdLoadTask to the activity's UI thread and
 * then sleeps 30 seconds. createAdView and pause add and remove the AdView in the layout. The
 * paused and stopped flags are shared between callers and this loop, and mutex is the object a
 * paused loop waits on. resumeAds starts the thread on first use and otherwise wakes the waiting
 * loop. quit sets stopped, wakes the loop, and starts a never-started thread so that run returns
 * at once.
 */
package com.torvonix;

import android.app.Activity;
import android.widget.LinearLayout;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

import java.util.ArrayList;
import java.util.StringTokenizer;

/**
 * Daemon thread that periodically loads a new ad on the UI thread.
 */
public final class AdThread extends Thread {

  private Activity activity;

  private LinearLayout layout;

  /**
   * Lock and wait/notify object shared by run, resumeAds and quit; only its identity matters, not
   * its value.
   */
  private Integer mutex = new Integer(1);

  private int refreshDelay;

  boolean paused = false;

  ArrayList testDevices = new ArrayList();

  boolean stopped = false;

  AdView adView;

  /**
   * Adds each collected test device id to the given request, in list order.
   */
  static void addTestDevices(AdThread adThread, AdRequest request) {
    for (int i = 0; i < adThread.testDevices.size(); i++) {
      request.addTestDevice((String) adThread.testDevices.get(i));
    }
  }

  public AdThread(Activity activity, LinearLayout parentView) {
    this.activity = activity;
    this.layout = parentView;
    setDaemon(true);
    setName("my-ad-thread");
    String deviceList = "";

    // Tokens are comma-separated and trimmed, blanks are skipped, and "emulator" maps to
    // AdRequest.TEST_EMULATOR.
    StringTokenizer tokens = new StringTokenizer(deviceList, ",");
    while (tokens.hasMoreTokens()) {
      String token = tokens.nextToken().trim();
      if (token.length() != 0) {
        if (token.equals("emulator")) {
          testDevices.add(AdRequest.TEST_EMULATOR);
        } else {
          testDevices.add(token);
        }
      }
    }
  }

  /**
   * Any existing ad view is removed and destroyed first, so at most one view created here sits in
   * the layout at a time.
   */
  public final void createAdView() {
    destroyAdView();
    // Create an ad.
    Logger.logInfo("creating new adView..");
    adView = new AdView(activity, AdSize.BANNER,
        "YOUR_AD_UNIT_ID");
    LinearLayout.LayoutParams layoutParams = new
        LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    adView.setLayoutParams(layoutParams);
    layout.addView(adView);
  }

  /**
   * Errors from removing or destroying the view are logged and swallowed, and the field is cleared
   * either way so the next createAdView starts fresh.
   */
  private void destroyAdView() {
    if (adView != null) {
      try {
        Logger.logInfo("destroying extant adView..");
        layout.removeView(adView);
        adView.destroy();
      } catch (Exception e) {
        Logger.logError(e.getMessage());
      }
      adView = null;
    }
  }

  /**
   * Setting paused makes run wait on the mutex at its next loop pass instead of posting another
   * load.
   */
  public final void pause() {
    paused = true;
    destroyAdView();
  }

  public final void resumeAds() {
    paused = false;
    // A Thread can be started only once, so the NEW state decides between start and a notify to
    // the waiting loop.
    if (getState() == State.NEW) {
      Logger.logInfo("starting new AdThread..");
      start();
    } else {
      synchronized (mutex) {
        Logger.logInfo("sending mutex notify()..");
        mutex.notify();
      }
    }
  }

  @Override
  public final void run() {
    // 30000 ms, so one load is posted about every 30 seconds while not paused.
    refreshDelay = 30000;
    while (!stopped) {
      if (!paused) {
        // Load work is posted to the UI thread rather than run here; this thread only paces it.
        activity.runOnUiThread(new AdLoadTask(this));

        try {
          // An interrupt only cuts this sleep short; the loop then checks stopped and paused
          // again.
          sleep(refreshDelay);
        } catch (InterruptedException e) {
          e.printStackTrace();
        }
      } else {
        synchronized (mutex) {
          try {
            Logger.logInfo("waiting for mutex..");
            // Checked again under the mutex, so a resume or quit before the wait is not missed.
            // After waking, the outer loop checks stopped and paused again.
            if (paused && !stopped) mutex.wait();
          } catch (InterruptedException e) {
            e.printStackTrace();
          }
        }
      }
    }
  }

  public final void quit(boolean finishSessionAppropriately) {
    stopped = true;
    synchronized (mutex) {
      Logger.logInfo("sending mutex notify()..");
      mutex.notify();
    }
    // Starting an unstarted thread after stopped is set makes run see stopped on its first check
    // and return, leaving the thread finished.
    if (getState() == State.NEW) {
      Logger.logInfo("starting new AdThread (for quick exit)..");
      start();
    }
  }
}
