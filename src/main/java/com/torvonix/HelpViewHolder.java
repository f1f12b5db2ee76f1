/*
 * Looks up a help row's title, contents and icon views once, so HelpAdapter can rebind a recycled
 * row without searching it again.
 */
package com.torvonix;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.torvonix.voice_changer_chipmunk.R;

public final class HelpViewHolder {
   private View rootView;
   TextView titleView, contentsView;
   ImageView iconView;

   HelpViewHolder(View rootView) {
      this.rootView = rootView;

      titleView = (TextView)rootView.findViewById(R.id.help_title);
      contentsView = (TextView)rootView.findViewById(R.id.help_contents);
      iconView = (ImageView)rootView.findViewById(R.id.help_icon);
   }
}
