package com.torvonix.filters;

/**
 * Works on blocks of time-domain samples in place.
 */
public interface SampleFilter {
	void prepare(int blockSize);

	void process(float[] samples, int offset, int count);

	void cleanup();
}
