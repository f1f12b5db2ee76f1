/*
 * Offers a spinner of recording formats, "auto" first and then each entry from
 * WavRecorder.findViableConfigs, and preselects the one stored in the default shared preferences.
 * Tapping the save button writes the chosen entry back and closes the screen.
 */
package com.torvonix.activity;

import android.app.Activity;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.torvonix.WavRecorder;
import com.torvonix.voice_changer_chipmunk.R;

import java.util.ArrayList;

/**
 * Lets the user pick the recording format: "auto" or one of the formats the device accepts.
 */
public class MyPreferencesActivity extends Activity {
	/**
	 * Key under which the chosen format string is stored; onCreate falls back to "auto" when it is
	 * absent.
	 */
	static final String RECORDING_FORMAT = "recordingFormat";

	Spinner formatSpinner;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.preferences);
		ArrayList<String> formats = new ArrayList<String>();
		formats.add("auto");
		formats.addAll(WavRecorder.findViableConfigs());
		formatSpinner = (Spinner) findViewById(R.id.format_spinner);
		formatSpinner.setAdapter(new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_dropdown_item, formats));
		// indexOf gives -1 when the stored format is no longer offered, so Math.max turns that
		// into 0 and "auto" is selected.
		formatSpinner.setSelection(Math.max(0, formats.indexOf(PreferenceManager
				.getDefaultSharedPreferences(this).getString(RECORDING_FORMAT, "auto"))));
		findViewById(R.id.save_preferences).setOnClickListener(new PreferencesClickListener(this));
	}

	/** Saves the chosen format and closes the screen. */
	final void handleButtonClick() {
		// commit writes synchronously, so the value is stored before finish closes the screen.
		PreferenceManager.getDefaultSharedPreferences(this).edit()
				.putString(RECORDING_FORMAT, (String) formatSpinner.getSelectedItem()).commit();
		finish();
	}
}
