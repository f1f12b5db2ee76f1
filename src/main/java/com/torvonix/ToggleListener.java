/*
 * Receives the new checked state of a toggle.
 */
package com.torvonix;

public interface ToggleListener
{
    public void onValueChanged(boolean checked);
}
