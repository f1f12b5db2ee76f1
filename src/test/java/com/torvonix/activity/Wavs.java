/*
 * Test helpers that write mono 16-bit 11025 Hz WAV files, read their samples back as shorts, and
 * wait on conditions while running the Robolectric main looper.
 */
package com.torvonix.activity;

import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.concurrent.Callable;

/** Test helpers: known-tone WAV files, reading WAV samples, and waiting on the app's threads. */
public final class Wavs {
    /** Writes a mono 11025 Hz 16-bit WAV of a sine tone. */
    public static void writeTone(String path, double frequency, double seconds, int amplitude) throws IOException {
        // Truncates toward zero: for example, 3 s gives 33075 samples.
        int n = (int) (seconds * 11025);
        short[] samples = new short[n];
        for (int i = 0; i < n; i++) samples[i] = (short) (amplitude * Math.sin(2 * Math.PI * frequency * i / 11025));
        writeWav(path, samples);
    }

    public static void writeWav(String path, short[] samples) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write("RIFF".getBytes());
        // RIFF size is the file length minus 8: 44 header bytes - 8 = 36, plus the data bytes.
        le(out, 36 + samples.length * 2, 4);
        out.write("WAVEfmt ".getBytes());
        // fmt chunk: size 16, PCM (1), mono (1), 11025 Hz, byte rate 11025 * 2 = 22050, block
        // align 2, 16 bits.
        le(out, 16, 4); le(out, 1, 2); le(out, 1, 2); le(out, 11025, 4); le(out, 22050, 4); le(out, 2, 2); le(out, 16, 2);
        out.write("data".getBytes());
        le(out, samples.length * 2, 4);
        for (short s : samples) le(out, s, 2);
        FileOutputStream file = new FileOutputStream(path);
        file.write(out.toByteArray());
        file.close();
    }

    private static void le(ByteArrayOutputStream out, int value, int bytes) {
        // Little-endian. ByteArrayOutputStream.write keeps only the low 8 bits, so negative values
        // are written correctly.
        for (int i = 0; i < bytes; i++) out.write(value >> (8 * i));
    }

    /** The samples of a 16-bit WAV with a 44-byte header. */
    public static short[] readSamples(String path) throws IOException {
        RandomAccessFile file = new RandomAccessFile(path, "r");
        byte[] bytes = new byte[(int) file.length()];
        file.readFully(bytes);
        file.close();
        // Assumes the data starts at byte 44. An odd trailing byte is dropped by the length / 2 in
        // pcm.
        return pcm(bytes, 44, bytes.length - 44);
    }

    public static short[] pcm(byte[] bytes, int offset, int length) {
        short[] samples = new short[length / 2];
        for (int i = 0; i < samples.length; i++) {
            // The low byte is masked and the high byte keeps its sign: for example, bytes 0xC0,
            // 0xE0 give 0xE0C0 = -8000.
            samples[i] = (short) ((bytes[offset + 2 * i] & 0xff) | (bytes[offset + 2 * i + 1] << 8));
        }
        return samples;
    }

    /** Runs the main looper until condition holds, for at most 20 s. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            // The deadline is only checked between polls, so a slow condition can run past 20 s.
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            // Lets work posted to the main looper run; without this, results handed back to the UI
            // thread would never arrive.
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        // Flushes work that was posted just as the condition turned true.
        ShadowLooper.idleMainLooper();
    }
}
