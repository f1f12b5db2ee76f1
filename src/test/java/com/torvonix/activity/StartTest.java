/*
 * Launches MainActivity and checks its first screen: the three action bar tabs in order, the
 * effect spinner shown, and the licence refusal dialog on top. It also checks that the clean-noise
 * flag stays false and that no ad thread has been started.
 */
package com.torvonix.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.ActionBar;
import android.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void startShowsTheThreeTabsUnderTheLicenceRefusal() {
        MainActivity activity = (MainActivity) Launcher.launch();
        ActionBar bar = activity.getActionBar();
        assertEquals(3, bar.getTabCount());
        assertEquals("Main", bar.getTabAt(0).getText());
        assertEquals("Favorites", bar.getTabAt(1).getText());
        assertEquals("Help", bar.getTabAt(2).getText());
        assertTrue(activity.effectSpinner.isShown());
        AlertDialog licence = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(licence.isShowing());
        // Matches part of the refusal text, so the test does not depend on the rest of the
        // message.
        assertTrue(org.robolectric.Shadows.shadowOf(licence).getMessage().toString()
                .contains("do not have a valid license"));
        assertEquals(false, activity.cleanNoiseDisabled);
        assertEquals(null, activity.adThread);
    }
}
