// Stand-in for the document-scan SDK (com.ixrerex): not a public artifact.
package com.ixrerex.commons.log;

public class Log {
    public static void printStackTrace(Throwable t) {
        android.util.Log.w("ixrerex", t);
    }
}
