/*
 * File filter that accepts a name only if it ends in .ogg and the pattern is found anywhere in it;
 * with pattern "x", "ax.ogg" passes and "ax.wav" fails.
 */
package com.torvonix.activity;

import java.io.File;
import java.io.FilenameFilter;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class OggMatchFilter implements FilenameFilter {
	
	final MainActivity activity;
	final Pattern pattern;
	 
	OggMatchFilter(MainActivity activity, Pattern pattern) {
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

		return match;
	}
}
