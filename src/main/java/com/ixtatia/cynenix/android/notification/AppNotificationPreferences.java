/*
 * Keeps a notification id counter in the AppNotification preferences file. useNextNotificationId
 * reads the stored value (1 when absent), adds one, saves the result and returns it. The first id
 * is therefore 2, and each later call returns one more.
 */
package com.ixtatia.cynenix.android.notification;

import android.content.Context;
import android.util.Log;

import com.ixtatia.cynenix.android.sharedpreferences.SharedPreferencesWrapper;

public class AppNotificationPreferences extends SharedPreferencesWrapper {

    private static final String TAG = AppNotificationPreferences.class.getSimpleName();

    public AppNotificationPreferences(Context context) {
        super(context,"AppNotification");
    }

    public int useNextNotificationId(){
        String name = "NOTIFICATION_ID_COUNTER";
        int defaultValue = 1;
        int cachedValue = getInt(name, defaultValue) + 1;
        setInt(name, cachedValue);

        Log.d(TAG, "Next AppNotificationId " + cachedValue);
        return cachedValue;
    }

}
