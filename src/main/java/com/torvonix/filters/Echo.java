/*
 * Keeps a circular delay line of delaySamples outputs; each sample gets back decay times the
 * output from one full lap earlier, and the position carries over between blocks.
 */
package com.torvonix.filters;

/**
 * Adds a decaying echo: y[n] = x[n] + decay * y[n - delay].
 */
public final class Echo implements SampleFilter {
	private final float decay;
	private final float[] line;
	private int position;

	public Echo(int delaySamples, float decay) {
		this.decay = decay;
		this.line = new float[delaySamples];
	}

	@Override
	public void prepare(int blockSize) {
		java.util.Arrays.fill(line, 0);
		position = 0;
	}

	@Override
	public void process(float[] samples, int offset, int count) {
		for (int i = offset; i < offset + count; i++) {
			samples[i] += decay * line[position];
			// Storing the output rather than the input makes the echo repeat, shrinking by decay
			// on every lap.
			line[position] = samples[i];
			position = (position + 1) % line.length;
		}
	}

	@Override
	public void cleanup() {
	}
}
