/*
 * Reads and writes single mobile shop settings in one private SharedPreferences file, keyed by the
 * name of a MobileShopPrefKey constant, so renaming a constant leaves its stored value
 * unreachable. Every write builds its own editor and finishes with apply(), which updates the
 * in-memory values at once and writes to disk in the background.
 */
package de.rendavia.android.libesp;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Static access to the mobile shop preferences, one value per {@link MobileShopPrefKey}.
 */
public class MobileShopPrefs {

    private static final String PREFS_NAME = "MobileShopPreferences";

    /**
     * Protected so the class can be extended, while callers use only the static methods.
     */
    protected MobileShopPrefs() {
    }

    private static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static String readString(Context context, MobileShopPrefKey key, String defValue) {
        return getPrefs(context).getString(key.name(), defValue);
    }

    public static void saveString(Context context, MobileShopPrefKey key, String value) {
        getPrefs(context).edit().putString(key.name(), value).apply();
    }

    public static long readLong(Context context, MobileShopPrefKey key, long defValue) {
        return getPrefs(context).getLong(key.name(), defValue);
    }

    public static void saveLong(Context context, MobileShopPrefKey key, long value) {
        getPrefs(context).edit().putLong(key.name(), value).apply();
    }

    public static boolean readBoolean(Context context, MobileShopPrefKey key, boolean defValue) {
        return getPrefs(context).getBoolean(key.name(), defValue);
    }

    public static void saveBoolean(Context context, MobileShopPrefKey key, boolean value) {
        getPrefs(context).edit().putBoolean(key.name(), value).apply();
    }

    /**
     * The value is unboxed for putInt, so it must not be null.
     */
    public static void saveInteger(Context context, MobileShopPrefKey key, Integer value) {
        getPrefs(context).edit().putInt(key.name(), value).apply();
    }

    public static void removeValue(Context context, MobileShopPrefKey key) {
        getPrefs(context).edit().remove(key.name()).apply();
    }
}
