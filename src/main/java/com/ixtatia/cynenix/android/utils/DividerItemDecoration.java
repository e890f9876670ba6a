package com.ixtatia.cynenix.android.utils;

import android.content.Context;

/**
 * List divider in the theme's android:listDivider drawable.
 */
public class DividerItemDecoration extends android.support.v7.widget.DividerItemDecoration {

    public DividerItemDecoration(Context context, int orientation) {
        super(context, orientation);
    }
}
