/*
 * Same pattern for another fixed layout: inflate returns this view, which becomes clickable and
 * forwards its taps to the given listener.
 */
package com.ixtatia.cynenix.android.views;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

public class TripLaterView extends LinearLayout{

	public TripLaterView(Context context,OnClickListener clickListener) {
		super(context);

        final View rootView = inflate(context, 2131493203, this);

        rootView.setClickable(true);
		rootView.setOnClickListener(clickListener);

	}

}
