package com.torvonix;

import java.io.IOException;

/**
 * Byte sink for audio that also reports active, cancelled and progress state.
 */
public interface AudioOutput {
	boolean isActive();
	boolean isCancelled();
	
	void write(byte[] data, int dataOffset, int dataLength) throws IOException;
	void close() throws IOException;
	void flush() throws IOException;

	
	void setProgress(int position);
}
