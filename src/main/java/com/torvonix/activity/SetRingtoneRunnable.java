/*
 * Builds and shows the confirmation dialog for setting a file item as ringtone. It takes the
 * item's label, records whether it is a WAV file, strips the extension, and hands that bare name
 * and flag to SetRingtoneConfirmListener.
 */
package com.torvonix.activity;

import android.app.AlertDialog;

import com.torvonix.AudioUtils;
import com.torvonix.FileItem;
import com.torvonix.voice_changer_chipmunk.R;

final class SetRingtoneRunnable implements Runnable {
	
	final MainActivity activity;
	final FileItem ringtoneFile;
	
	SetRingtoneRunnable(MainActivity activity, FileItem ringtoneFile) {
		this.activity = activity;
		this.ringtoneFile = ringtoneFile;
	}

	@Override
	public void run() {
		String fileName = ringtoneFile.label;
		// The format must be read before the extension is stripped.
		boolean useWav = AudioUtils.isWavFile(fileName);
		fileName = AudioUtils.stripExtension(fileName);

		AlertDialog confirmDialog = MainActivity.showConfirmDialog(activity,
				String.format(activity.getStringRes(R.string.confirm_set_ringtone), fileName),
				new SetRingtoneConfirmListener(this, useWav, fileName),
				new CancelRingtoneDialogListener(this), 
				activity.getStringRes(R.string.set_ringtone_title));

		confirmDialog.setIcon(R.drawable.emo_im_cool);
		confirmDialog.show();
	}
}
