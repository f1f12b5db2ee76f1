/*
 * Parses the 44-byte WAV header of a PCM stream, then precomputes 512-point FFT spectra from the
 * 16-bit samples that follow. The constructor reads the header and marks the stream just after it,
 * so that later reads can loop back to the first audio byte. It then fills the format fields and
 * runs precomputeSpectra, which closes the stream when done. The stream must support mark and
 * reset.
 */
package com.torvonix;

import java.io.IOException;
import java.io.InputStream;

import org.jtransforms.fft.FloatFFT_1D;

public final class CarrierWave
{
    protected int numChannels;
    protected int audioFormat;
    protected int sampleRate;
    protected int byteRate;
    protected int blockAlign;
    protected int bitsPerSample;
    protected int dataSize;
    protected int durationMillis = 0;
    protected int frameCount = 0;

    protected byte[] header = new byte[44];
    protected InputStream input;
    private byte[] pcmBuffer = new byte[8192];
    private boolean initialized = false;
    private int wraparoundCount = 0;
    float[][] spectra = null;

    public CarrierWave(InputStream inputStream) throws IOException
    {
        this.input = inputStream;

        input.read(header, 0, 44);

        // reset returns here, to the first audio byte, as long as fewer than 1,000,000 bytes have
        // been read since the mark.
        input.mark(1000000);

        if (!initialized)
        {
            numChannels   = AudioUtils.readLittleEndianShort(header, 22);
            audioFormat   = AudioUtils.readLittleEndianShort(header, 20);
            sampleRate    = AudioUtils.readLittleEndianInt(header, 24);
            byteRate      = AudioUtils.readLittleEndianInt(header, 28);
            blockAlign    = AudioUtils.readLittleEndianShort(header, 32);
            bitsPerSample = AudioUtils.readLittleEndianShort(header, 34);
            dataSize      = AudioUtils.readLittleEndianInt(header, 40);

            if (byteRate != 0)
            {
                // The long multiply keeps dataSize * 1000 from overflowing int. For example, 88200
                // data bytes at 44100 bytes per second give 2000 ms, and with blockAlign 4 they
                // give 22050 frames.
                durationMillis = (int) ((dataSize * 1000L) / byteRate);
                frameCount     = dataSize / blockAlign;
            }
            else
            {
                durationMillis = 0;
            }

            Logger.logInfo("CarrierWave duration="+durationMillis+" millis");
            Logger.logInfo("CarrierWave framecount="+frameCount);

            initialized = true;
        }

        precomputeSpectra(512, true);
    }

    private void precomputeSpectra(int fftSize, boolean isHanning)
    {
        FloatFFT_1D fft = new FloatFFT_1D(fftSize);

        // Counts two overlapping windows per fftSize samples, at two bytes per sample, capped at
        // 100; for example, 1048576 data bytes give 2048, which is cut to 100.
        int numFFTs = (dataSize / 2 / fftSize) * 2;

        if (numFFTs > 100) numFFTs = 100;

        Logger.logInfo("numFFTs = " + numFFTs);

        Logger.logInfo("roughly estimate space usage (bytes) = " + (numFFTs * fftSize * 4));

        float[] sample = new float[fftSize];
        int sampleOffset = 0;
        int numSamples = fftSize;
        spectra = new float[numFFTs][];

        for (int f = 0; f < numFFTs; ++f)
        {
            spectra[f] = new float[fftSize];
            // after the first window only the second half is read fresh, the first half overlaps
            int bytesPerFFT = numSamples * 2;
            try
            {
                // A short read means the data ran out, so the stream is reset to the mark and the
                // rest of the window is filled from the start of the audio.
                int numBytesRead = input.read(pcmBuffer, 0, bytesPerFFT);
                if (numBytesRead < bytesPerFFT)
                {
                    input.reset();
                    ++wraparoundCount;

                    // End of stream yields -1; treating it as 0 starts the refill at the front of
                    // pcmBuffer.
                    if (numBytesRead < 0) numBytesRead = 0;
                    int wrappedBytesRead = input.read(pcmBuffer, numBytesRead, bytesPerFFT - numBytesRead);
                    if ((numBytesRead + wrappedBytesRead) != bytesPerFFT)
                    {
                        Logger.logInfo("numBytesRead + wrappedBytesRead = " + (numBytesRead + wrappedBytesRead));
                        throw new IOException("wrapped byte read anomaly ! ");
                    }
                }

                AudioUtils.pcm16ToFloat(pcmBuffer, bytesPerFFT, sample, sampleOffset);
                // realForward transforms in place, so it works on a copy and sample keeps the
                // time-domain values that the next overlapping window needs.
                AudioUtils.copyFloatArray(sample, spectra[f], fftSize);
                fft.realForward(spectra[f], 0);
                // After the first window, each pass reads only 256 new samples: the back half of
                // sample moves to the front, and the new samples go in from index 256.
                sampleOffset = fftSize / 2;
                numSamples = fftSize / 2;
                for (int s = 0; s < numSamples; ++s) sample[s] = sample[s + numSamples];
            } catch (IOException e)
            {
                // When an IOException is caught, this window's array stays as allocated zeros and
                // the loop goes on with the same offsets.
                Logger.logError(e.getMessage());
            }
        }
        close();
    }


    public final void close()
    {
        try
        {
            if (input != null)
            {
                input.close();
                Logger.logInfo("carrierwave wraparound count = %d", wraparoundCount);
            }
        } catch (IOException e)
        {
            Logger.logError(e.getMessage());
        }
        // Clearing input makes a second close do nothing.
        input = null;
    }
}
