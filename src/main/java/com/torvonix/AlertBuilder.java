/*
 * The setters only store values, and nothing reaches the screen until show(). Each show() builds a
 * new Dialog from the stored title and message: a vertical layout holding the text and an OK
 * button. That button's DismissClickListener is handed this builder.
 */
package com.torvonix;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Builds a titled message dialog whose single OK button dismisses it and then tells listener.
 */
public final class AlertBuilder {
	final Activity activity;
	/**
	 * Replaced on every show(), so it holds the most recent dialog; left package-private, like
	 * listener, for code given this builder.
	 */
	Dialog dialog;
	DialogInterface.OnClickListener listener;
	private CharSequence title;
	private CharSequence message;

	public AlertBuilder(Activity activity) {
		this.activity = activity;
	}

	public final void setTitle(CharSequence title) {
		this.title = title;
	}

	public final void setMessage(CharSequence message) {
		this.message = message;
	}

	public final void setListener(DialogInterface.OnClickListener listener) {
		this.listener = listener;
	}

	public final void show() {
		dialog = new Dialog(activity);
		dialog.setTitle(title);
		LinearLayout layout = new LinearLayout(activity);
		layout.setOrientation(LinearLayout.VERTICAL);
		// These are raw pixels, not density-scaled units, so the margin looks smaller on denser
		// screens.
		layout.setPadding(24, 24, 24, 24);
		TextView text = new TextView(activity);
		text.setText(message);
		layout.addView(text);
		Button ok = new Button(activity);
		ok.setText(android.R.string.ok);
		// The listener receives the builder, not the dialog, so it works with whatever dialog
		// field show() set last.
		ok.setOnClickListener(new DismissClickListener(this));
		layout.addView(ok);
		dialog.setContentView(layout);
		dialog.show();
	}
}
