/*
 * Tracks the volume seek bar: each progress value is stored as the recording volume and shown in
 * the volume label.
 */
package com.torvonix.activity;

import android.widget.SeekBar;

final class MainSeekBarListener implements SeekBar.OnSeekBarChangeListener {
	final MainActivity.MainFragment fragment;

	MainSeekBarListener(MainActivity.MainFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromTouch) {
		String text = String.valueOf(progress);
		fragment.getMainActivity().recordVolume = progress;
		// Pad single digits so the label keeps its width
		if (text.length() < 2) {
			// For example, progress 7 shows as " 7", while 42 stays "42".
			text = " " + text;
		}
		fragment.getMainActivity().volumeText.setText(text);
	}

	/**
	 * Touch start and stop need no handling, because the value is taken on every change.
	 */
	@Override
	public final void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public final void onStopTrackingTouch(SeekBar seekBar) {
	}
}
