// Stand-in for the document-scan SDK (com.ixrerex): not a public artifact.
package com.ixrerex.core.environment;

import android.content.Context;

import java.io.File;

public class Environment {
    /** A private directory of the app, created if absent. */
    public static File getDataDirectory(Context context) {
        return context.getDir("ixrerex", Context.MODE_PRIVATE);
    }
}
