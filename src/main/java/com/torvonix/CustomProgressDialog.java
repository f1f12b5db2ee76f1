/*
 * Wraps the progress_panel layout in a dialog that cannot be cancelled and keeps its message,
 * info, progress bar and icon views. The setters just forward to those views. The checkbox is kept
 * only when the constructor is asked for it; otherwise it is hidden and its field is null. The OK
 * and second buttons are looked up each time they are requested.
 */
package com.torvonix;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.torvonix.voice_changer_chipmunk.R;

/**
 * The progress panel shown while recording, playing or rendering: a message, a progress bar, an
 * info line, an OK and a second button, and (for recording) the clean-noise checkbox.
 */
public final class CustomProgressDialog extends Dialog {
	private final TextView messageView;
	private final TextView infoText;
	private final ProgressBar progressBar;
	private final CheckBox checkBox;
	private final ImageView iconView;

	public CustomProgressDialog(Context context, boolean withCheckBox) {
		super(context);
		setContentView(R.layout.progress_panel);
		// With cancelling off, the back key does not close the panel; only code calling dismiss or
		// hide does.
		setCancelable(false);
		messageView = (TextView) findViewById(R.id.panel_message);
		infoText = (TextView) findViewById(R.id.panel_info);
		progressBar = (ProgressBar) findViewById(R.id.panel_progress);
		iconView = (ImageView) findViewById(R.id.panel_icon);
		CheckBox box = (CheckBox) findViewById(R.id.panel_noise);
		// A hidden checkbox takes no space, and the null field tells callers this panel has no
		// noise option. Call setToggleListener only on a panel built with withCheckBox true.
		if (!withCheckBox) {
			box.setVisibility(View.GONE);
			box = null;
		}
		checkBox = box;
	}

	public final void setProgressMax(int max) {
		progressBar.setMax(max);
	}

	public final void setProgress(int progress) {
		progressBar.setProgress(progress);
	}

	public final void setMessage(CharSequence message) {
		messageView.setText(message);
	}

	public final void setProgressStyle(int style) {
		// Only the spinner style makes the bar indeterminate; any other style, including
		// horizontal, shows a bar filled up to the set progress.
		progressBar.setIndeterminate(style == ProgressDialog.STYLE_SPINNER);
	}

	/** Null when this panel has no checkbox. */
	public final CheckBox getCheckBox() {
		return checkBox;
	}

	public final void setToggleListener(final ToggleListener listener) {
		// Each call replaces the checkbox's earlier listener, and the boolean is passed through as
		// it is.
		checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton button, boolean checked) {
				listener.onValueChanged(checked);
			}
		});
	}

	public final ImageButton getOkButton() {
		// Looked up on every call rather than cached, so each call returns the layout's current
		// button.
		return (ImageButton) findViewById(R.id.panel_ok);
	}

	public final ImageButton getCancelButton() {
		return (ImageButton) findViewById(R.id.panel_cancel);
	}

	public final TextView getInfoText() {
		return infoText;
	}

	public final void setIcon(Drawable icon) {
		iconView.setImageDrawable(icon);
	}
}
