/*
 * Receives a chosen action index together with the file row it concerns.
 */
package com.torvonix;

public interface FileItemActionListener
{
    public void onItemSelected(int index, FileItem item);
}
