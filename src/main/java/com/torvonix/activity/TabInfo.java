package com.torvonix.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;

public final class TabInfo {
	Class fragmentClass;
	Fragment fragment;
	Bundle arguments;
	String tag;

	/**
	 * The constructor leaves fragment null until it is assigned.
	 */
	TabInfo(String tag, Class fragmentClass, Bundle arguments) {
		this.tag = tag;
		this.fragmentClass = fragmentClass;
		this.arguments = arguments;
	}
}
