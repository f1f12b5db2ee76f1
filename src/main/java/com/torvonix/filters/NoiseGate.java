/*
 * Gates whole blocks: process finds the block's largest absolute sample and zeroes the entire
 * block when that peak is below threshold, so one loud sample keeps the whole block.
 */
package com.torvonix.filters;

/**
 * Cleans noise: silences every block whose peak stays below the threshold.
 */
public final class NoiseGate implements SampleFilter {
	private final float threshold;

	public NoiseGate(float threshold) {
		this.threshold = threshold;
	}

	@Override
	public void prepare(int blockSize) {
	}

	@Override
	public void process(float[] samples, int offset, int count) {
		float peak = 0;
		for (int i = offset; i < offset + count; i++) peak = Math.max(peak, Math.abs(samples[i]));
		if (peak < threshold) {
			for (int i = offset; i < offset + count; i++) samples[i] = 0;
		}
	}

	@Override
	public void cleanup() {
	}
}
