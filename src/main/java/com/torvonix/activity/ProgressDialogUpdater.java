package com.torvonix.activity;

import android.text.SpannableString;
import android.text.style.TextAppearanceSpan;

import com.torvonix.CustomProgressDialog;
import com.torvonix.voice_changer_chipmunk.R;

final class ProgressDialogUpdater implements Runnable {
	final MainActivity activity;
	final int index;
	final String title;
	final String message;

	ProgressDialogUpdater(MainActivity parent, int index, String title, String message) {
		this.activity = parent;
		this.index = index;
		this.title = title;
		this.message = message;
	}

	@Override
	public final void run() {
		// Run the queued action once, then clear it
		if (this.activity.pendingAction != null) {
			this.activity.pendingAction.run();
			// The wake lock is taken after the queued action has run and before the action is
			// cleared.
			this.activity.acquireWakeLock();
			MainActivity.setPendingAction(this.activity, null);
		}
		CustomProgressDialog pd = this.activity.getShowingDialog();
		if (pd != null) {
			// lastProgressMax holds the last max applied, so setProgressMax is only called when
			// index changes.
			if (this.activity.lastProgressMax != this.index) {
				pd.setProgressMax(this.index);
				this.activity.lastProgressMax = this.index;
			}
			// blankTitle holds the last title applied, and the check ignores case, so a title that
			// differs only in case is not reapplied.
			if ((this.title != null)
					&& (!this.title
							.equalsIgnoreCase(this.activity.blankTitle))) {
				TextAppearanceSpan span = new TextAppearanceSpan(
						this.activity.getApplicationContext(),
						R.style.MyDialogTitleStyle);
				SpannableString title = new SpannableString(this.title);
				title.setSpan(span, 0, this.title.length(),
						33);
				pd.setTitle(title);
				this.activity.blankTitle = this.title;
			}
			// spaceText holds the last message applied, so an equal message is skipped.
			if ((this.message != null)
					&& (!this.message
							.equals(this.activity.spaceText))) {
				SpannableString message = new SpannableString(
						this.message);
				pd.setMessage(message);
				this.activity.spaceText = this.message;
			}
			pd.setProgressStyle(this.activity.progressStyle);
		}
	}
}
