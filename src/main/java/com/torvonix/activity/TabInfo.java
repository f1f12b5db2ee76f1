/*
 * Holds one tab's tag, fragment class and arguments; the fragment field starts unset and is not
 * assigned here.
 */
package com.torvonix.activity;

import android.app.Fragment;
import android.os.Bundle;

public final class TabInfo {
	Class fragmentClass;
	Fragment fragment;
	Bundle arguments;
	String tag;

	TabInfo(String tag, Class fragmentClass, Bundle arguments) {
		this.tag = tag;
		this.fragmentClass = fragmentClass;
		this.arguments = arguments;
	}
}
