package com.torvonix;

public class OggWrapper {
  // Loads the native 'ogg-encoder' library when the class is initialized.
  static {
    System.loadLibrary("ogg-encoder");
  }

  /**
   * OggOutputStream treats the result as the count of bytes placed in outputBuffer and logs
   * negatives.
   */
  public static native int initialize(int sampleRate, int channels, byte[] outputBuffer, int maximumSize);

  public static native int encode(byte[] inputPcm, int size, byte[] outputBuffer, int maximumSize);

  public static native int close();

}
