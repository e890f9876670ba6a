/*
 * Wraps TextUtils.isGraphic so that a null sequence returns false without reaching the framework
 * call.
 */
package de.rendavia.mobileshop.ticketmanager.helper;

import android.text.TextUtils;

public class StringUtils {

    private StringUtils() {
    }

    public static boolean isGraphic(CharSequence str) {
        return str != null && TextUtils.isGraphic(str);
    }

}
