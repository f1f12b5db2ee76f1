/*
 * File filter that accepts .wav or .ogg files except the current recording, the raw recording, and
 * any .ogg containing a pattern match. A .wav name is never tested against the pattern, so with
 * pattern "x" the name "x.wav" passes while "x.ogg" is rejected.
 */
package com.torvonix.activity;

import java.io.File;
import java.io.FilenameFilter;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class UnmatchedAudioFilter implements FilenameFilter {
	
	final MainActivity activity;
	final Pattern pattern;
	
	UnmatchedAudioFilter(MainActivity activity, Pattern pattern) {
	
		this.activity = activity;
		this.pattern = pattern;
	}
	
	@Override
	public boolean accept(File dir, String name) {
		boolean match = false;

		if(name.endsWith(".ogg")) {
			Matcher m = pattern.matcher(name);    
			if (m.find()) match = true;
		}

		// Names are compared whole, extension included, against both recording names.
		if(((name.endsWith(".wav") || name.endsWith(".ogg")) 
				&& !name.equals(activity.currentRecordingName) && !name.equals(activity.rawRecordingName))
				&& !match) {
			return true;
		} else {
			return false;
		}
	}
}
