/*
 * Button handler for the purchase confirmation alert; it cancels the dialog and does no further
 * purchase work.
 */
package com.torvonix.activity;

import android.content.DialogInterface;

final class PurchaseCancelListener implements DialogInterface.OnClickListener {
	final PurchaseListener owner;

	PurchaseCancelListener(PurchaseListener listener) {
		this.owner = listener;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
	}
}
