/*
 * Boots the app under Robolectric the way the home screen would and captures what the user first
 * sees. launch resolves the package's launch intent to an Activity class, drives that activity
 * through setup and drains the main looper so work posted during start-up has run. windows then
 * gathers the activity's decor view plus each still-showing dialog's, and texts walks each view
 * tree collecting visible text. The start test chains the three: it paints every window onto one
 * bitmap sized to the activity's decor view, centring dialogs, prints each window's texts under a
 * header and saves the bitmap as a PNG.
 */
package com.torvonix.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Starts the app in Robolectric as the launcher would: launches the manifest's launcher activity,
 * lets start-up run, writes target/screen.png and prints the texts on screen, dialogs included.
 * Run: mvn test -Dtest=Launcher
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h800dp")
public class Launcher {

    /** Launches the launcher activity and lets start-up run. */
    public static Activity launch() {
        // The application context is the one Robolectric built from the manifest, so the launch
        // intent below names whatever activity the manifest marks as the launcher.
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        try {
            Class<? extends Activity> type =
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            // setup takes the activity through create, start, post-create, resume and visible, so
            // it is laid out; idling the main looper then runs what those callbacks posted, such
            // as dialogs shown at start.
            Activity activity = Robolectric.buildActivity(type, intent).setup().get();
            ShadowLooper.idleMainLooper();
            return activity;
        } catch (ClassNotFoundException e) {
            // A launcher class that is named in the manifest but cannot be loaded is a setup
            // error, so it is rethrown unchecked and launch declares no checked exception.
            throw new IllegalStateException(e);
        }
    }

    /** The windows on screen, bottom first: the activity's, then each dialog shown. */
    public static List<View> windows(Activity activity) {
        List<View> windows = new ArrayList<View>();
        // The activity's decor view goes first so it is painted first, and dialogs land on top of
        // it.
        windows.add(activity.getWindow().getDecorView());
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // ShadowDialog's list can still hold dialogs that were shown and then dismissed, so
            // only those still showing are kept.
            if (dialog.isShowing()) windows.add(dialog.getWindow().getDecorView());
        }
        return windows;
    }

    /** The texts a view shows, depth first. */
    public static void texts(View view, List<String> out) {
        // A view that is not VISIBLE hides its whole subtree, so returning here also skips its
        // children.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        } else if (view instanceof android.widget.ImageView && view.getContentDescription() != null) {
            out.add("[" + view.getContentDescription() + "]");
        }
        if (view instanceof ViewGroup) {
            // Children are visited in index order after their parent, which gives a pre-order,
            // depth-first list.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts(((ViewGroup) view).getChildAt(i), out);
        }
    }

    @Test
    public void start() throws Exception {
        Activity activity = launch();
        View root = activity.getWindow().getDecorView();
        // The bitmap takes the size of the activity's decor view, which the @Config qualifiers
        // fix, and every window is painted into that area.
        Bitmap screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(screen);
        for (View window : windows(activity)) {
            int[] at = new int[2];
            window.getLocationOnScreen(at);
            canvas.save();
            // Dialog windows are centred: a 300-wide dialog on a 360-wide screen moves right by
            // (360 - 300) / 2 = 30, while the activity window stays at the origin; save and
            // restore keep one window's shift from adding to the next.
            canvas.translate(window == root ? 0 : (root.getWidth() - window.getWidth()) / 2f,
                    window == root ? 0 : (root.getHeight() - window.getHeight()) / 2f);
            window.draw(canvas);
            canvas.restore();
            List<String> texts = new ArrayList<String>();
            texts(window, texts);
            System.out.println(window == root ? "== screen" : "== dialog");
            for (String text : texts) System.out.println(text);
        }
        // The system property launch.screen overrides the output path; the default path is
        // relative to the working directory.
        String path = System.getProperty("launch.screen", "target/screen.png");
        FileOutputStream out = new FileOutputStream(path);
        screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("== wrote " + path);
    }
}
