/*
 * Holds account values in the "user_preferences" file: a registered email that is read only, a
 * last-login email that is read and written, and a search id created on first use.
 */
package com.ixtatia.cynenix.android.sharedpreferences;

import android.content.Context;

import java.util.UUID;

public class UserPreferences extends SharedPreferencesWrapper {

    private static final String REGISTERED_MAIL = "registered_mail";
    private static final String LAST_SUCCESFUL_EMAIL_KEY = "last_successful_email";
    private static final String SEARCH_ID = "search_id";

    public UserPreferences(Context context) {
        super(context, "user_preferences");
    }

    public String getRegisteredEmail() {
        // There is no setter in this class, so the value is null unless the key was written
        // elsewhere.
        return getString(REGISTERED_MAIL, null);

    }

    public void setLastSuccessfulLoginEmail(String value) {
        setString(LAST_SUCCESFUL_EMAIL_KEY, value);
    }

    public String getLastSuccessfulEmail() {
        return getString(LAST_SUCCESFUL_EMAIL_KEY, null);
    }

    /**
     * On the first call there is no stored value, so a random UUID is made and committed, and
     * later calls return that same id. Clearing the file makes the next call create a new id.
     */
    public String getSearchId() {
        String value = getString(SEARCH_ID, null);
        if (value == null) {
            value = UUID.randomUUID().toString();

            setString(SEARCH_ID, value);
        }
        return value;
    }
}
