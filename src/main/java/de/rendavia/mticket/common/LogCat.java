package de.rendavia.mticket.common;

import android.os.Bundle;
import android.util.Log;

public class LogCat {

    public static final boolean DEBUG = false;
    private static final boolean ENABLED = true;

    /**
     * LogCat help class.
     */
    private LogCat() {
    }

    public static String formatBundle(Bundle bundle) {
        String formattedResult = "null";

        if (bundle != null) {
            // Access the bundle once before printing it
            bundle.get("");
            formattedResult = bundle.toString();
        }

        return formattedResult;
    }

    private static void printChunked(int priority, String tag, String msg) {
        // Logcat cuts entries beyond roughly this length, so longer messages are printed in
        // several pieces.
        final int terribleButWorkingAroundAndroidLayerBreakingMaxLength = 4000;

        // A null message logs nothing.
        if (msg == null) {
            return;
        }

        String subMsg;
        int len;
        int offset;

        while (msg.length() > terribleButWorkingAroundAndroidLayerBreakingMaxLength) {
            subMsg = msg.substring(0, terribleButWorkingAroundAndroidLayerBreakingMaxLength);
            len = terribleButWorkingAroundAndroidLayerBreakingMaxLength;

            // Check if we cut in the middle of a line and try to split at a
            // line break instead
            // This only works if we are using \n and not \r\n, which is the
            // case for
            // e.g. anything produced by Log.getStackTraceString()
            offset = subMsg.lastIndexOf('\n');
            // Without a newline in the chunk, the cut is made at exactly 4000 characters.
            if (offset >= 0) {
                subMsg = subMsg.substring(0, offset);
                // Skips the newline itself; a newline at 3990 prints 3990 characters and consumes
                // 3991.
                len = offset + 1;
            }

            Log.println(priority, tag, subMsg);
            msg = msg.substring(len);
        }

        // Display the rest of the message
        Log.println(priority, tag, msg);
    }

    /**
     * w, i, d and v discard their messages; only e and stackTrace reach logcat.
     */
    public static void w(String tag, String msg) {
    }

    public static void i(String tag, String msg) {
    }

    public static void d(String tag, String message) {
    }

    public static void v(String tag, String message) {
    }

    public static void e(String tag, String message) {
        printChunked(Log.ERROR, tag, message);
    }

    public static void stackTrace(String tag, Throwable e) {
        // Stack traces are logged at WARN priority, not ERROR.
        printChunked(Log.WARN, tag, Log.getStackTraceString(e));
    }

    public static void stackTrace(String tag, String msg, Throwable e) {
        printChunked(Log.WARN, tag, msg + ":\n" + Log.getStackTraceString(e));
    }
}
