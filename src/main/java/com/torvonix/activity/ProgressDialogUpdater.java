package com.torvonix.activity;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.TextAppearanceSpan;

import com.torvonix.CustomProgressDialog;
import com.torvonix.voice_changer_chipmunk.R;

final class ProgressDialogUpdater implements Runnable {
	final MainActivity activity;
	final int progressMax;
	final String title;
	final String message;

	ProgressDialogUpdater(MainActivity parent, int progressMax, String title, String message) {
		this.activity = parent;
		this.progressMax = progressMax;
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
			// progressMax changes.
			if (this.activity.lastProgressMax != this.progressMax) {
				pd.setProgressMax(this.progressMax);
				this.activity.lastProgressMax = this.progressMax;
			}
			// lastTitle holds the last title applied, and the check ignores case, so a title that
			// differs only in case is not reapplied.
			if ((this.title != null)
					&& (!this.title
							.equalsIgnoreCase(this.activity.lastTitle))) {
				TextAppearanceSpan span = new TextAppearanceSpan(
						this.activity.getApplicationContext(),
						R.style.MyDialogTitleStyle);
				SpannableString styledTitle = new SpannableString(this.title);
				styledTitle.setSpan(span, 0, this.title.length(),
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				pd.setTitle(styledTitle);
				this.activity.lastTitle = this.title;
			}
			// lastMessage holds the last message applied, so an equal message is skipped.
			if ((this.message != null)
					&& (!this.message
							.equals(this.activity.lastMessage))) {
				pd.setMessage(new SpannableString(
						this.message));
				this.activity.lastMessage = this.message;
			}
			pd.setProgressStyle(this.activity.progressStyle);
		}
	}
}
