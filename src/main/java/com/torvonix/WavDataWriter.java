/*
 * AudioOutput over a DataOutputStream, which supplies write, flush and close; it always asks for a
 * WAV header, never reports a limit, and ignores progress.
 */
package com.torvonix;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;

public final class WavDataWriter extends DataOutputStream implements
		AudioOutput {

	public WavDataWriter(BufferedOutputStream out) {
		super(out);
	}

	@Override
	public final boolean needsWavHeader() {
		return true;
	}
	
	@Override
	public final boolean isLimitReached() {
		return false;
	}

	@Override
	public final void setProgress(int progress) {
	}

}
