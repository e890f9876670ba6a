/*
 * Base for the app's preference classes. The constructor opens a named, app-private
 * SharedPreferences file, and subclasses read and write typed values through the protected
 * helpers. Each setter opens its own editor and commits synchronously, returning whether the write
 * reached storage.
 */
package com.ixtatia.cynenix.android.sharedpreferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

public abstract class SharedPreferencesWrapper {

    /**
     * Assigned once in the constructor. Subclasses also use it directly when they need several
     * keys in one edit.
     */
    protected SharedPreferences preference = null;

    public SharedPreferencesWrapper(@NonNull final Context context, @NonNull final String preferenceName) {
        // MODE_PRIVATE restricts the file to this app's user id.
        preference = context.getSharedPreferences(preferenceName, Context.MODE_PRIVATE);
    }

    protected String getString(@NonNull final String key, @Nullable final String defValue) {
        // Returns defValue when the key is absent. The platform throws if the key holds a value of
        // another type.
        return preference.getString(key, defValue);
    }

    protected boolean setString(@NonNull final String key, final String stringToMemorize) {
        final Editor edit = preference.edit();
        edit.putString(key, stringToMemorize);
        // commit blocks the calling thread until the write finishes and returns false if it
        // failed.
        return edit.commit();
    }

    protected boolean getBoolean(@NonNull final String key, boolean defaultValue) {
        return preference.getBoolean(key, defaultValue);
    }

    protected boolean setBoolean(@NonNull final String key, boolean value) {
        final Editor edit = preference.edit();
        edit.putBoolean(key, value);
        return edit.commit();
    }

    protected int getInt(@NonNull final String key, int defaultValue) {
        return preference.getInt(key, defaultValue);
    }

    protected boolean setInt(@NonNull final String key, int value) {
        final Editor edit = preference.edit();
        edit.putInt(key, value);
        return edit.commit();
    }
}
