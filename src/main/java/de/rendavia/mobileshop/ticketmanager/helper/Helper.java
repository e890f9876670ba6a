/*
 * Reads app identity values: the mobile shop name from a string resource, the host app's label and
 * version name from the package manager for the application's own package, and a fixed mobile shop
 * version string.
 */
package de.rendavia.mobileshop.ticketmanager.helper;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import de.tickeos.mobileshop.ticketmanager.cynenix.R;

public class Helper {

    public static String getMobileShopAppName(Context context) {
        return context.getResources().getString(R.string.tickeos_app_name);
    }

    public static String getHostAppName(Context context) {
        String appName = "";
        final PackageManager pm = context.getApplicationContext().getPackageManager();
        ApplicationInfo ai = null;
        try {
            // On a lookup failure ai stays null and the empty name is returned.
            ai = pm.getApplicationInfo( context.getApplicationContext().getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
        }
        if (ai != null) {
            appName = (String) pm.getApplicationLabel(ai);
        }
        return appName;
    }

    public static String getHostAppVersionName(Context context) {
        String appVersion = "";
        try {
            final PackageManager pm = context.getApplicationContext().getPackageManager();
            PackageInfo pi = pm.getPackageInfo(context.getApplicationContext().getPackageName(), 0);
            // versionName is null when the manifest declares none, so callers can get null rather
            // than the empty default.
            appVersion = pi.versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return appVersion;
    }

    public static String getMobileShopVersionName() {
            // Fixed value, independent of the host app's own version.
            return "2017.04";
    }
}
