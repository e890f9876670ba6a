/*
 * Builds the intent that opens a Custom Tab on the given session, with an app-colored toolbar and
 * the page title shown.
 */
package com.ixtatia.cynenix.android.utils.customchrometab;

import android.content.Context;
import android.support.customtabs.CustomTabsIntent;
import android.support.customtabs.CustomTabsSession;
import android.support.v4.content.ContextCompat;

import com.ixtatia.cynenix.android.R;

/**
 * Simple ChromeTabHelper
 */

public class ChromeTabTabsIntent {

    public static CustomTabsIntent getTabsIntent(CustomTabsSession customTabsSession, Context context) {
        // The toolbar color is resolved from resources through the given context.
        return new CustomTabsIntent.Builder(customTabsSession)
                .setToolbarColor(ContextCompat.getColor(context, R.color.ad_hoc))
                .setShowTitle(true)
                .build();
    }
}
