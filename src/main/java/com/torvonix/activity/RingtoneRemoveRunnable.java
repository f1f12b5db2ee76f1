/*
 * Asks for confirmation before removing a favorite as a ringtone. The confirm handler receives the
 * favorite's format and bare name, and a separate handler takes the cancel button.
 */
package com.torvonix.activity;

import android.app.AlertDialog;

import com.torvonix.AudioUtils;
import com.torvonix.FileItem;
import com.torvonix.voice_changer_chipmunk.R;

final class RingtoneRemoveRunnable implements Runnable {
	final MainActivity activity;
	final FileItem favorite;

	RingtoneRemoveRunnable(MainActivity parent, FileItem favorite) {
		this.activity = parent;
		this.favorite = favorite;
	}

	@Override
	public final void run() {
		boolean useWav;
		// The format flag is read from the full label before the extension is stripped, because
		// the bare name no longer carries it.
		useWav = AudioUtils.isWavFile(favorite.label);
		String fileName = AudioUtils.stripExtension(favorite.label);
		AlertDialog alertDialog = MainActivity.createConfirmDialog(
				this.activity,
				String.format(this.activity.getStringRes(R.string.confirm_remove_ringtone),
						new Object[] { fileName }),
				new RemoveRingtoneConfirmListener(this, useWav, fileName),
				new CancelRemoveRingtoneListener(this),
				this.activity.getStringRes(R.string.remove_ringtone_title));
		alertDialog.setIcon(R.drawable.emo_im_cool);
		alertDialog.show();
	}
}
