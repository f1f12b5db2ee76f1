package com.torvonix.filters;

/**
 * Multiplies the voice by a sine carrier, moving every partial to f +- carrier: a metallic voice.
 */
public final class RingModulator implements SampleFilter {
	private final double step;
	private double phase;

	public RingModulator(float frequency, int sampleRate) {
		this.step = 2 * Math.PI * frequency / sampleRate;
	}

	@Override
	public void prepare(int blockSize) {
		phase = 0;
	}

	@Override
	public void process(float[] samples, int offset, int count) {
		for (int i = offset; i < offset + count; i++) {
			samples[i] *= (float) Math.sin(phase);
			phase += step;
		}
		phase %= 2 * Math.PI;
	}

	@Override
	public void cleanup() {
	}
}
