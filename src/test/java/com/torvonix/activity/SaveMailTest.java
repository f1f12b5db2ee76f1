/*
 * Drives the save and mail buttons of MainActivity end to end: each test writes a known tone to
 * the current recording, clicks a button, waits on the activity's FilterPlayer thread with
 * Wavs.waitFor, then checks the files and intents that result. Saving goes through a name dialog
 * and puts a WAV in the app directory that shows up in the Favorites tab. Mailing renders an OGG
 * and hands it to a send chooser, and stopping that render must leave no OGG behind.
 */
package com.torvonix.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.torvonix.FileItem;
import com.torvonix.FilterPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SaveMailTest {
    @Test
    public void saveUnderTwoNamesListsTwoFavoritesOfTheEffectsOutput() throws Exception {
        MainActivity activity = (MainActivity) Launcher.launch();
        // Writes (int)(20 * 512 / 11025.0 * 11025) samples, which is close to 10240, so each of
        // the two renders finishes quickly.
        Wavs.writeTone(activity.currentRecordingPath, 440, 20 * 512 / 11025.0, 8000);
        for (String name : new String[] { "first tone", "second tone" }) {
            activity.saveButton.performClick();
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            EditText input = editText(dialog.getWindow().getDecorView());
            // The name field is expected to come prefilled with "normal " before the test replaces
            // it.
            assertEquals("normal ", input.getText().toString());
            input.setText(name);
            // Runs any UI work queued by setText before the OK button is clicked.
            ShadowLooper.idleMainLooper();
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // The OK click comes as the looper's next message; it starts the render.
            shadowOf(Looper.getMainLooper()).runOneTask();
            FilterPlayer player = activity.player;
            // The player field is read into a local first, so the wait follows the render thread
            // that this click started.
            Wavs.waitFor(() -> !player.isAlive());
            // The render panel must have been shown during the save.
            assertTrue(ShadowDialog.getShownDialogs().contains(activity.renderPanel));
            // Normal leaves the samples as they are.
            assertArrayEquals(Wavs.readSamples(activity.currentRecordingPath),
                    Wavs.readSamples(activity.appDir + name + ".wav"));
        }
        // Tab 1 is Favorites (see StartTest); the list fills asynchronously, so the test waits
        // until favoriteItems is set.
        activity.getActionBar().selectTab(activity.getActionBar().getTabAt(1));
        Wavs.waitFor(() -> activity.favoriteItems != null);
        List<String> labels = new ArrayList<String>();
        for (FileItem item : activity.favoriteItems) labels.add(item.label);
        // Labels keep the ".wav" extension and come in save order.
        assertEquals(List.of("first tone.wav", "second tone.wav"), labels);
        assertEquals(2, activity.fileList.getAdapter().getCount());
    }

    @Test
    public void mailSendsAnOggOfTheRenderedRecording() throws Exception {
        MainActivity activity = (MainActivity) Launcher.launch();
        // A 3 s tone gives 33075 samples at 11025 Hz.
        Wavs.writeTone(activity.currentRecordingPath, 440, 3, 8000);
        File old = new File(activity.appDir + "voice-mail-1.ogg");
        // This pre-existing attachment must be removed by the mail flow (checked below).
        old.createNewFile();
        activity.mailButton.performClick();
        FilterPlayer player = activity.player;
        Wavs.waitFor(() -> !player.isAlive());
        assertFalse(old.exists());
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        String ogg = ((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath();
        assertTrue(ogg, ogg.startsWith(activity.appDir + "voice-mail-") && ogg.endsWith(".ogg"));
        File wav = File.createTempFile("mail", ".wav");
        // Needs the oggdec tool on the PATH; -Q runs it quietly and -o names the decoded WAV.
        Process oggdec = new ProcessBuilder("oggdec", "-Q", "-o", wav.getPath(), ogg).inheritIO().start();
        assertEquals(0, oggdec.waitFor());
        // The decoded length must be within 512 samples of 3 * 11025 = 33075.
        assertEquals(3 * 11025, Wavs.readSamples(wav.getPath()).length, 512);
        activity.getActionBar().selectTab(activity.getActionBar().getTabAt(1));
        Wavs.waitFor(() -> activity.favoriteItems != null);
        // The mailed OGG is not counted among the favorites.
        assertEquals(0, activity.favoriteItems.size());
    }

    @Test
    public void stoppingTheMailRenderLeavesNoOgg() throws Exception {
        MainActivity activity = (MainActivity) Launcher.launch();
        // A 60 s tone keeps the render running long enough for it to be stopped while the panel is
        // up.
        Wavs.writeTone(activity.currentRecordingPath, 440, 60, 8000);
        activity.mailButton.performClick();
        FilterPlayer player = activity.player;
        Wavs.waitFor(() -> activity.getShowingDialog() == activity.renderPanel);
        assertTrue(player.isAlive());
        // Pressing the panel's OK button while it is rendering stops the player.
        activity.renderPanel.getOkButton().performClick();
        Wavs.waitFor(() -> !player.isAlive());
        assertEquals(0, new File(activity.appDir).list(new OggMatchFilter(activity, MainActivity.ATTACHMENT)).length);
        // A stopped render must not start the mail chooser.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    /**
     * Depth-first search that returns the first EditText found under view, or null if there is
     * none.
     */
    static EditText editText(View view) {
        if (view instanceof EditText) return (EditText) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = editText(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }
}
