package com.torvonix.filters;

import java.util.Random;

/**
 * Turns voiced sound into breath: each band of BAND bins gets the band's mean magnitude with random
 * phases, so the spectral envelope stays while the pitch's harmonics go.
 */
public final class Whisper implements SpectralFilter {
	private static final int BAND = 8;
	private final Random random = new Random(1);
	private int bins;

	@Override
	public void prepare(int blockSize) {
		bins = blockSize / 2;
	}

	@Override
	public void process(float[] spectrum, float[] bankSpectrum, int sampleRate) {
		for (int band = 1; band < bins; band += BAND) {
			int end = Math.min(band + BAND, bins);
			double magnitude = 0;
			for (int k = band; k < end; k++) magnitude += Math.hypot(spectrum[2 * k], spectrum[2 * k + 1]);
			magnitude /= (end - band);
			for (int k = band; k < end; k++) {
				double phase = random.nextDouble() * 2 * Math.PI;
				spectrum[2 * k] = (float) (magnitude * Math.cos(phase));
				spectrum[2 * k + 1] = (float) (magnitude * Math.sin(phase));
			}
		}
	}

	@Override
	public void cleanup() {
	}
}
