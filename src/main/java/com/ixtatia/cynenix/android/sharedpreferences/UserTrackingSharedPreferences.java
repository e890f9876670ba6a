/*
 * Persists the user-tracking flag in the "UserTracking" file. getUserTracking returns true until
 * setUserTracking stores a value.
 */
package com.ixtatia.cynenix.android.sharedpreferences;

import android.content.Context;
import android.support.annotation.NonNull;

public class UserTrackingSharedPreferences extends SharedPreferencesWrapper {

    private static final String TRACK_USER_KEY = "TRACK_USER";

    public UserTrackingSharedPreferences(@NonNull Context context) {
        super(context, "UserTracking");
    }

    public void setUserTracking(boolean value) {
        // Goes through setBoolean, so the write is committed synchronously.
        setBoolean(TRACK_USER_KEY, value);
    }

    public boolean getUserTracking() {
        return getBoolean(TRACK_USER_KEY, true);
    }
}
