package de.rendavia.mticket.common;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

public class DeviceUtils {

    /**
     * -1 means "not computed yet"; each value is computed once per process and reused.
     */
    private static int cachedMemoryClass = -1;
    private static int cachedCpuCount = -1;
    private static int cachedMaxThreadPoolSize = -1;

    /**
     * Utility methods class.
     */
    private DeviceUtils() {
    }

    /**
     * The calling app will receive the value of the memoryClass property of the
     * ActivityManager object.
     *
     * @param context The application context to get value from.
     * @return Approximate memory class.
     */
    @SuppressLint("NewApi")
    public static int getMemoryClass(Context context) {
        // Only the context of the first call is used; later contexts are ignored once the value is
        // cached.
        if (cachedMemoryClass < 0) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR) {
                ActivityManager am = (ActivityManager) context
                        .getSystemService(Context.ACTIVITY_SERVICE);
                cachedMemoryClass = am.getMemoryClass();
            } else {
                // just guess
                cachedMemoryClass = 16;
            }
        }
        return cachedMemoryClass;
    }

    /**
     * Get the number of available CPUs.
     *
     * @return Amount of enabled CPUs.
     */
    public static int getCPUCount() {
        if (cachedCpuCount < 0) {
            cachedCpuCount = Runtime.getRuntime().availableProcessors();
        }
        return cachedCpuCount;
    }

    /**
     * The calling app will receive an estimation of the desired thread pool
     * size.
     *
     * @param context The application context to get value from.
     * @return Maximal thread pool size number.
     */
    public static int getMaxThreadPoolSize(Context context) {
        // Computed once from the first context and never refreshed.
        if (cachedMaxThreadPoolSize < 0) {
            int memoryClass = getMemoryClass(context);
            // A memory class of 32 or less gets a single worker; otherwise one per CPU plus one,
            // so 4 CPUs give 5.
            if (memoryClass <= 32) {
                cachedMaxThreadPoolSize = 1;
            } else {
                cachedMaxThreadPoolSize = getCPUCount() + 1;
            }
        }
        return cachedMaxThreadPoolSize;

    }

    public static String getAppPath(Context context) {
        // The parent of the files directory is the app's private data directory.
        return context.getApplicationContext().getFilesDir().getParentFile()
                .getPath();
    }

    public static boolean isConnectedToInternet(Context myContext) {

        NetworkInfo info = null;
        ConnectivityManager connectivityManager = (ConnectivityManager) myContext
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        // first check the active network
        info = connectivityManager.getActiveNetworkInfo();
        // A network that is still connecting counts as connected.
        if (info != null && info.isAvailable() && info.isConnectedOrConnecting()) {
            return true;
        }

        // then check all known networks
        NetworkInfo[] netInfo = connectivityManager.getAllNetworkInfo();

        for (NetworkInfo anInfo : netInfo) {

            if (anInfo.isAvailable() && anInfo.isConnectedOrConnecting()) {
                return true;
            }
        }
        return false;
    }

    public static String getManufacturer() {
        return Build.MANUFACTURER;
    }

    public static String getModel(final boolean includeDevice) {
        String model = Build.MODEL;
        if (includeDevice) {
            model += " (" + Build.DEVICE + ")";
        }
        return model;
    }

    public static String getBuildNumber() {
        return Build.DISPLAY;
    }

    public static String getAndroidVersion(final boolean includeSDKVersion) {
        String sdkVersion = "Android " + Build.VERSION.RELEASE;
        if (includeSDKVersion) {
            sdkVersion += " (SDK: " + Build.VERSION.SDK_INT + ")";
        }
        return sdkVersion;
    }
}
