/*
 * A RandomAccessFile that serves the audio after a 44-byte header, either forward or backward,
 * through a 128000-byte buffer it refills on demand. readHeader reads the header and puts the
 * logical position at the data start, or at the file end in reverse mode, so setReverse should
 * come before it. In reverse, each read walks back in 2-byte steps and keeps the byte order within
 * each pair, which gives 16-bit samples in reverse order. seek moves only the logical position and
 * empties the buffer.
 */
package com.torvonix;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

public final class ReverseReadFile extends RandomAccessFile
{
    private boolean reverse = false;

    private byte[] buffer = new byte[128000];
    private int bufferIndex;
    /**
     * In reverse mode this is the lowest buffered file offset; in forward mode it is the offset
     * just past the buffered data.
     */
    private long bufferStart;
    private long position = 0;

    private long fileLength;

    static int HEADER_SIZE = 44;


    public ReverseReadFile(File file, String mode) throws FileNotFoundException
    {
        super(file, mode);

        try
        {
            fileLength = this.length();
        } catch (IOException e)
        {
            e.printStackTrace();
        }
        resetBuffer();
    }

    /**
     * Shortens a backward read so that it stops at the header, and returns -1 when its start lies
     * before the buffered data; for example, position 200 and len 512 give 156.
     */
    private int reverseReadLength(int len)
    {
        if (position - len < HEADER_SIZE) len = (int) (position - HEADER_SIZE);

        final long offset = position - len;

        if (offset < bufferStart) return -1;

        return len;
    }


    /**
     * Shortens a forward read at the file end, and returns -1 when the read would pass the
     * buffered data; at the file end it yields 0, which makes read refill.
     */
    private int forwardReadLength(int len)
    {
        if (position + len > fileLength) len = (int) (fileLength - position);

        final long offset = position + len;

        if (offset > bufferStart) return -1;

        return len;
    }


    private void resetBuffer()
    {
        bufferStart = position;
        bufferIndex = 0;
    }


    @Override
    public final int read(byte[] dst, int off, int len)
            throws IOException
    {
        if (reverse)
        {
            int toRead = reverseReadLength(len);

            if (toRead <= 0)
            {
                // Refills with up to 128000 bytes ending at position, never starting before the
                // header; for example, position 100044 reads offsets 44 to 100043 and leaves
                // bufferIndex at 100000, the end of those bytes.
                long requestPos = position - 128000;
                if (requestPos < HEADER_SIZE) requestPos = HEADER_SIZE;

                super.seek(requestPos);

                int maxRead = (int) (position - requestPos);

                int bytesRead;
                if (maxRead <= 0)
                {
                    bytesRead = 0;
                }
                else
                {
                    bytesRead = super.read(buffer, 0, maxRead);
                    bufferStart = position - bytesRead;
                    bufferIndex = bytesRead;
                }
                if (bytesRead == 0) return -1;
                toRead = reverseReadLength(len);
            }

            if (toRead >= 0)
            {
                final int numShorts = toRead / 2;

                for (int f = 0; f < numShorts; ++f)
                {
                    dst[off + f * 2]     = buffer[bufferIndex - 2];
                    dst[off + f * 2 + 1] = buffer[bufferIndex - 1];
                    bufferIndex -= 2;
                    position -= 2;
                }

                return toRead;
            }
            return -1;
        }
        else
        {
            int toRead = forwardReadLength(len);

            if (toRead <= 0)
            {
                super.seek(position);
                // bufferStart becomes the end of the freshly read data, which forwardReadLength
                // checks against.
                bufferStart = position + super.read(buffer, 0, 128000);
                bufferIndex = 0;
                if (bufferStart == 0) return -1;
                toRead = forwardReadLength(len);
            }

            if (toRead >= 0)
            {
                AudioUtils.copyBytes(buffer, bufferIndex, dst, off, toRead);
                bufferIndex += toRead;
                position += toRead;
                return toRead;
            }

            return -1;
        }
    }


    public final int readHeader(byte[] buf, int length) throws IOException
    {
        super.seek(0);
        int bytesRead = super.read(buf, 0, length);

        if (reverse)
        {
            position = fileLength;
        }
        else
        {
            position = HEADER_SIZE;
        }

        // Setting bufferStart to position marks the buffer as empty in either mode, so the next
        // read refills it.
        bufferStart = position;

        return bytesRead;
    }


    @Override
    public final void seek(long pos)
    {
        this.position = pos;
        resetBuffer();
    }

    /**
     * Only switches the mode; the position changes at the next readHeader or seek.
     */
    public final void setReverse(boolean reverse)
    {
        this.reverse = reverse;
    }
}
