/*
 * A circular float queue that carries samples from a writer to a reader, and can grow when
 * growable is set. write and readInto share readIndex, writeIndex and available, and each copies
 * in up to two pieces when a run crosses the array end. readInto is synchronized and notifies
 * spaceLock; write polls spaceLock until there is room and then notifies dataLock. write also
 * records the largest fill level seen in highWater.
 */
package com.torvonix;

public final class FloatRingBuffer
{
    /**
     * The indices and count are public, so outside code can read the fill level; the room left to
     * write is buffer.length minus available.
     */
    public int writeIndex;
    public int readIndex;
    public int available;
    public Integer spaceLock = new Integer(1);
    private Integer dataLock  = new Integer(1);
    /**
     * The largest value of available seen after any write; it only rises.
     */
    private int highWater = 0;
    private boolean growable = false;
    private float[] buffer;
    

    public FloatRingBuffer(int capacity, boolean growable)
    {
        buffer = new float[AudioUtils.roundUpToFrame(capacity, 4)];
        this.growable = growable;
    }


    public final synchronized int readInto(float[] dest, int offset, int numSamplesToRead)
    {
        int overflow = 0;

        // Capped at what is unread, so reading an empty buffer copies nothing and returns 0.
        if (numSamplesToRead > available)
        {
            numSamplesToRead = available;
        }

        // Example: length 20, readIndex 16, 9 available and 6 requested give overflow 2. Floats 16
        // to 19 and then 0 to 1 are copied, readIndex becomes 2, and 6 is returned.
        if (readIndex + numSamplesToRead > buffer.length)
        {
            overflow = readIndex+numSamplesToRead - buffer.length;
            numSamplesToRead -= overflow;
        }

        if (numSamplesToRead > 0)
        {
            AudioUtils.copyFloats(buffer, readIndex, dest, offset, numSamplesToRead);
        }

        readIndex += numSamplesToRead;
        synchronized (dataLock) { available -= numSamplesToRead; }

        if (overflow > 0)
        {
            AudioUtils.copyFloats(buffer, 0, dest, offset + numSamplesToRead, overflow);
            readIndex = overflow;
            synchronized (dataLock) { available -= overflow; }
        }

        synchronized (spaceLock)
        {
            spaceLock.notifyAll();
        }

        return numSamplesToRead + overflow;
    }


    private synchronized void grow(int numExtraFloats)
    {
        int currentBufferSize = buffer.length;
        // Grows to 1.5 times the length, or to available plus the incoming count if that is
        // larger; for example, 20 with 18 available and 12 extra gives 30.
        int newBufferSize = (int)(currentBufferSize * 1.5f);

        if (newBufferSize < (available + numExtraFloats))
        {
            newBufferSize = available + numExtraFloats;
        }

        newBufferSize = AudioUtils.roundUpToFrame(newBufferSize, 4);

        Logger.logInfo("growing float array from "+buffer.length+" to "+newBufferSize);
        float[] temp = new float[newBufferSize];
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

        /* floats from currentReadPos up to the copy end */
        while (i < copyEndIndex)
        {
            // Unread floats keep their indices in the new array, so readIndex needs no change.
            temp[i] = buffer[i];
            ++i;
        }

        /* We have a buffer wrapping condition, currentWritePos <= currentReadPos
         * copy things from the start of the array up to currentWritePos
         */
        if ((available > 0) && (writeIndex <= readIndex))
        {
            Logger.logInfo("handling wrapping float copy case.. currentWritePos = "+writeIndex+", currentReadPos = "+readIndex);

            i = 0;

            // The wrapped front part goes right after the old end, so the unread run becomes
            // contiguous. For example, with old length 20, readIndex 16 and writeIndex 4, indices
            // 16 to 19 are copied in place and 0 to 3 go to 20 to 23, leaving writeIndex at 24.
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

            Logger.logInfo("wrapping float copy case: new currentWritePos = "+writeIndex);
        }

        buffer = temp;
    }


    /**
     * Polls every 10 ms until numSamplesToWrite fits beside the unread floats; a growable buffer
     * grows first. Otherwise numSamplesToWrite must not exceed buffer.length, or the wait never ends.
     */
    public final void write(float[] data, int offset, int numSamplesToWrite)
    {
        if (growable)
        {
            // Growth happens only when available plus numSamplesToWrite would exceed the array
            // length.
            if (available > (buffer.length - numSamplesToWrite))
            {
                Logger.logInfo("resize numPendingFloats=%s, buffer.length = %s, numFloatsToWrite = %s",
                        available, buffer.length, numSamplesToWrite);

                grow(numSamplesToWrite);
            }
        }

        // The 10 ms timeout checks space again even without a notify from readInto.
        while (available > (buffer.length - numSamplesToWrite))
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
        int copyEndIndex = numSamplesToWrite;

        // Example: length 20, writeIndex 18 and 5 floats put 2 at indices 18 and 19 and 3 at 0 to
        // 2, and writeIndex ends at 3.
        if (writeIndex + numSamplesToWrite > buffer.length)
        {
            overflow = (writeIndex + numSamplesToWrite) - buffer.length;
            copyEndIndex = numSamplesToWrite-overflow;
        }

        //copy the part that fits before the end of the buffer
        for (d = 0, s = d + offset; d < copyEndIndex; d++, s++)
        {
            buffer[writeIndex+d] = data[s];
        }

        writeIndex += copyEndIndex;
        synchronized (dataLock) { available += copyEndIndex; }

        if (overflow > 0)
        {
            for (d = 0, s = d + offset + copyEndIndex; d < overflow; d++, s++)
            {
                buffer[d] = data[s];
            }

            writeIndex = overflow;
            synchronized (dataLock) { available += overflow; }
        }

        // Checked after available already includes this write, so the peak counts it.
        if (available > highWater)
        {
            highWater = available;
        }

        synchronized (dataLock)
        {
            dataLock.notifyAll();
        }
    }


}
