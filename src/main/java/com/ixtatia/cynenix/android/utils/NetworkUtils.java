package com.ixtatia.cynenix.android.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;

import com.ixtatia.cynenix.android.CynenixApp;

public class NetworkUtils {

    /**
     * Checks if WiFi is connected.
     *
     * @return True if Wi-Fi is connected.
     */
    public static boolean isWifiConnected() {
        //noinspection ConstantConditions
        ConnectivityManager connectivityManager = (ConnectivityManager) CynenixApp.Companion.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Null when there is no active network.
        NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetInfo != null && activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI && activeNetInfo.isConnected();
    }

    /**
     * Returns the app version.
     *
     * @return App build version
     */
    public static String getVersionName() {
        String versionName = "";
        // The "B" prefix separates the code from the name. For example, "3.2.0" and 412 give
        // "3.2.0B412". A failed lookup returns just "B".
        String versionCode = "B";
        try {
            PackageInfo pInfo = CynenixApp.Companion.getAppContext().getPackageManager()
                    .getPackageInfo(CynenixApp.Companion.getAppContext().getPackageName(), 0);
            versionName = pInfo.versionName;
            versionCode += pInfo.versionCode;
        } catch (PackageManager.NameNotFoundException ex) {
            LogUtil.logException(ex);
        }

        return versionName + versionCode;
    }

    /**
     * Return true if the airplane mode is on.
     *
     * @param context as context
     * @return boolean to say if airplane modus is activated
     * @noinspection deprecation
     */
    @SuppressLint("NewApi")
    public static boolean isAirplaneModeOn(Context context) {
        boolean isAirplaneModeOn;

        // Airplane mode moved to Settings.Global from API 17. A missing setting defaults to 0 and
        // reads as off.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            isAirplaneModeOn = Settings.System.getInt(context.getContentResolver(),
                    Settings.Global.AIRPLANE_MODE_ON, 0) != 0;
        } else {
            isAirplaneModeOn = Settings.System.getInt(context.getContentResolver(),
                    Settings.System.AIRPLANE_MODE_ON, 0) != 0;
        }

        return isAirplaneModeOn;
    }

}
