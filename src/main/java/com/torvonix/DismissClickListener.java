package com.torvonix;

import android.view.View;

/**
 * Dismisses the owner's dialog and forwards the click to its listener.
 */
final class DismissClickListener implements View.OnClickListener {

  final AlertBuilder owner;

  DismissClickListener(AlertBuilder owner) {
    this.owner = owner;
  }

  @Override
  public final void onClick(View v) {
    // Dismisses first, then forwards with button index 0. With no listener the click only
    // dismisses.
    owner.dialog.dismiss();
    if (owner.listener != null) {
      owner.listener.onClick(owner.dialog, 0);
    }
  }

}
