/*
 * Reads whether the inaccurate-location snackbar was dismissed by the user, from the "Snackbar"
 * file. The flag defaults to false.
 */
package com.ixtatia.cynenix.android.sharedpreferences;

import android.content.Context;

public class SnackbarPreferences extends SharedPreferencesWrapper {

    /**
     * The stored key is "USER_DISMISSED". Changing it would orphan flags already saved.
     */
    private final static String INACCURATE_LOCATION_USER_DISMISSED = "USER_DISMISSED";

    public SnackbarPreferences(Context context) {
        super(context, "Snackbar");
    }

    public boolean isInaccurateLocationUserDismissed() {
        return getBoolean(INACCURATE_LOCATION_USER_DISMISSED, false);
    }
}
