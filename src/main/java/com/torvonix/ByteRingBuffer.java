/*
 * A circular byte queue that carries data from a writing thread to a reading thread, and can grow
 * when a write would not fit. readIndex, writeIndex and available are shared by both sides. write
 * copies in at writeIndex and adds to available, while readInto copies out at readIndex and
 * subtracts from it. Each splits its copy in two where the run crosses the array end. readInto
 * notifies spaceLock so that a waiting writer checks the space again, and write notifies dataLock
 * after adding bytes.
 */
package com.torvonix;

public final class ByteRingBuffer
{
    /**
     * Its length is the requested size passed through AudioUtils.roundUpToFrame with 4, and grow
     * replaces the array.
     */
    byte[] buffer;
    int readIndex;
    int writeIndex;
    /**
     * Count of unread bytes; the room left for writing is buffer.length minus this.
     */
    int available;

    /**
     * Used only for signalling: write waits on it for space, and readInto notifies it after
     * consuming bytes.
     */
    Integer spaceLock = new Integer(1);
    Integer dataLock  = new Integer(1);
    private boolean growable = false;


    public ByteRingBuffer(int size, boolean growable)
    {
        size = AudioUtils.roundUpToFrame(size, 4);
        buffer = new byte[size];
        this.growable = growable;
    }


    public final synchronized int readInto(byte[] b, int offset, int numBytesToRead)
    {
        int overflow = 0;

        // A read never goes past the unread bytes, so a request on an empty buffer copies nothing
        // and returns 0.
        if (numBytesToRead > available) numBytesToRead = available;

        // Example: length 16, readIndex 12, 10 available and 8 requested give overflow 4. Bytes 12
        // to 15 and then 0 to 3 are copied, readIndex ends at 4, and 8 is returned.
        if (readIndex + numBytesToRead > buffer.length)
        {
            overflow = readIndex + numBytesToRead - buffer.length;
            numBytesToRead -= overflow;
        }

        if (numBytesToRead > 0)
        {
            AudioUtils.copyBytes(buffer, readIndex, b, offset, numBytesToRead);
        }

        readIndex += numBytesToRead;
        synchronized (dataLock) { available -= numBytesToRead; }

        if (overflow > 0)
        {
            AudioUtils.copyBytes(buffer, 0, b, offset + numBytesToRead, overflow);
            readIndex = overflow;
            synchronized (dataLock) { available -= overflow; }
        }

        synchronized (spaceLock)
        {
            spaceLock.notifyAll();
        }

        return numBytesToRead + overflow;
    }


    private synchronized void grow(int numExtraBytes)
    {
        int currentBufferSize = buffer.length;
        // The new size is 1.5 times the old one, or available plus the incoming bytes if that is
        // larger; for example, 16 with 14 available and 8 extra gives 24.
        int newBufferSize = (int)(currentBufferSize * 1.5f);

        if (newBufferSize < (available + numExtraBytes))
        {
            newBufferSize = available + numExtraBytes;
        }

        newBufferSize = AudioUtils.roundUpToFrame(newBufferSize, 4);

        Logger.logInfo("growing array from "+buffer.length+" to "+newBufferSize);
        byte[] temp = new byte[newBufferSize];
        int oldCapacity = buffer.length;
        int i;
        int copyEndIndex = oldCapacity;

        /* if currentWritePos > currentReadPos then we are not wrapping */
        if (writeIndex > readIndex)
        {
            copyEndIndex = writeIndex;
        }

        /* init loop */
        i = readIndex;

        /* bytes from currentReadPos up to the copy end */
        while (i < copyEndIndex)
        {
            // Unread bytes keep their indices in the new array, so readIndex stays valid
            // unchanged.
            temp[i] = buffer[i];
            ++i;
        }

        /* We have a buffer wrapping condition, currentWritePos <= currentReadPos
         * copy things from the start of the array up to currentWritePos
         */
        if ((available > 0) && (writeIndex <= readIndex))
        {
            Logger.logInfo("handling wrapping copy case.. currentWritePos = "+writeIndex+", currentReadPos = "+readIndex);

            i = 0;

            // The wrapped front part is appended just past the old end, which makes the unread
            // data contiguous. For example, with old length 16, readIndex 10 and writeIndex 8,
            // indices 10 to 15 are copied in place and 0 to 7 go to 16 to 23; j wraps to 0 when
            // the new array is exactly 24 long.
            int j = oldCapacity;
            while (i < writeIndex)
            {
                temp[j] = buffer[i];
                ++j;
                ++i;

                if (j >= temp.length)
                {
                    j = 0;
                }
            }

            //the write position now follows the copied data
            writeIndex = j;

            Logger.logInfo("wrapping copy case: new currentWritePos = "+writeIndex);
        }

        buffer = temp;
    }


    /**
     * Polls every 10 ms until numBytesToWrite fits beside the unread bytes; a growable buffer grows
     * first. Otherwise numBytesToWrite must not exceed buffer.length, or the wait never ends.
     */
    public final void write(byte[] outBuffer, int offset, int numBytesToWrite)
    {
        if (growable)
        {
            // Growth happens only when available plus numBytesToWrite would exceed the array
            // length.
            if (available > (buffer.length - numBytesToWrite))
            {
                Logger.logInfo("resize numPendingBytes=%s, buffer.length = %s, numBytesToWrite = %s",
                        available, buffer.length, numBytesToWrite);

                grow(numBytesToWrite);
            }
        }

        // The timed wait checks space again at least every 10 ms, even if no read notifies
        // spaceLock.
        while (available > (buffer.length - numBytesToWrite))
        {
            synchronized (spaceLock)
            {
                try
                {
                    spaceLock.wait(10);
                } catch (InterruptedException e)
                {
                    e.printStackTrace();
                }
            }
        }
        
        int overflow = 0;
        int d, s;
        int copyEndIndex = numBytesToWrite;

        // A write that crosses the end splits like a read. For example, length 16, writeIndex 14
        // and 6 bytes put 2 at indices 14 and 15 and 4 at 0 to 3, leaving writeIndex at 4.
        if (writeIndex + numBytesToWrite > buffer.length)
        {
            overflow = (writeIndex + numBytesToWrite) - buffer.length;
            copyEndIndex = numBytesToWrite-overflow;
        }

        //copy the part that fits before the end of the buffer
        for (d = 0, s = d + offset; d < copyEndIndex; d++, s++)
        {
            buffer[writeIndex+d] = outBuffer[s];
        }

        writeIndex += copyEndIndex;
        synchronized (dataLock) { available += copyEndIndex; }

        if (overflow > 0)
        {
            for (d = 0, s = d + offset+copyEndIndex; d < overflow; d++, s++)
            {
                buffer[d] = outBuffer[s];
            }

            writeIndex = overflow;
            synchronized (dataLock) { available += overflow; }
        }

        synchronized (dataLock)
        {
            dataLock.notifyAll();
        }
    }


}
