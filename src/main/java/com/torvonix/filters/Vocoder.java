package com.torvonix.filters;

/**
 * Gives the carrier the voice's spectral envelope: each band's voice magnitude, averaged over
 * bandWidth bins, scales the carrier's unit-magnitude bins. Without a carrier it does nothing.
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
		int bins = spectrum.length / 2;
		spectrum[0] = 0;
		spectrum[1] = 0;
		for (int band = 1; band < bins; band += bandWidth) {
			int end = Math.min(band + bandWidth, bins);
			float envelope = 0;
			for (int k = band; k < end; k++) envelope += (float) Math.hypot(spectrum[2 * k], spectrum[2 * k + 1]);
			envelope /= (end - band);
			for (int k = band; k < end; k++) {
				float re = bankSpectrum[2 * k], im = bankSpectrum[2 * k + 1];
				float magnitude = (float) Math.hypot(re, im);
				float gain = magnitude > 1e-6f ? envelope / magnitude : 0;
				spectrum[2 * k] = re * gain;
				spectrum[2 * k + 1] = im * gain;
			}
		}
	}

	@Override
	public void cleanup() {
	}
}
