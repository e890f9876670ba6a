// Stand-in for the document-scan SDK (com.ixrerex): not a public artifact.
package com.ixrerex;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/** The scanner needs the camera. */
public class MobileSDK {
    private static final String[] REQUIRED = {Manifest.permission.CAMERA};

    public static boolean hasAllRequiredPermissions(Activity activity) {
        return getMissingPermissions(activity).length == 0;
    }

    public static String[] getMissingPermissions(Activity activity) {
        List<String> missing = new ArrayList<>();
        for (String permission : REQUIRED) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        return missing.toArray(new String[0]);
    }
}
