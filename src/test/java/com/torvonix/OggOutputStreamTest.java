/*
 * Encodes three seconds of a 440 Hz tone through OggOutputStream, checks the file's first four
 * bytes, then decodes it with the external oggdec tool to compare lengths.
 */
package com.torvonix;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.RandomAccessFile;

@RunWith(RobolectricTestRunner.class)
public class OggOutputStreamTest {
    @Test
    public void encodesPcmThatOggdecDecodesToTheSameLength() throws Exception {
        File ogg = File.createTempFile("tone", ".ogg");
        File wav = new File(ogg.getPath() + ".wav");
        OggOutputStream out = new OggOutputStream(ogg.getPath());
        // 3 s at 11025 samples per second, two bytes each: 66150 bytes.
        byte[] pcm = new byte[3 * 11025 * 2];
        for (int i = 0; i < pcm.length / 2; i++) {
            short s = (short) (8000 * Math.sin(2 * Math.PI * 440 * i / 11025.0));
            // Low byte first, giving 16-bit little-endian PCM.
            pcm[2 * i] = (byte) s;
            pcm[2 * i + 1] = (byte) (s >> 8);
        }
        // Writing in 1000-byte chunks makes the stream join partial writes; the last chunk is 150
        // bytes.
        for (int i = 0; i < pcm.length; i += 1000) out.write(pcm, i, Math.min(1000, pcm.length - i));
        out.close();
        byte[] head = new byte[4];
        RandomAccessFile file = new RandomAccessFile(ogg, "r");
        file.readFully(head);
        file.close();
        assertEquals("OggS", new String(head, "US-ASCII"));
        Process oggdec = new ProcessBuilder("oggdec", "-Q", "-o", wav.getPath(), ogg.getPath()).inheritIO().start();
        assertEquals(0, oggdec.waitFor());
        // A 44-byte WAV header plus the same 66150 bytes shows no sample was lost or added.
        assertEquals(44 + pcm.length, wav.length());
    }
}
