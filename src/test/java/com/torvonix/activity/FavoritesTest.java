/*
 * Drives MainActivity's Favorites tab under Robolectric. start writes sound files into appDir and
 * selects the tab; helpers read the row titles, expand a row's action gallery, tap gallery items
 * and press dialog buttons. The tests check each action against files on disk, MediaStore titles,
 * the default ringtone settings, the media player and started intents.
 */
package com.torvonix.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ListView;
import android.widget.TextView;

import com.torvonix.SoundController;
import com.torvonix.voice_changer_chipmunk.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FavoritesTest {
    MainActivity activity;

    /** Starts the app with two favorites, the recordings and a mail attachment, on the Favorites tab. */
    void start() throws Exception {
        activity = (MainActivity) Launcher.launch();
        // Only Alpha and Beta are expected in the list; the two recording files and the mail
        // attachment are written so the tests show they are left out.
        for (String name : new String[] { "Alpha.wav", "Beta.wav", "raw_recording.wav", "current_recording.wav" }) {
            Wavs.writeTone(activity.appDir + name, 440, 0.5, 8000);
        }
        Wavs.writeTone(activity.appDir + "voice-mail-123.ogg", 440, 0.1, 8000);
        ActionBar bar = activity.getActionBar();
        // Tab index 1 is the Favorites tab; idling the main looper lets the list fill before any
        // test reads it.
        bar.selectTab(bar.getTabAt(1));
        ShadowLooper.idleMainLooper();
    }

    List<String> titles() {
        // Idles first so rows changed by a previous action are rebuilt before their titles are
        // read.
        ShadowLooper.idleMainLooper();
        List<String> titles = new ArrayList<String>();
        for (int i = 0; i < activity.fileList.getChildCount(); i++) {
            titles.add(((TextView) activity.fileList.getChildAt(i).findViewById(R.id.file_title)).getText().toString());
        }
        return titles;
    }

    /** The row's gallery, the row expanded by a tap when it is not. */
    Gallery expand(int row) {
        ListView list = activity.fileList;
        // The row is clicked only while its gallery is hidden, so calling expand on an open row
        // leaves it as it is.
        if (!list.getChildAt(row).findViewById(R.id.gallery).isShown()) {
            list.performItemClick(list.getChildAt(row), row, list.getItemIdAtPosition(row));
            ShadowLooper.idleMainLooper();
        }
        return (Gallery) list.getChildAt(row).findViewById(R.id.gallery);
    }

    /** Taps the gallery item at position in the row and returns the dialog it opens, if any. */
    AlertDialog tap(int row, int position) {
        // The gallery position picks the action: in these tests 0 plays, 1 renames, 2 shares, 3
        // sets or removes the ringtone and 4 deletes.
        expand(row).performItemClick(null, position, position);
        ShadowLooper.idleMainLooper();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        ShadowLooper.idleMainLooper();
    }

    static EditText edit(View view) {
        if (view instanceof EditText) return (EditText) view;
        // Depth-first search through the view tree; returns the first EditText found, or null when
        // there is none.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            EditText found = edit(((ViewGroup) view).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    String title(Uri uri) {
        // Reads the TITLE column of the first row the URI resolves to; the caller relies on such a
        // row existing.
        Cursor row = activity.getContentResolver().query(uri, new String[] { MediaStore.MediaColumns.TITLE }, null, null, null);
        row.moveToFirst();
        String title = row.getString(0);
        row.close();
        return title;
    }

    @Test
    public void favoritesAreListedAndEachActionWorks() throws Exception {
        start();
        assertEquals(List.of("Alpha", "Beta"), titles());
        Gallery gallery = expand(0);
        assertTrue(gallery.isShown());
        assertEquals(5, gallery.getAdapter().getCount());

        // Alpha's path is registered with a 500 ms duration and no preparation delay before play
        // is tapped.
        String alpha = activity.appDir + "Alpha.wav";
        // The host's media player knows only the sources it is told of.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(alpha), new ShadowMediaPlayer.MediaInfo(500, 0));
        tap(0, 0);
        // Reads the private static soundThread field and its musicPlayer by reflection to reach
        // the MediaPlayer that play used.
        Field thread = SoundController.class.getDeclaredField("soundThread");
        thread.setAccessible(true);
        Field music = thread.getType().getDeclaredField("musicPlayer");
        music.setAccessible(true);
        final ShadowMediaPlayer player = shadowOf((MediaPlayer) music.get(thread.get(null)));
        // Waits until that player holds Alpha's source and has reached STARTED.
        Wavs.waitFor(() -> DataSource.toDataSource(alpha).equals(player.getDataSource())
                && player.getState() == ShadowMediaPlayer.State.STARTED);

        AlertDialog set = tap(0, 3);
        assertEquals("Set Ringtone", shadowOf(set).getTitle());
        // Confirming copies the source byte for byte into both the ringtone and notification
        // folders and makes it the default for both, titled Alpha; the ringtone URI also opens to
        // the same bytes.
        press(set, AlertDialog.BUTTON_POSITIVE);
        byte[] wav = Files.readAllBytes(new File(alpha).toPath());
        assertArrayEquals(wav, Files.readAllBytes(new File(activity.ringtoneDir + "Alpha.wav").toPath()));
        assertArrayEquals(wav, Files.readAllBytes(new File(activity.notificationDir + "Alpha.wav").toPath()));
        assertEquals("Alpha", title(RingtoneManager.getActualDefaultRingtoneUri(activity, RingtoneManager.TYPE_RINGTONE)));
        assertEquals("Alpha", title(RingtoneManager.getActualDefaultRingtoneUri(activity, RingtoneManager.TYPE_NOTIFICATION)));
        assertArrayEquals(wav, activity.getContentResolver().openInputStream(
                RingtoneManager.getActualDefaultRingtoneUri(activity, RingtoneManager.TYPE_RINGTONE)).readAllBytes());

        // With Alpha now set, the same gallery item offers removal instead.
        AlertDialog remove = tap(0, 3);
        assertEquals("Remove Ringtone", shadowOf(remove).getTitle());
        // Confirming deletes both copies and leaves no default ringtone or notification sound.
        press(remove, AlertDialog.BUTTON_POSITIVE);
        assertFalse(new File(activity.ringtoneDir + "Alpha.wav").exists());
        assertFalse(new File(activity.notificationDir + "Alpha.wav").exists());
        assertNull(RingtoneManager.getActualDefaultRingtoneUri(activity, RingtoneManager.TYPE_RINGTONE));
        assertNull(RingtoneManager.getActualDefaultRingtoneUri(activity, RingtoneManager.TYPE_NOTIFICATION));

        tap(0, 2);
        // Share starts an intent whose EXTRA_INTENT is the ACTION_SEND carrying Alpha's file URI
        // as its stream.
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(Uri.fromFile(new File(alpha)), send.getParcelableExtra(Intent.EXTRA_STREAM));

        AlertDialog rename = tap(0, 1);
        edit(rename.getWindow().getDecorView()).setText("Gamma");
        // Renaming moves the file to Gamma.wav with unchanged bytes; the list then has Beta before
        // Gamma, so row 0 is Beta afterwards.
        press(rename, AlertDialog.BUTTON_POSITIVE);
        assertEquals(List.of("Beta", "Gamma"), titles());
        assertArrayEquals(wav, Files.readAllBytes(new File(activity.appDir + "Gamma.wav").toPath()));
        assertFalse(new File(alpha).exists());

        // Cancel on the delete dialog keeps Beta; confirming removes it from the list and from
        // disk.
        press(tap(0, 4), AlertDialog.BUTTON_NEGATIVE);
        assertEquals(List.of("Beta", "Gamma"), titles());
        press(tap(0, 4), AlertDialog.BUTTON_POSITIVE);
        assertEquals(List.of("Gamma"), titles());
        assertFalse(new File(activity.appDir + "Beta.wav").exists());
    }

    @Test
    public void renameToAnEmptyNameKeepsTheFavorite() throws Exception {
        start();
        AlertDialog rename = tap(0, 1);
        // A name of only spaces becomes untitled: the favorite stays, listed after Beta, and its
        // file is renamed to untitled.wav.
        edit(rename.getWindow().getDecorView()).setText("  ");
        press(rename, AlertDialog.BUTTON_POSITIVE);
        assertEquals(List.of("Beta", "untitled"), titles());
        assertTrue(new File(activity.appDir + "untitled.wav").exists());
    }
}
