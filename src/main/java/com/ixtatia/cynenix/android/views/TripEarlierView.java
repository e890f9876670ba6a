/*
 * Inflates a fixed layout into this row and makes the row itself, which inflate returns, clickable
 * with the caller's listener.
 */
package com.ixtatia.cynenix.android.views;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

public class TripEarlierView extends LinearLayout{

	public TripEarlierView(Context context, OnClickListener clickListener) {
		super(context);

        View rootView = inflate(context, 2131493202, this);
        rootView.setClickable(true);
		rootView.setOnClickListener(clickListener);
	}
}
