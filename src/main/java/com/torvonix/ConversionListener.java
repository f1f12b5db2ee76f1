package com.torvonix;

/**
 * Told of a conversion's progress, with its label, sub-label, and elapsed and total tenths of a
 * second, and when it has finished.
 */
public interface ConversionListener
{
    public void onFinished();
    public void onProgress(String label, String subLabel, int elapsed, int total);
}
