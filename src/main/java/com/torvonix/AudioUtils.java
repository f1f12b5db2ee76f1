/*
 * Static helpers for 16-bit little-endian PCM audio: converting between bytes, shorts and floats,
 * duplicating or averaging channels, linear and cubic resampling, and measuring peak level.
 * writeWavHeader writes a 44-byte mono 11025 Hz header with placeholder sizes into an AudioOutput.
 * Once the data is in a file, fixWavHeader rewrites the two size fields from the file length. The
 * static fields intBuffer, byteBuffer, hermiteD, hermiteE and scale are shared, so concurrent
 * callers use the same fields. The conversion and resampling methods return how many bytes or
 * samples they wrote.
 */
package com.torvonix;

import android.os.Environment;
import android.os.StatFs;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;

public final class AudioUtils {

	/**
	 * Set only through setScale, which also keeps scaledThreshold at 160 times this value; scale
	 * 0.5 gives 80.
	 */
	private static float scale;
	private static float scaledThreshold;
	
	/**
	 * Scratch values for hermiteInterpolate, holding three times samples2 and three times
	 * samples1; each call overwrites them.
	 */
	private static float hermiteD = 0F;
	private static float hermiteE = 0F;

	private static String spaceToken = "__space__";
	
	/**
	 * fixWavHeader uses intBuffer and writeWavHeader uses byteBuffer to hold the little-endian
	 * bytes of one header field at a time.
	 */
	private static int[] intBuffer = new int[4];
	private static byte[] byteBuffer = new byte[4];

	/**
	 * Copies one element at a time in increasing index order; an index out of range throws
	 * ArrayIndexOutOfBoundsException after the earlier elements are already copied.
	 */
	public static void copyBytes(byte[] src, int src_pos, byte[] dest, int dest_pos, int length) {
		for (int i = 0; i < length; i++) {
			dest[dest_pos] = src[src_pos];
			dest_pos++;
			src_pos++;
		}
	}
	
	public static void copyFloats(float[] src, int src_pos, float[] dest, int dest_pos, int length) {
		for (int i = 0; i < length; i++) {
			dest[dest_pos] = src[src_pos];
			dest_pos++;
			src_pos++;
		}
	}

	public static void copyFloatArray(float[] src, float[] dest, int length) {
		copyFloats(src, 0, dest, 0, length);
	}

	// rounds up to a multiple of 4; the frame size argument is not used
	public static int roundUpToFrame(int position, int frameSize) {
		// Adding 3 before the integer division rounds up: 5 gives 8, 8 stays 8, 0 stays 0.
		return 4 * ((3 + position) / 4);
	}

	/**
	 * Integer division truncates toward zero, so 15 with base 10 gives 10 and -15 gives -10; base
	 * 0 throws ArithmeticException.
	 */
	public static int alignDown(int value, int base) {
		return base * (value / base);
	}

	public static void setScale(float scale) {
		AudioUtils.scale = scale;
		AudioUtils.scaledThreshold = scale * 160f;
	}
	
	public static float getScale() {
		return scale;
	}

	/**
	 * Returns the largest sample magnitude divided by 32768. The loop runs once for every skip
	 * samples of the length/2 available, with skip = samples/step and at least 1, while offset
	 * moves one sample per pass; so it reads the first ceil(samples/skip) consecutive samples.
	 * Length 16 and step 4 give 8 samples, skip 2, and 4 samples read. A sample of -32768 gives
	 * 1.0; step <= 0 or length < 2 gives 0.
	 */
	public static float peakLevel(byte[] buffer, int offset, int length, int step) {
		if(step <= 0) return 0f;
		float max = 0;
		int sample = 0;
		int i = 0; 
		
		int samples = length / 2;
		int skip = samples / step;
		if(skip <= 0) skip = 1;  // generate at least one sample
	
    	while (i < samples) {
    		int low = buffer[offset];
    		offset++;
    		if (low < 0) low += 256;
        	// Multiplying the signed high byte by 256 already yields a signed value in
        	// -32768..32767.
        	int high = buffer[offset] * 256;
    		sample = low + high;
    		if(sample > 32767) sample -= 65536;
    		
    		max = Math.max(Math.abs(sample), max);

            offset++;
    		i += skip;
    	}
		
		return max / 32768f;
	}

	// reads a little-endian 32-bit integer
	public static int readLittleEndianInt(byte[] data, int offset) {
		// Byte k is weighted by 256^k and the top product wraps in int arithmetic: bytes 2C 01 00
		// 00 give 300, and FF FF FF FF give -1.
		int multiplier = 1;
		int result = 0;
		for (int i = offset; i < offset + 4; i++) {
			if (data[i] >= 0) {
				result += data[i] * multiplier;
			} else {
				result += (data[i] + 256) * multiplier;
			}
			multiplier <<= 8;
		}
		return result;
	}

	// reads a little-endian unsigned 16-bit integer
	public static int readLittleEndianShort(byte[] data, int offset) {
		// The result is always 0..65535: bytes FF FF give 65535, not -1.
		int multiplier = 1;
		int result = 0;
		for (int i = offset; i < offset + 2; i++) {
			if (data[i] >= 0) {
				result += data[i] * multiplier;
			} else {
				result += (data[i] + 256) * multiplier;
			}
			multiplier <<= 8;
		}
		return result;
	}

	// converts float samples to 16-bit PCM, writing each sample to both stereo channels
	public static int floatToPcm16Stereo(float[] samples, int count, byte[] output) {
		// Output needs 4 * count bytes. Values are scaled by 32768 and clamped, so 1.0 becomes
		// 32767, 0.5 gives bytes 00 40, and -1.0 gives 00 80 after adding 65536.
		int pos = 0;
		for (int i = 0; i < count; i++) {
			int sample = Math.round(samples[i] * 32768.0F);
			if (sample < -32768) sample = -32768;
			if (sample > 32767) sample = 32767;
			if (sample < 0) sample += 65536;
			byte low = (byte) (sample & 0xff);
			byte high = (byte) ((sample & 0xff00) >> 8);
			output[pos++] = low;
			output[pos++] = high;
			output[pos++] = low;
			output[pos++] = high;
		}
		return pos;
	}

	// duplicates 16-bit mono samples into interleaved stereo
	public static int duplicateToStereo(byte[] src, int offset, int length, byte[] dest) {
		// Each two-byte sample becomes a four-byte frame, so dest needs 2 * length bytes, and the
		// result is 2 * length for even length.
		int pos = 0;
		for (int i = 0; i < length; i += 2) {
			dest[pos + 2] = dest[pos] = src[offset];
			byte high = src[offset + 1];
			dest[pos + 1] = high;
			dest[pos + 3] = high;
			offset += 2;
			pos += 4;
		}
		return pos;
	}

	// converts 16-bit PCM (read from the start of src) to floats in [-1, 1)
	public static int pcm16ToFloat(byte[] src, int length, float[] dest, int destOffset) {
		// Returns length / 2, so an odd last byte is ignored; bytes FF FF give -1/32768 and 00 80
		// give -1.0.
		int pos = 0;
		int count = 0;
		for (int i = 0; i < length / 2; i++) {
			int low = src[pos++];
			if (low < 0) low += 256;
			int high = src[pos++];
			if (high < 0) high += 256;
			int sample = low + (high << 8);
			if (sample > 32767) sample -= 65536;
			dest[destOffset + i] = sample / 32768.0F;
			count++;
		}
		return count;
	}

	/**
	 * Stores the lowest byteCount bytes, least significant first, as values 0..255: 300 with four
	 * bytes gives [44, 1, 0, 0]. The shift is arithmetic, so a negative integer fills the higher
	 * entries with 255.
	 */
	public static void intToIntArray(int integer, int byteCount, int[] output) {
		for (int i = 0; i < byteCount; i++) {
			output[i] = integer & 0xFF;
			integer >>= 8;
		}
		
	}
	
	/**
	 * Same byte order as intToIntArray, but into bytes; writeWavHeader uses it for every numeric
	 * field.
	 */
	private static void intToBytes(int integer, int byteCount, byte[] output) {
		for(int i = 0; i < byteCount; i++) {
			output[i] = (byte) (integer & 0xFF);
			integer >>= 8;
		}
	}

	// converts float samples to mono 16-bit PCM
	public static int floatToPcm16(float[] samples, int count, byte[] output) {
		int pos = 0;
		for (int i = 0; i < count; i++) {
			// Uses the same scaling and clamping as floatToPcm16Stereo; output needs 2 * count
			// bytes.
			int sample = Math.round(samples[i] * 32768.0F);
			if (sample < -32768) sample = -32768;
			if (sample > 32767) sample = 32767;
			if (sample < 0) sample += 65536;
			byte high = (byte) ((sample & 0xff00) >> 8);
			output[pos++] = (byte) (sample & 0xff);
			output[pos++] = high;
		}
		return pos;
	}

	// converts float samples to 16-bit PCM, writing each sample to four channels
	public static int floatToPcm16Quad(float[] samples, int count, byte[] output) {
		// Output needs 8 * count bytes; samples are scaled and clamped as in floatToPcm16Stereo.
		int pos = 0;
		for (int i = 0; i < count; i++) {
			int sample = Math.round(samples[i] * 32768.0F);
			if (sample < -32768) sample = -32768;
			if (sample > 32767) sample = 32767;
			if (sample < 0) sample += 65536;
			byte low = (byte) (sample & 0xff);
			byte high = (byte) ((sample & 0xff00) >> 8);
			output[pos++] = low;
			output[pos++] = high;
			output[pos++] = low;
			output[pos++] = high;
			output[pos++] = low;
			output[pos++] = high;
			output[pos++] = low;
			output[pos++] = high;
		}
		return pos;
	}

	// builds a signed 16-bit sample from little-endian bytes
	public static short toShort(byte low, byte high) {
		// Reads both bytes as unsigned, then moves 32768..65535 down by 65536: low 00 with high 80
		// gives -32768, FF FF gives -1.
		int lowValue = low;
		if (lowValue < 0) lowValue += 256;
		int value;
		if (high >= 0) {
			value = (high << 8) + lowValue;
		} else {
			value = ((high + 256) << 8) + lowValue;
		}
		return (short) (value > 32767 ? value - 65536 : value);
	}

	// converts 16-bit PCM (read from the start of src) to shorts
	public static int pcm16ToShortArray(byte[] src, int length, short[] dest, int destOffset) {
		// Decodes as pcm16ToFloat does, from src[0] onward, but without the scaling.
		int pos = 0;
		int count = 0;
		for (int i = 0; i < length / 2; i++) {
			int low = src[pos++];
			if (low < 0) low += 256;
			int high = src[pos++];
			if (high < 0) high += 256;
			int sample = low + (high << 8);
			if (sample > 32767) sample -= 65536;
			dest[destOffset + i] = (short) sample;
			count++;
		}
		return count;
	}

	// averages interleaved 16-bit channels into one mono channel
	public static int decimateAverage(byte[] src, byte[] dest, int length, int channels) {
		// Each frame of channels samples (channels * 2 bytes) becomes one sample, and the sum's
		// division truncates toward zero, so 1000 and -3 average to 498. The result is length /
		// channels bytes for whole frames; channels must be positive, since 0 divides by zero.
		int srcBytes = 0;
		int destPos = 0;
		int srcPos = 0;
		while (srcBytes < length) {
			int sum = 0;
			for (int c = 0; c < channels; c++) {
				sum += toShort(src[srcPos], src[srcPos + 1]);
				srcPos += 2;
			}
			short average = (short) (sum / channels);
			dest[destPos] = (byte) (average & 0xff);
			dest[destPos + 1] = (byte) ((average & 0xff00) >> 8);
			srcBytes = channels * 2 + srcBytes;
			destPos += 2;
		}
		return destPos;
	}
	
	public static void writeIntsToFile(RandomAccessFile raf, int count, int[] ints) throws IOException {
		// Writes ints[0] to ints[3] whatever count is; RandomAccessFile.write(int) keeps only the
		// low 8 bits of each.
		for (int i = 0; i < 4; i++) {
			raf.write(ints[i]);
		}
	}
	
	public static void writeIntsToStream(OutputStream out, int count, int[] ints)  throws IOException {
		// Writes the first count entries, each as one byte from its low 8 bits.
		for (int i = 0; i < count; i++) {
			out.write(ints[i]);
		}
	}
	
	public static String stripExtension(String str) {
		// "voice.wav" gives "voice". The last dot anywhere in the string counts, so a dot in a
		// directory name also cuts there.
		int posDot = str.lastIndexOf(".");
		if(posDot != -1) {
			return str.substring(0, posDot);
		}
		else return str;
	}
	
	public static File newFile(String fileName) {
		return new File(fileName);
	}
	
	public static boolean isWavFile(String fileName) {
		// Case-sensitive: "a.WAV" does not match.
		return fileName.endsWith(".wav");
	}
	
	public static String toOggPath(String oggFilePath) {
		// "rec" becomes "/rec.ogg"; a path that already starts with "/" and ends in ".ogg" is
		// returned unchanged.
		if(!oggFilePath.startsWith("/")) {
			oggFilePath = "/" + oggFilePath;
		}
		if(!oggFilePath.endsWith(".ogg")) oggFilePath += ".ogg";
		
		return oggFilePath;
	}

	// clears dest[i..j); the value argument is not used
	public static void zeroFill(float[] dest, int i, int j, float zero) {
		while (i < j) {
			dest[i] = 0F;
			i++;
		}
	}

	public static int channelConfig(int numPlaybackChannels) {
		// Two channels give 3, and any other count, including 0, gives 2; PlaybackThread passes
		// the result to AudioTrack as its channel configuration.
		if (numPlaybackChannels == 2) {
			return 3;
		} else {
			return 2;
		}
	}

	@SuppressWarnings("deprecation")
	public static long getAvailableStorageMb() {
		StatFs stats = new StatFs(Environment.getExternalStorageDirectory().getPath());
		// The long casts keep the product from overflowing int: 4096-byte blocks times 262144 free
		// blocks is 1 GiB, returned as 1024, with partial megabytes truncated.
		long availableSize = (long)stats.getBlockSize() *(long)stats.getAvailableBlocks();
		return (availableSize / 1048576L);
	}
	
	/**
	 * Cubic interpolation between samples1 and samples2, with samples0 and samples3 as the outer
	 * neighbours: weight 0 returns samples1 and weight 1 reduces to samples2.
	 */
	public static float hermiteInterpolate(float weight, float samples0, float samples1, float samples2, float samples3) {
		hermiteD = samples2 + samples2 + samples2;
		hermiteE = samples1 + samples1 + samples1;

		return 0.5F * weight * (samples2 - samples0 + (hermiteD + samples2 + samples0 + samples0 - (hermiteE + samples1 + samples1) - samples3 + (hermiteE - hermiteD - samples0 + samples3) * weight) * weight) + samples1;
	}

	public static void fixWavHeader(File file) throws IOException {
	    
	    RandomAccessFile randomAccessFile = new RandomAccessFile(file, "rw");
	    
	    // Assumes the 44-byte header from writeWavHeader comes first: a 22094-byte file gives
	    // pcmLength 22050, so 22086 is written at offset 4 and 22050 at offset 40, both
	    // little-endian.
	    int pcmLength = (int) randomAccessFile.length() - 44;
	    
		//writing the chunk size and the PCM data size

	    //4 bytes chunk size - offset 4
	    randomAccessFile.seek(4);
	    intToIntArray(pcmLength + 36, 4, intBuffer);
	    writeIntsToFile(randomAccessFile, 4, intBuffer);

	    //4 bytes pcm size - offset 40
	    randomAccessFile.seek(40);
	    intToIntArray(pcmLength, 4, intBuffer);
		writeIntsToFile(randomAccessFile, 4, intBuffer);
		
		randomAccessFile.close();
	}
	
	// always writes a mono, 11025 Hz, 16-bit header; the format arguments are not used
	public static void writeWavHeader(
			AudioOutput outputStream,
			int channels, 
			int sampleRate, 
			int bitsPerSample) throws IOException {

	    // expected sizes: int32 = 4 bytes, int16 = 2 bytes
	    // ChunkID: "RIFF"
	    // ChunkSize (file size - 8): 4 bytes, will be overwritten later
	    // Format: "WAVE"
	    // Subchunk1ID: "fmt "
	    // Subchunk1Size: (16 for PCM): 4 bytes
	    // AudioFormat: 2 bytes
	    // NumChannels: 2 bytes
	    // SampleRate: 4 bytes
	    // ByteRate: SampleRate * NumChannels * BitsPerSample/8 => 4 bytes
	    // BlockAlign: NumChannels * BitsPerSample/8 => 2 bytes
	    // BitsPerSample: 2 bytes
	    // Subchunk2ID: "data"
	    // Subchunk2Size: NumSamples * NumChannels * BitsPerSample/8 - size of the next chunk - int32 will be overwritten later

		// writing ChunkID
		outputStream.write("RIFF".getBytes(), 0, 4);							//0
		// write dummy 4 bytes for file length
		intToBytes(36, 4, byteBuffer);
		// 36 is the RIFF size of a file with no data (44 - 8); fixWavHeader later rewrites it from
		// the real length.
		outputStream.write(byteBuffer, 0, 4);									//4

		// writing Format
		outputStream.write("WAVE".getBytes(), 0, 4);							//8

		// writing Subchunk1ID
		outputStream.write("fmt ".getBytes(), 0, 4);							//12

		// writing Subchunk1Size
		intToBytes(16, 4, byteBuffer);
		outputStream.write(byteBuffer, 0, 4);									//16

		// writing AudioFormat
		intToBytes(1, 2, byteBuffer);
		outputStream.write(byteBuffer, 0, 2);									//20
		
		// writing NumChannels
		intToBytes(1, 2, byteBuffer);
		outputStream.write(byteBuffer, 0, 2);									//22

		// writing SampleRate
		intToBytes(11025, 4, byteBuffer);
		outputStream.write(byteBuffer, 0, 4);									//24

		// writing ByteRate
		intToBytes(22050, 4, byteBuffer);
		// 22050 = 11025 Hz × 1 channel × 2 bytes per sample, matching the fixed fields around it.
		outputStream.write(byteBuffer, 0, 4);									//28

		// writing BlockAlign
		intToBytes(2, 2, byteBuffer);
		outputStream.write(byteBuffer, 0, 2);									//32

		// writing BitsPerSample
		intToBytes(16, 2, byteBuffer);
		outputStream.write(byteBuffer, 0, 2);									//34

		// writing Subchunk2ID
		outputStream.write("data".getBytes(), 0, 4);							//36

		// writing Subchunk2Size (dummy, will be overwritten later)
		intToBytes(0, 4, byteBuffer);
		outputStream.write(byteBuffer, 0, 4);									//40
	}

	public static byte[] ensureCapacity(byte[] buf, int minCapacity) {
		// Returns buf when it already holds minCapacity bytes. Otherwise it returns a new
		// zero-filled array of exactly minCapacity and does not copy the old contents, so callers
		// must keep the returned array.
		if (buf == null || buf.length < minCapacity) {
			return new byte[minCapacity];
		}
		return buf;
	}
	
	public static int getSampleRate() {
		// This rate matches the one written into every WAV header; PlaybackThread stores it as its
		// sampleRate.
		return 11025;
	}
	
	/**
	 * Euclid's algorithm: gcd(22050, 11025) = 11025, and gcd(a, 0) = a.
	 */
	public static int gcd(int a, int b) {
		while(b != 0) {
			int tmp = a % b;
			a = b;
			b = tmp;
		}
		return a;
	}
	
	/**
	 * Linear interpolation over length 16-bit samples, so buffer holds 2 * length bytes. position
	 * counts in 1/factor of an input sample and grows by step per output sample, so the rate
	 * changes by factor/step; the result is output bytes. With length 3, factor 2 and step 1,
	 * positions 0..5 give six samples, 12 bytes. step must be positive for the loop to end; length
	 * 0 returns 0.
	 */
	public static int resampleShort(byte[] buffer, byte[] outBuffer, int length, int step, int factor) {
		int position = 0;
		int nextIndex = 0;
		int fraction = 0;
		int result = 0;
		short newSample = 0;
		while(true) {
			nextIndex = position / factor;
			fraction = position % factor;
			int index2 = nextIndex + 1;
			// The last input sample is paired with itself, so positions past it repeat its value.
			if(index2 >= length) index2 = length - 1;
			
			if(nextIndex >= length) return result * 2;

			int bytesPerSample = 2;
			int firstByte0 = buffer[nextIndex * bytesPerSample] & 0xff;
			int sample1 = firstByte0 + (buffer[nextIndex * bytesPerSample + 1] << 8);
			int firstByte1 = buffer[index2 * bytesPerSample] & 0xff;
 			int sample2 = firstByte1 + (buffer[index2 * bytesPerSample + 1] << 8);

			// Integer arithmetic truncates toward zero: samples 0 and 101 at fraction 1 of factor
			// 2 give 50.
			newSample = (short) (sample1 + (sample2-sample1)*fraction/factor);
			
			
			outBuffer[result * 2] = (byte) (newSample & 0xff);
			outBuffer[result * 2 + 1] = (byte) (newSample >> 8);  //16 bit
			
			position += step;
			result++;
		}
	}

	/**
	 * Steps as resampleShort does, but on floats; it writes output[offset + k] and returns the
	 * sample count. With factor 2 and step 1, each input sample is followed by the midpoint to the
	 * next.
	 */
	public static int resampleFloat(float[] input, float[] output, int length, int step, int factor, int offset) {
		int nextIndex;
		int fraction = 0;
		int result = 0;
		float newSample = 0F;
		
		int position = 0;
		while(true) {
			nextIndex = position / factor;
			fraction = position % factor;
			int index2 = nextIndex + 1;
			if(index2 >= length) index2 = length - 1;
			
			if(nextIndex >= length) return result;

			float sample1 = input[nextIndex];
 			float sample2 = input[index2];

			newSample = sample1 + (sample2-sample1)*fraction/factor;
			
			output[offset + result] = newSample;
			
			position += step;
			
			result++;
		}
	}
	
}
