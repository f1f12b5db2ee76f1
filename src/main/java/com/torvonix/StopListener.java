/*
 * Callback that FilterPlayer.run() invokes after finishing its playback cleanup.
 */
package com.torvonix;

public interface StopListener {
   void onStopped();
}
