package com.torvonix.activity;

import android.content.ContextWrapper;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.torvonix.Logger;
import com.torvonix.voice_changer_chipmunk.R;

import java.io.IOException;
import java.io.InputStream;

/**
 * Main tab. It builds the recording controls and publishes each widget to a MainActivity field
 * that other code reads.
 */
public class MainActivity$MainFragment extends Fragment {

    public final MainActivity getMainActivity() {
        return ((MainActivity) mActivity);
    }

    // creates the view of this tab
    @Override
    public View a(LayoutInflater inflater, ViewGroup parent) {
        View localView = null;
        Object localParent = parent;

        // A null parent returns null and sets no activity field.
        if (localParent != null) {
            localView = inflater.inflate(R.layout.fragment_main, parent, false);

            StringBuilder builder = new StringBuilder();

            String[] extra = getResources().getStringArray(R.array.external_credits);

            // Null entries are skipped and the rest are joined with no separator, so "A", null,
            // "B" gives "AB".
            for (String tmp : extra) {
                if (tmp != null) builder.append(tmp);
            }

            getMainActivity().extraCredits = builder.toString();

            getMainActivity().effectSpinner = (Spinner) localView.findViewById(R.id.voice_effects_spinner);
            getMainActivity().gainSeekBar = (SeekBar) localView.findViewById(R.id.volumeBar);
            getMainActivity().statusText = (TextView) localView.findViewById(R.id.volumeValue);
            getMainActivity().timeText = (TextView) localView.findViewById(R.id.recordedDuration);

            SharedPreferences prefs = getMainActivity().getPreferences(ContextWrapper.MODE_PRIVATE);
            // Saved under "recordVolume" and written back in n(). It defaults to 1 when nothing
            // has been saved yet.
            getMainActivity().dialogProgressMode = prefs.getInt("recordVolume", 1);

            // The listener is attached before setProgress, so it also sees the restored value when
            // that differs from the current progress.
            getMainActivity().gainSeekBar.setOnSeekBarChangeListener(new MainSeekBarListener(this));

            getMainActivity().gainSeekBar.setProgress(getMainActivity().dialogProgressMode);

            getMainActivity().populateEffectList();

            getMainActivity().waveImage = (ImageView) localView.findViewById(R.id.logo_image);

            InputStream e = null;

            // The asset is optional. A failed open leaves e null, and the default drawable is used
            // instead.
            try {
                e = getResources().getAssets().open("app_logo.png");
            } catch (IOException localIOException) {
                localIOException.printStackTrace();
            }

            if (e != null) {
                Logger.logInfo("using app logo: app_logo.png");
                BitmapDrawable d = new BitmapDrawable(e);
                getMainActivity().waveImage.setImageDrawable(d);

                // The stream is closed only after the drawable has been built from it.
                try {
                    e.close();
                } catch (IOException localIOException1) {
                    localIOException1.printStackTrace();
                }
            } else {
                Logger.logInfo("using DEFAULT app logo..");
                getMainActivity().waveImage.setImageResource(R.drawable.default_app_logo);
            }

            getMainActivity().recordButton = ((ImageButton) localView.findViewById(R.id.record));

            getMainActivity().stopButton = ((ImageButton) localView.findViewById(R.id.play));
            getMainActivity().saveButton = ((ImageButton) localView.findViewById(R.id.brief_help));
            getMainActivity().playButton = ((ImageButton) localView.findViewById(R.id.mail_effect));
            getMainActivity().helpButton = ((ImageButton) localView.findViewById(R.id.save_effect));

            getMainActivity().recordButton.setOnClickListener(getMainActivity().onPlayClick);
            getMainActivity().stopButton.setOnClickListener(getMainActivity().onHelpClick);
            getMainActivity().playButton.setOnClickListener(getMainActivity().onStopClick);
            getMainActivity().saveButton.setOnClickListener(new MainActionClickListener(this));
            getMainActivity().helpButton.setOnClickListener(new MainButtonClickListener(this));
        }

        return localView;
    }

    @Override
    public void n() {
        super.n();

        // The callback is set before stop(true) so that it is already in place when the recorder
        // stops.
        if (getMainActivity().recorder != null) {
            getMainActivity().recorder.setCallback(new MainRefreshCallback(this));
            getMainActivity().recorder.stop(true);
        }

        getMainActivity().doStop2();

        // The same key is read when the view is built. commit() writes synchronously before n()
        // returns.
        SharedPreferences prefs = getMainActivity().getPreferences(ContextWrapper.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("recordVolume", getMainActivity().dialogProgressMode);
        editor.commit();
    }

    @Override
    public void m() {
        super.m();

        // The duration label is refreshed every time m() runs.
        getMainActivity().updateDurationLabel();
    }
}
