/*
 * Checks playback end to end and the audio parts beneath it. A listener installed before each test
 * copies every buffer written to any AudioTrack into played; it can also block the writing thread
 * once played reaches holdAt, releasing held and then waiting on resume, which lets a test freeze
 * the output mid-stream. The activity tests write a WAV as the recording, pick an effect on the
 * spinner, press play, wait for the player to clear and turn played back into 11025 Hz samples
 * with mono. Each effect is judged by simple signal measures: a DFT power scan for pitch, length
 * ratios, RMS and autocorrelation. The other tests call the ring buffers, playback thread, file
 * readers and two filters directly.
 */
package com.torvonix.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;

import com.torvonix.ByteRingBuffer;
import com.torvonix.CustomProgressDialog;
import com.torvonix.FilterPlayer;
import com.torvonix.FloatRingBuffer;
import com.torvonix.PlaybackThread;
import com.torvonix.ReverseReadFile;
import com.torvonix.billing.IabResult;
import com.torvonix.billing.Purchase;
import com.torvonix.filters.Echo;
import com.torvonix.filters.NoiseGate;
import com.torvonix.voice_changer_chipmunk.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Semaphore;

/**
 * played, holdAt and the semaphores are static and shared by every test in the class, so each test
 * resets played before the output it measures.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayTest {
    /** What the app writes to its AudioTrack: 22050 Hz, each 11025 Hz sample twice. */
    static final ByteArrayOutputStream played = new ByteArrayOutputStream();
    /** The track's writer stops once this many bytes are out, until resume is released. */
    static volatile int holdAt = Integer.MAX_VALUE;
    /**
     * held is released by the writer after it stops at holdAt, and resume is what the stopped
     * writer waits for; both start with no permits.
     */
    static final Semaphore held = new Semaphore(0);
    static final Semaphore resume = new Semaphore(0);

    /**
     * An effect's pass rule, given the Normal playback and the effect's playback, both as 11025 Hz
     * samples.
     */
    interface Check {
        boolean holds(short[] plain, short[] out);
    }

    @Before
    public void listen() {
        // The listener runs on whichever thread writes to the track. Appending and the size check
        // share played's lock with the test's resets and reads, and the wait happens outside that
        // lock so the test can still read played while the output is held.
        ShadowAudioTrack.addAudioDataListener((track, data, format) -> {
            synchronized (played) {
                played.write(data, 0, data.length);
                if (played.size() < holdAt) return;
            }
            // holdAt is reset before signalling so the hold happens only once, and later writes
            // pass straight through.
            holdAt = Integer.MAX_VALUE;
            held.release();
            resume.acquireUninterruptibly();
        });
    }

    @Test
    public void playsTheRecordingThroughEachEffect() throws Exception {
        MainActivity activity = (MainActivity) Launcher.launch();
        activity.playButton.performClick();
        // With no recording yet, pressing play only shows this message.
        assertEquals("Please record your voice first.", message(ShadowDialog.getLatestDialog()));

        // The recording: 1.5 s of a 200 Hz tone, then 0.5 s of silence.
        Wavs.writeTone(activity.currentRecordingPath, 200, 1.5, 12000);
        // The 1.5 s tone is padded with zeros to 22050 samples, which is 2 s at 11025 Hz; Echo and
        // Reverse are checked against that trailing silence.
        short[] recording = Arrays.copyOf(Wavs.readSamples(activity.currentRecordingPath), 22050);
        Wavs.writeWav(activity.currentRecordingPath, recording);
        // Recording the premium purchase and querying the inventory unlocks premium effects such
        // as Robot for the loop below.
        activity.billingHelper.addPurchase(new Purchase(MainActivity.PREMIUM_SKU));
        activity.billingHelper.queryInventoryAsync(activity.inventoryListener);

        short[] plain = play(activity, "Normal");
        // Normal must reproduce the recording sample for sample, and anything after it is ignored.
        assertArrayEquals(recording, Arrays.copyOf(plain, recording.length));
        // Pitches are measured, not assumed, between 0.1 and 0.9 s to stay clear of the tone's
        // edges; carrier.wav's pitch sets the lag at which Robot's output must repeat.
        int tone = dominant(seg(plain, 0.1, 0.9));
        int carrier = dominant(Wavs.readSamples("src/main/assets/carrier.wav"));
        Map<String, Check> effects = new LinkedHashMap<String, Check>();
        // Chipmunk and Deep move the roughly 200 Hz pitch by a factor of 1.5 either way, to about
        // 300 and 133 Hz; Fast and Slow scale the length by 0.6 and 1.6, each within near's 5%.
        effects.put("Chipmunk", (p, o) -> near(dominant(seg(o, 0.1, 0.9)), tone * 1.5));
        effects.put("Deep", (p, o) -> near(dominant(seg(o, 0.1, 0.9)), tone / 1.5));
        effects.put("Fast", (p, o) -> near(o.length, p.length * 0.6));
        effects.put("Slow", (p, o) -> near(o.length, p.length * 1.6));
        // Reverse must be the recording backwards, followed only by silence.
        effects.put("Reverse", (p, o) -> Arrays.equals(reversed(Arrays.copyOf(o, recording.length)), recording)
                && rms(Arrays.copyOfRange(o, recording.length, o.length)) == 0);
        // Between 1.52 and 1.72 s the plain playback is silent, so sound there in the Echo output
        // comes from the delay, and it must exceed 30% of the tone's RMS.
        effects.put("Echo", (p, o) -> rms(seg(o, 1.52, 1.72)) > 0.3 * rms(seg(p, 0.1, 0.9)) && rms(seg(p, 1.52, 1.72)) == 0);
        // The lag is the carrier's period in samples; a 100 Hz carrier would give round(110.25) =
        // 110. The output must repeat at that lag while the plain tone must not.
        effects.put("Robot", (p, o) -> periodicity(seg(o, 0.1, 0.9), Math.round(11025f / carrier)) > 0.8
                && periodicity(seg(p, 0.1, 0.9), Math.round(11025f / carrier)) < 0.5);
        // Whisper must lose the tone's periodicity, and Alien must put more than ten times as much
        // power 300 Hz above the tone as at the tone itself.
        effects.put("Whisper", (p, o) -> periodicity(seg(o, 0.1, 0.9), Math.round(11025f / tone)) < 0.3);
        effects.put("Alien", (p, o) -> power(seg(o, 0.1, 0.9), tone + 300) > 10 * power(seg(o, 0.1, 0.9), tone));
        for (Map.Entry<String, Check> effect : effects.entrySet()) {
            short[] out = play(activity, effect.getKey());
            assertTrue(effect.getKey(), effect.getValue().holds(plain, out));
        }

        // The panel's second button holds the output, and a second press lets the rest play.
        holdAt = 16384;
        select(activity, "Normal");
        synchronized (played) { played.reset(); }
        activity.playButton.performClick();
        // Polling tryAcquire waits until the writer has stopped; the panel's second button is then
        // pressed to pause, and resume is released so the writer can go on.
        Wavs.waitFor(held::tryAcquire);
        CustomProgressDialog panel = activity.getShowingDialog();
        assertSame(activity.playbackPanel, panel);
        panel.getCancelButton().performClick();
        resume.release();
        // While paused, no more bytes may arrive even after half a second and a looper idle; the
        // second press resumes, and the complete output must equal the earlier Normal playback.
        int size = played.size();
        Thread.sleep(500);
        ShadowLooper.idleMainLooper();
        assertEquals(size, played.size());
        panel.getCancelButton().performClick();
        Wavs.waitFor(() -> activity.player == null);
        assertArrayEquals(plain, mono());
        assertFalse(panel.isShowing());

        // Selecting the PREMIUM_SEPARATOR row and pressing play gives a message instead of
        // playback.
        select(activity, MainActivity.PREMIUM_SEPARATOR);
        activity.playButton.performClick();
        assertTrue(message(ShadowDialog.getLatestDialog()).contains("is not an effect"));
    }

    @Test
    public void aLockedPremiumEffectStartsARefusedPurchaseAndABoughtOneUnlocks() throws Exception {
        MainActivity activity = (MainActivity) Launcher.launch();
        Wavs.writeTone(activity.currentRecordingPath, 200, 1, 12000);
        // The licence dialog is the latest dialog at start, and it is still the latest at the end,
        // so the refused purchase opened no dialog.
        Dialog licence = ShadowDialog.getLatestDialog();
        select(activity, "Robot");
        activity.playButton.performClick();
        // With no premium purchase, play on Robot attempts a purchase; the log line, the missing
        // player and the unchanged cleanNoiseDisabled show it was refused.
        assertTrue(ShadowLog.getLogsForTag("ultra-voice-changer").stream()
                .anyMatch(log -> log.msg.equals("purchase was unsuccessful..")));
        assertNull(activity.player);
        assertFalse(activity.cleanNoiseDisabled);
        assertSame(licence, ShadowDialog.getLatestDialog());

        // The store's answer to a purchase the test made.
        Purchase purchase = new Purchase(MainActivity.PREMIUM_SKU);
        activity.billingHelper.addPurchase(purchase);
        // The purchase is added to the helper, and then the listener is called directly with
        // response 0, as the store answers a completed purchase.
        new PurchaseListener(activity).onPurchaseFinished(new IabResult(0, "Purchase successful."), purchase);
        assertEquals(activity.getString(R.string.premium_voices_were_unlocked), message(ShadowDialog.getLatestDialog()));
        activity.playButton.performClick();
        assertNotNull(activity.player);
        Wavs.waitFor(() -> activity.player == null);
    }

    @Test
    public void aClipShorterThanOneStretchWindowPlaysFast() throws Exception {
        MainActivity activity = (MainActivity) Launcher.launch();
        // 0.02 s at 11025 Hz is about 220 samples, less than one stretch window, and Fast must
        // play them unchanged.
        Wavs.writeTone(activity.currentRecordingPath, 200, 0.02, 12000);
        short[] clip = Wavs.readSamples(activity.currentRecordingPath);
        assertArrayEquals(clip, Arrays.copyOf(play(activity, "Fast"), clip.length));
    }

    @Test
    public void ringBuffersGrowAndFillFromTheCallersOffset() throws Exception {
        // Both buffers start at size 8 and are made with true. Since nothing reads while the 12
        // values are written, the writer finishes only if the buffers grow, and the join timeout
        // turns a block into a failure instead of a hang.
        ByteRingBuffer bytes = new ByteRingBuffer(8, true);
        FloatRingBuffer floats = new FloatRingBuffer(8, true);
        byte[] byteData = { 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12 };
        float[] floatData = { 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12 };
        Thread writer = new Thread(() -> {
            bytes.write(byteData, 0, 12);
            floats.write(floatData, 0, 12);
        });
        writer.start();
        writer.join(5000);
        assertFalse(writer.isAlive());
        byte[] byteOut = new byte[14];
        float[] floatOut = new float[14];
        // Reading into offset 2 leaves the first two slots at zero and fills the rest in order.
        assertEquals(12, bytes.readInto(byteOut, 2, 12));
        assertEquals(12, floats.readInto(floatOut, 2, 12));
        assertArrayEquals(new byte[] { 0, 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12 }, byteOut);
        assertArrayEquals(new float[] { 0, 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12 }, floatOut, 0);
    }

    @Test
    public void playerPartsTakeTheirArguments() throws Exception {
        synchronized (played) { played.reset(); }
        PlaybackThread track = new PlaybackThread(1);
        track.start();
        // writeSamples takes an offset and a length, so bytes 9, 9 are skipped; stopWhenDrained
        // lets the thread end once the rest has played.
        track.writeSamples(new byte[] { 9, 9, 1, 2, 3, 4 }, 2, 4);
        track.stopWhenDrained();
        track.join();
        assertArrayEquals(new byte[] { 1, 2, 3, 4 }, played.toByteArray());

        File wav = File.createTempFile("tone", ".wav");
        Wavs.writeTone(wav.getPath(), 200, 0.5, 12000);
        short[] tone = Wavs.readSamples(wav.getPath());
        synchronized (played) { played.reset(); }
        FilterPlayer forward = new FilterPlayer(wav.getPath(), 11025, false, 1);
        // Turning reverse on and then off must leave forward playback; run executes on the test
        // thread, so the output is complete when it returns.
        forward.setReverse(true);
        forward.setReverse(false);
        forward.run();
        assertArrayEquals(tone, Arrays.copyOf(mono(), tone.length));

        ReverseReadFile file = new ReverseReadFile(wav, "r");
        file.readHeader(new byte[44], 44);
        byte[] data = new byte[2 * tone.length + 100];
        // After the 44-byte header, read returns the whole data chunk at 2 bytes per sample even
        // when asked for 100 more, and then -1.
        assertEquals(2 * tone.length, file.read(data, 0, data.length));
        assertEquals(-1, file.read(data, 0, data.length));
        file.close();
    }

    @Test
    public void noiseGateSilencesOnlyQuietBlocks() {
        float[] quiet = { 0.01f, -0.015f, 0.005f };
        float[] loud = { 0.01f, -0.5f, 0.005f };
        // With threshold 0.02 the quiet block, whose largest magnitude is 0.015, is zeroed, while
        // the loud block, which reaches 0.5, is left as it is.
        NoiseGate gate = new NoiseGate(0.02f);
        gate.process(quiet, 0, 3);
        gate.process(loud, 0, 3);
        assertArrayEquals(new float[] { 0, 0, 0 }, quiet, 0);
        assertArrayEquals(new float[] { 0.01f, -0.5f, 0.005f }, loud, 0);
    }

    @Test
    public void echoAddsTheDelayedCopyAcrossBlocks() {
        // With delay 3 and gain 0.5, the 1 at index 0 returns at index 3 as 0.5, and that echo
        // returns at index 6, which is index 2 of the next block, as 0.25; so the delay line
        // carries across blocks and feeds back.
        Echo echo = new Echo(3, 0.5f);
        echo.prepare(4);
        float[] first = { 1, 0, 0, 0 };
        float[] second = { 0, 0, 0, 0 };
        echo.process(first, 0, 4);
        echo.process(second, 0, 4);
        assertArrayEquals(new float[] { 1, 0, 0, 0.5f }, first, 0);
        assertArrayEquals(new float[] { 0, 0, 0.25f, 0 }, second, 0);
    }

    static void select(MainActivity activity, String effect) {
        String[] effects = activity.getResources().getStringArray(R.array.voice_effects);
        // Effects are chosen by name from the voice_effects array, so the names used here must
        // match its entries exactly.
        activity.effectSpinner.setSelection(Arrays.asList(effects).indexOf(effect));
    }

    /** Plays the recording with an effect, as the user does, and returns what was played. */
    static short[] play(MainActivity activity, String effect) throws Exception {
        select(activity, effect);
        synchronized (played) { played.reset(); }
        activity.playButton.performClick();
        // The player field clears when playback ends, so once it is null, played holds the whole
        // output.
        Wavs.waitFor(() -> activity.player == null);
        return mono();
    }

    /** The played samples at 11025 Hz: every other one of the 22050 Hz output. */
    static short[] mono() {
        byte[] bytes;
        synchronized (played) { bytes = played.toByteArray(); }
        // Each 11025 Hz sample is written as two 16-bit copies, or 4 bytes, so the even entries of
        // pcm recover it: 8 bytes give 2 samples.
        short[] out = new short[bytes.length / 4];
        short[] pcm = Wavs.pcm(bytes, 0, bytes.length);
        for (int i = 0; i < out.length; i++) out[i] = pcm[2 * i];
        return out;
    }

    static String message(Dialog dialog) {
        return shadowOf((AlertDialog) dialog).getMessage().toString();
    }

    static short[] seg(short[] x, double from, double to) {
        // Times in seconds become indexes at 11025 Hz: 0.1 to 0.9 s is samples 1102 to 9922.
        return Arrays.copyOfRange(x, (int) (from * 11025), (int) (to * 11025));
    }

    static short[] reversed(short[] x) {
        short[] out = new short[x.length];
        for (int i = 0; i < x.length; i++) out[i] = x[x.length - 1 - i];
        return out;
    }

    static boolean near(double value, double expected) {
        // The tolerance is 5% of the expected value: 300 passes from 285 to 315, both ends
        // excluded.
        return Math.abs(value - expected) < 0.05 * expected;
    }

    static double rms(short[] x) {
        double sum = 0;
        // s * s is at most 32768 squared, which fits in an int, and the sum is kept as a double;
        // an empty array gives NaN.
        for (short s : x) sum += s * s;
        return Math.sqrt(sum / x.length);
    }

    /** The DFT's power at a frequency, in Hz. */
    static double power(short[] x, double frequency) {
        double re = 0, im = 0;
        for (int i = 0; i < x.length; i++) {
            // Correlating with a cosine and a sine at the frequency, sampled at 11025 Hz, gives
            // the real and imaginary parts of one DFT term; their squared magnitude is not scaled
            // by the length.
            re += x[i] * Math.cos(2 * Math.PI * frequency * i / 11025);
            im += x[i] * Math.sin(2 * Math.PI * frequency * i / 11025);
        }
        return re * re + im * im;
    }

    /** The frequency of most power, in whole Hz from 50 to 1000. */
    static int dominant(short[] x) {
        int best = 50;
        double bestPower = 0;
        // The scan goes 1 Hz at a time from 50 to 1000 Hz; a tie keeps the lower frequency, and an
        // all-zero input returns 50.
        for (int f = 50; f <= 1000; f++) {
            double p = power(x, f);
            if (p > bestPower) {
                best = f;
                bestPower = p;
            }
        }
        return best;
    }

    /** The normalized autocorrelation at a lag: 1 for a signal that repeats after it. */
    static double periodicity(short[] x, int lag) {
        double xy = 0, xx = 0, yy = 0;
        // A product is summed only where both samples exist, so the first lag samples count only
        // as the earlier partner; a silent segment gives 0 / 0, which is NaN.
        for (int i = lag; i < x.length; i++) {
            xy += x[i] * x[i - lag];
            xx += x[i] * x[i];
            yy += x[i - lag] * x[i - lag];
        }
        return xy / Math.sqrt(xx * yy);
    }
}
