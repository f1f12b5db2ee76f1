package com.torvonix.filters;

import java.util.Random;

/**
 * Keeps each bin's magnitude and gives it a random phase, which turns voiced sound into breath.
 */
public final class Whisper implements SpectralFilter {
	private final Random random = new Random(1);

	@Override
	public void prepare(int blockSize) {
	}

	@Override
	public void process(float[] spectrum, float[] bankSpectrum, int sampleRate) {
		for (int k = 1; k < spectrum.length / 2; k++) {
			double magnitude = Math.hypot(spectrum[2 * k], spectrum[2 * k + 1]);
			double phase = random.nextDouble() * 2 * Math.PI;
			spectrum[2 * k] = (float) (magnitude * Math.cos(phase));
			spectrum[2 * k + 1] = (float) (magnitude * Math.sin(phase));
		}
	}

	@Override
	public void cleanup() {
	}
}
