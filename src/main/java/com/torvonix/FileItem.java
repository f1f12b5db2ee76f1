package com.torvonix;

/**
 * One row of the file list. expanded shows its gallery, and isRingtone changes the gallery and the
 * reported index.
 */
public final class FileItem
{
    public boolean expanded;
    public boolean isRingtone;
    String title;
    public String label;


    public FileItem(String title)
    {
        this.title = title;
    }
}
