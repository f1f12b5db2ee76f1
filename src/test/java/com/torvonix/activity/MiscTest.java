/*
 * Drives MainActivity through Launcher.launch and checks behaviour around recording and playback:
 * the help button's dialog and the Help tab's expandable list, the preferences screen's format
 * choice reaching the next recorder, the volume bar surviving a pause and a relaunch, a ringing
 * call ending a recording, the exit and licence dialogs, and the ad banner across pause and
 * resume. Tests that record call feedMicrophone before launching to get a fake card and
 * microphone. Work that finishes on other threads is awaited by polling with Wavs.waitFor, while
 * main-thread work is flushed with ShadowLooper.idleMainLooper.
 */
package com.torvonix.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.ads.AdView;
import com.torvonix.voice_changer_chipmunk.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

/** The Help tab, brief help, preferences, volume, calls, ads, the licence dialog and exit. */
@RunWith(RobolectricTestRunner.class)
public class MiscTest {
    @Test
    public void helpTabTogglesAnItemAndBriefHelpShowsTheCredits() {
        MainActivity activity = (MainActivity) Launcher.launch();
        activity.helpButton.performClick();
        // The help button's dialog is the latest dialog shown, and its credits are checked by two
        // names the message must contain.
        String help = shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString();
        assertTrue(help.contains("libvorbis") && help.contains("JTransforms"));

        ActionBar bar = activity.getActionBar();
        // Tab index 2 is the Help tab; idling lets its list be laid out so that it has child rows
        // to read.
        bar.selectTab(bar.getTabAt(2));
        ShadowLooper.idleMainLooper();
        // multi_help holds title and contents in pairs, so n rows come from 2n entries: row 1's
        // title is entries[2] and its contents are entries[3].
        String[] entries = activity.getResources().getStringArray(R.array.multi_help);
        assertEquals(entries.length / 2, activity.helpListView.getCount());
        View row = activity.helpListView.getChildAt(1);
        assertEquals(entries[0], text(activity.helpListView.getChildAt(0), R.id.help_title));
        assertEquals(entries[2], text(row, R.id.help_title));
        assertEquals(View.GONE, row.findViewById(R.id.help_contents).getVisibility());
        // Clicking row 1 expands it; the row is fetched again after idling because the list may
        // rebind or replace its child views.
        activity.helpListView.performItemClick(row, 1, 1);
        ShadowLooper.idleMainLooper();
        row = activity.helpListView.getChildAt(1);
        assertEquals(View.VISIBLE, row.findViewById(R.id.help_contents).getVisibility());
        assertEquals(entries[3], text(row, R.id.help_contents));
        // A second click on the same row collapses it again.
        activity.helpListView.performItemClick(row, 1, 1);
        ShadowLooper.idleMainLooper();
        assertEquals(View.GONE, activity.helpListView.getChildAt(1).findViewById(R.id.help_contents).getVisibility());
    }

    @Test
    public void theSavedFormatIsTheOneTheNextRecordingAsksFor() throws Exception {
        // The fake microphone must be in place before launch; asked gains one rate and channel
        // entry for each recorder the app builds.
        List<String> asked = feedMicrophone();
        MainActivity activity = (MainActivity) Launcher.launch();
        Menu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        assertEquals("Preferences", menu.getItem(0).getTitle().toString());
        // Choosing item 0 starts the preferences activity; Robolectric only records the start, so
        // the test builds that activity itself from the captured intent.
        activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.getItem(0));
        Intent intent = shadowOf(activity).getNextStartedActivity();
        MyPreferencesActivity preferences = Robolectric.buildActivity(MyPreferencesActivity.class, intent).setup().get();
        Spinner spinner = preferences.formatSpinner;
        List<String> formats = new ArrayList<String>();
        for (int i = 0; i < spinner.getCount(); i++) formats.add((String) spinner.getItemAtPosition(i));
        // The spinner's order is checked in full: auto first, then fixed rate and channel choices.
        assertEquals(Arrays.asList("auto", "44100, mono", "44100, stereo", "22050, stereo", "11025, stereo",
                "22050, mono", "11025, mono", "48000, stereo", "48000, mono", "8000, mono"), formats);
        spinner.setSelection(formats.indexOf("22050, stereo"));
        preferences.findViewById(R.id.save_preferences).performClick();
        // Saving finishes the preferences screen, and the choice shows up in the next recorder the
        // main activity builds.
        assertTrue(preferences.isFinishing());

        activity.recordButton.performClick();
        // The first click records until the fake has been asked for a format and the second stops
        // it; waiting for recorder to clear makes sure the stop has finished before the assertion.
        Wavs.waitFor(() -> !asked.isEmpty());
        activity.recordButton.performClick();
        Wavs.waitFor(() -> activity.recorder == null);
        // The saved 22050, stereo choice reaches the recorder as rate 22050 and channel count 2.
        assertEquals("22050, 2", asked.get(0));
    }

    @Test
    public void theVolumeIsKeptForTheNextStart() {
        MainActivity activity = (MainActivity) Launcher.launch();
        // setProgress fires the bar's change listener, which pads a one-digit value in the label
        // with a leading space and updates recordVolume.
        activity.gainSeekBar.setProgress(7);
        assertEquals(" 7", activity.volumeText.getText().toString());
        assertEquals(7, activity.recordVolume);
        // The pause is where the volume is expected to be stored; the second launch must read it
        // back into both the bar and its label.
        ShadowInstrumentation.getInstrumentation().callActivityOnPause(activity);

        MainActivity next = (MainActivity) Launcher.launch();
        assertEquals(7, next.gainSeekBar.getProgress());
        assertEquals(" 7", next.volumeText.getText().toString());
    }

    @Test
    public void aRingingCallStopsTheRecordingAndKeepsTheTake() throws Exception {
        feedMicrophone();
        MainActivity activity = (MainActivity) Launcher.launch();
        activity.recordButton.performClick();
        File raw = new File(activity.appDir + activity.rawRecordingName);
        // More than 22050 bytes of raw audio means the recorder is in the middle of a take when
        // the call rings.
        Wavs.waitFor(() -> raw.length() > 22050);
        TelephonyManager phone = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        // Setting the shadow's call state to ringing notifies the registered phone state
        // listeners, as a real incoming call would.
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING, "555");
        Wavs.waitFor(() -> activity.recorder == null && activity.hasRecording());
        // A kept take means the raw file was turned into the current recording and removed, so
        // hasRecording holds and the raw file no longer exists.
        assertFalse(raw.exists());
    }

    @Test
    public void backAsksNoStaysYesFinishes() {
        MainActivity activity = (MainActivity) Launcher.launch();
        pressBack(activity);
        AlertDialog exit = (AlertDialog) ShadowDialog.getLatestDialog();
        // The negative button is No: the dialog closes and the activity keeps running.
        exit.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(exit.isShowing());
        assertFalse(activity.isFinishing());
        pressBack(activity);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theLicenceRefusalButtonFinishes() {
        MainActivity activity = (MainActivity) Launcher.launch();
        // Launch leaves the licence dialog as the latest dialog, and its positive button is the
        // refusal.
        AlertDialog licence = (AlertDialog) ShadowDialog.getLatestDialog();
        licence.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void enabledAdsShowThePlaceholderAndTheBannerWhileNotPaused() throws Exception {
        MainActivity activity = (MainActivity) Launcher.launch();
        activity.setAdsEnabled(true);
        ViewGroup layout = (ViewGroup) activity.findViewById(R.id.main_layout);
        // The banner is added asynchronously, so the test polls until the main layout's last child
        // is an AdView.
        Callable<Boolean> adShown = () -> layout.getChildAt(layout.getChildCount() - 1) instanceof AdView;
        Wavs.waitFor(adShown);
        assertTrue(layout.getChildAt(layout.getChildCount() - 1).isShown());
        // The ad threads wait before they act; interrupting each one ends that wait early, after
        // which a toast reading Ad is expected.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread instanceof DelayedAdThread) thread.interrupt();
        }
        Wavs.waitFor(() -> "Ad".equals(ShadowToast.getTextOfLatestToast()));

        // While paused, the banner must be gone from the end of the layout; after resume,
        // interrupting adThread must bring it back, and then the thread is told to quit.
        ShadowInstrumentation.getInstrumentation().callActivityOnPause(activity);
        assertFalse(adShown.call());
        ShadowInstrumentation.getInstrumentation().callActivityOnResume(activity);
        activity.adThread.interrupt();
        Wavs.waitFor(adShown);
        activity.adThread.quit(true);
    }

    private static void pressBack(MainActivity activity) {
        // A back press is a down event followed by an up event; idling lets the dialog the
        // activity shows in response appear before the caller reads it.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        ShadowLooper.idleMainLooper();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * A mounted card with room and a microphone giving a quiet tone at about the real rate, in
     * whole groups of 8 samples (the most the recorder's decimation averages at once); returns the
     * list the rate and channel count of each recorder made is added to.
     */
    private static List<String> feedMicrophone() {
        // A mounted card and registered stats for its directory give the app's storage checks a
        // card with free blocks.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
        // Recorders may be made on another thread while the test thread polls the list, so a list
        // that allows concurrent reads and writes is used.
        List<String> asked = new CopyOnWriteArrayList<String>();
        ShadowAudioRecord.setSourceProvider(record -> {
            asked.add(record.getSampleRate() + ", " + record.getChannelCount());
            return new ShadowAudioRecord.AudioRecordSource() {
                @Override
                public int readInByteArray(byte[] buffer, int offset, int size, boolean blocking) {
                    // Rounding size down to a multiple of 16 bytes keeps each read to whole groups
                    // of 8 16-bit samples: a 1000-byte request returns 992.
                    size -= size % 16;
                    // Only byte 4m + 1 is nonzero, and it is the high byte of 16-bit sample 2m, so
                    // sample 2m is 256 times (m mod 8), at most 1792, and odd samples are 0; for m
                    // = 3 that gives 768.
                    for (int i = 0; i < size; i++) buffer[offset + i] = (byte) (i % 4 == 1 ? i / 4 % 8 : 0);
                    try {
                        // Each read pauses 20 ms, so the size of a recording grows with wall time.
                        Thread.sleep(20);
                    } catch (InterruptedException e) {
                        // The interrupt flag is set again so the reading thread can still see the
                        // interrupt after this method returns.
                        Thread.currentThread().interrupt();
                    }
                    return size;
                }
            };
        });
        return asked;
    }
}
