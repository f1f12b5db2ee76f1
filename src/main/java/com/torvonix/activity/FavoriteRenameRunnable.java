/*
 * Opens a single-line text dialog prefilled with the favorite's name without its extension. The
 * confirm handler receives the field, the format flag and the original name so it can rename the
 * file.
 */
package com.torvonix.activity;

import android.app.AlertDialog;
import android.widget.EditText;

import com.torvonix.AudioUtils;
import com.torvonix.FileItem;
import com.torvonix.voice_changer_chipmunk.R;

final class FavoriteRenameRunnable implements Runnable {
	final MainActivity activity;
	final FileItem favorite;

	FavoriteRenameRunnable(MainActivity parent, FileItem favorite) {
		this.activity = parent;
		this.favorite = favorite;
	}

	@Override
	public final void run() {
		EditText input = new EditText(activity.getActivity());
		input.setSingleLine();
		// The format is captured before the extension is stripped, because the stripped name no
		// longer tells .wav from .ogg.
		boolean isWavFormat = AudioUtils.isWavFile(favorite.label);
		String originalName = AudioUtils.stripExtension(favorite.label);
		input.setText(originalName);
		AlertDialog alertDialog = MainActivity.createInputDialog(this.activity,
				this.activity.getResources().getString(R.string.rename_favorite_prompt),
				new FavoriteRenameConfirmListener(this, input, isWavFormat, originalName),
				new FavoriteRenameCancelListener(this),
				this.activity.getStringRes(R.string.rename_favorite_title));
		// The edit field becomes the dialog's view, so the confirm handler reads the typed text
		// from this same EditText.
		alertDialog.setView(input);
		alertDialog.show();
	}
}
