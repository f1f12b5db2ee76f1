/*
 * Records through MainActivity against a fake microphone, then checks the saved WAV, the
 * missing-microphone error and the unmounted-card alert. start prepares a mounted card with free
 * space, points every AudioRecord at toneMic and launches the app. toneMic gives each record one
 * source, kept in MICS, which makes a 440 Hz sine at that record's own rate and channel count and
 * sleeps as long as the data would last. The first test compares the file's header sizes, and then
 * each sample, with the sine averaged over four frames and scaled by the volume bar.
 */
package com.torvonix.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.media.AudioRecord;
import android.os.Environment;

import com.torvonix.voice_changer_chipmunk.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class RecordTest {
    static final double HZ = 440;
    static final int AMPLITUDE = 2000;
    /**
     * Sources are kept per AudioRecord, so a record asked for its source again continues the same
     * tone phase instead of starting over.
     */
    static final Map<AudioRecord, ShadowAudioRecord.AudioRecordSource> MICS = new HashMap<>();

    /** A microphone hearing a 440 Hz tone, heard in real time at the rate it was opened with. */
    static synchronized ShadowAudioRecord.AudioRecordSource toneMic(AudioRecord record) {
        return MICS.computeIfAbsent(record, r -> new ShadowAudioRecord.AudioRecordSource() {
            long frame;

            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                int rate = record.getSampleRate();
                int channels = record.getChannelCount();
                for (int i = 0; i < size / 2; i++) {
                    // frame counts whole frames, so all channels of a frame get the same value,
                    // and it advances after the last channel of each frame.
                    short s = (short) Math.round(AMPLITUDE * Math.sin(2 * Math.PI * HZ * frame / rate));
                    data[offset + 2 * i] = (byte) s;
                    data[offset + 2 * i + 1] = (byte) (s >> 8);
                    if (i % channels == channels - 1) frame++;
                }
                try {
                    // The sleep lasts size / (2 * channels * rate) seconds, so reads keep real
                    // time: 17640 bytes of 44100 Hz stereo take 100 ms.
                    Thread.sleep(size * 1000L / (2L * channels * rate));
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                return size;
            }
        });
    }

    /** A device without a microphone: it has no input buffer size for any format. */
    @Implements(AudioRecord.class)
    public static class ShadowNoMicrophone {
        @Implementation
        protected static int native_get_min_buff_size(int rate, int channels, int format) {
            // Returning AudioRecord.ERROR as the minimum buffer size makes every rate and channel
            // choice look unsupported.
            return AudioRecord.ERROR;
        }
    }

    /** Starts the app on a host with a mounted card holding 1953 MB free and the tone microphone. */
    static MainActivity start() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000000, 500000, 500000);
        ShadowAudioRecord.setSourceProvider(RecordTest::toneMic);
        return (MainActivity) Launcher.launch();
    }

    static int le32(byte[] bytes, int offset) {
        // Reads a little-endian 32-bit value; the top byte stays signed, so a value above 2^31 - 1
        // comes out negative.
        return (bytes[offset] & 0xff) | (bytes[offset + 1] & 0xff) << 8 | (bytes[offset + 2] & 0xff) << 16
                | bytes[offset + 3] << 24;
    }

    static String alertMessage() {
        AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(alert.isShowing());
        return shadowOf(alert).getMessage().toString();
    }

    @Test
    public void recordSavesTheMicrophoneToneScaledByTheVolumeBar() throws Exception {
        final MainActivity activity = start();
        activity.gainSeekBar.setProgress(3);
        activity.recordButton.performClick();
        // The time label reaching 0:01 means about a second has been recorded, and the recording
        // panel must still be up at that point.
        Wavs.waitFor(() -> activity.timeText.getText().toString().equals("0:01"));
        assertTrue(activity.recordingPanel.isShowing());
        // Ticking the panel's check box turns noise cleaning on before OK ends the take.
        activity.recordingPanel.getCheckBox().performClick();
        assertTrue(activity.cleanNoise);
        activity.recordingPanel.getOkButton().performClick();
        assertFalse(activity.recordingPanel.isShowing());

        final File take = new File(activity.currentRecordingPath);
        // The recorder ends after OK, with the read under way; then the take becomes current.
        Wavs.waitFor(() -> activity.hasRecording() && !new File(activity.appDir + activity.rawRecordingName).exists());
        Wavs.waitFor(() -> activity.timeText.getText().toString()
                .equals(String.format("0:%02d", (take.length() - 44) / 22050)));
        byte[] header = new byte[44];
        RandomAccessFile file = new RandomAccessFile(take, "r");
        file.readFully(header);
        file.close();
        // The RIFF size at offset 4 is the file length minus 8, and the data size at offset 40 is
        // the file length minus the 44-byte header.
        assertEquals(take.length() - 8, le32(header, 4));
        assertEquals(take.length() - 44, le32(header, 40));
        short[] samples = Wavs.readSamples(take.getPath());
        assertTrue(samples.length >= 11025);
        for (int k = 0; k < samples.length; k++) {
            // The mean of four 44100 Hz frames, standing for their middle; the volume bar's 3 scales it.
            double expected = 3 * AMPLITUDE * Math.sin(2 * Math.PI * HZ * (4 * k + 1.5) / 44100);
            // The tolerance is 30 against a peak of 3 * 2000 = 6000.
            assertEquals("sample " + k, expected, samples[k], 30);
        }
    }

    @Test
    @Config(shadows = ShadowNoMicrophone.class)
    public void recordWithoutAMicrophoneShowsTheRecordingError() throws Exception {
        final MainActivity activity = start();
        final Dialog licence = ShadowDialog.getLatestDialog();
        activity.recordButton.performClick();
        // The error arrives asynchronously, so the test waits for any dialog newer than the
        // licence.
        Wavs.waitFor(() -> ShadowDialog.getLatestDialog() != licence);
        assertEquals(activity.getString(R.string.recording_instance_error),
                alertMessage());
        assertFalse(activity.recordingPanel.isShowing());
        assertFalse(activity.hasRecording());
    }

    @Test
    public void recordWithTheCardUnmountedShowsItsAlertAndRecordsNothing() {
        MainActivity activity = start();
        // The card is unmounted only after launch, so the record button's own check is the one
        // that meets it.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        activity.recordButton.performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(activity.getString(R.string.sdcard_needs_to_be_mounted),
                alertMessage());
        assertNull(activity.recorder);
        assertFalse(new File(activity.appDir + activity.rawRecordingName).exists());
        assertFalse(activity.hasRecording());
    }
}
