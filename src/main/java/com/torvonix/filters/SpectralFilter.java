package com.torvonix.filters;

/**
 * Works in place on one block's real FFT (packed as a[2k] = Re k, a[2k+1] = Im k, a[1] = Re n/2);
 * bankSpectrum is the carrier's spectrum for this block, or null without a filter bank.
 */
public interface SpectralFilter {
	void prepare(int blockSize);

	void process(float[] spectrum, float[] bankSpectrum, int sampleRate);

	void cleanup();
}
