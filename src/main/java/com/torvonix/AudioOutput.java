package com.torvonix;

import java.io.IOException;

/**
 * Byte sink for audio that also tells whether it needs a WAV header and whether its size limit
 * is reached, and takes a progress value.
 */
public interface AudioOutput {
	boolean needsWavHeader();
	boolean isLimitReached();
	
	void write(byte[] data, int dataOffset, int dataLength) throws IOException;
	void close() throws IOException;
	void flush() throws IOException;

	
	void setProgress(int position);
}
