package com.torvonix.filters;

/**
 * Gives the carrier the voice's spectral envelope: each band of bandWidth carrier bins is scaled so
 * that its mean magnitude is the voice's there, keeping the carrier's pitch. Without a carrier it
 * does nothing.
 */
public final class Vocoder implements SpectralFilter {
	private final int bandWidth;

	public Vocoder(int bandWidth) {
		this.bandWidth = bandWidth;
	}

	@Override
	public void prepare(int blockSize) {
	}

	@Override
	public void process(float[] spectrum, float[] bankSpectrum, int sampleRate) {
		if (bankSpectrum == null) return;
		int bins = bankSpectrum.length / 2;
		spectrum[0] = 0;
		spectrum[1] = 0;
		for (int band = 1; band < bins; band += bandWidth) {
			int end = Math.min(band + bandWidth, bins);
			float envelope = 0, carrier = 0;
			for (int k = band; k < end; k++) {
				envelope += (float) Math.hypot(spectrum[2 * k], spectrum[2 * k + 1]);
				carrier += (float) Math.hypot(bankSpectrum[2 * k], bankSpectrum[2 * k + 1]);
			}
			float gain = carrier > 1e-6f ? envelope / carrier : 0;
			for (int k = band; k < end; k++) {
				spectrum[2 * k] = bankSpectrum[2 * k] * gain;
				spectrum[2 * k + 1] = bankSpectrum[2 * k + 1] * gain;
			}
		}
	}

	@Override
	public void cleanup() {
	}
}
