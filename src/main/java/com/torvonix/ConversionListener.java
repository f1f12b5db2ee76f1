package com.torvonix;

/**
 * Told when a conversion starts and when it completes, with output, title, format code and total
 * milliseconds.
 */
public interface ConversionListener
{
    public void onStart();
    public void onComplete(String output, String title, int format, int totalTimeMillis);
}
