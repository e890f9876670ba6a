/*
 * Holds a static debug flag, false unless set, read through isDebug.
 */
package com.cynenix.tools;

@Deprecated
public final class Helper {

    private static boolean DEBUG;

    public static boolean isDebug() {
        return DEBUG;
    }
}
