/*
 * Static pass-throughs: colour and drawable lookups go through ContextCompat, which picks the
 * framework call for the running API level, and backgrounds use View.setBackground.
 */
package com.ixtatia.cynenix.android.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.ColorRes;
import android.support.annotation.DrawableRes;
import android.support.v4.content.ContextCompat;
import android.view.View;

/**
 * Calls whose framework forms changed between API levels.
 */
public class DeprecationUtils {

    public static int getColor(Context context, @ColorRes int id) {
        return ContextCompat.getColor(context, id);
    }

    public static Drawable getDrawable(Context context, @DrawableRes int id) {
        return ContextCompat.getDrawable(context, id);
    }

    public static void setBackgroundToView(View view, Drawable drawable) {
        // View.setBackground exists from API level 16 on.
        view.setBackground(drawable);
    }
}
