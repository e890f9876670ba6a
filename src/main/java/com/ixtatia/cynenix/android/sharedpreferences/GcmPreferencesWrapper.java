/*
 * Stores push registration data in the "GCM_PREFERENCES" file. The device id and push token
 * setters each write the value under two keys, a current one and a LAST_ one, in a single edit,
 * and the getters read only the LAST_ keys. Version setters write one key each. Writes here use
 * apply rather than the base class's committing setters, so they return at once and reach storage
 * later.
 */
package com.ixtatia.cynenix.android.sharedpreferences;

import android.content.Context;
import android.content.SharedPreferences;

public class GcmPreferencesWrapper extends SharedPreferencesWrapper{

    /**
     * The current-value keys are written but never read by this class.
     */
    private static final String DEVICE_ID = "DEVICE_ID";
    private static final String PUSH_TOKEN = "PUSH_TOKEN";
    private static final String LAST_APP_VERSION = "LAST_APP_VERSION";
    private static final String LAST_OS_VERSION = "LAST_OS_VERSION";
    private static final String LAST_DEVICE_ID = "LAST_DEVICE_ID";
    private static final String LAST_KNOWN_PUSH_TOKEN = "LAST_KNOWN_PUSH_TOKEN";


    public GcmPreferencesWrapper(Context context) {
        super(context, "GCM_PREFERENCES");
    }

    /**
     * Returns null until setDeviceId has been called.
     */
    public String getLastKnownDeviceId(){
        return getString(LAST_DEVICE_ID, null);
    }

    public String getLastKnownPushToken(){
        return getString(LAST_KNOWN_PUSH_TOKEN, null);
    }

    public void setDeviceId(String deviceId){
        // Both keys go into one editor, so they are written together. apply does not report
        // whether the write succeeded.
        SharedPreferences.Editor editor = preference.edit();
        editor.putString(DEVICE_ID,deviceId);
        editor.putString(LAST_DEVICE_ID,deviceId);
        editor.apply();
    }

    public void setLastAppVersion(String lastAppVersion){
        SharedPreferences.Editor editor = preference.edit();
        editor.putString(LAST_APP_VERSION,lastAppVersion);
        editor.apply();
    }

    public void setPushToken(String pushToken){
        SharedPreferences.Editor editor = preference.edit();
        editor.putString(PUSH_TOKEN,pushToken);
        editor.putString(LAST_KNOWN_PUSH_TOKEN,pushToken);
        editor.apply();
    }

    /**
     * The value is stored under the OS version key, whatever the parameter is called.
     */
    public void setLastOsVersion(String lastAppVersion){
        SharedPreferences.Editor editor = preference.edit();
        editor.putString(LAST_OS_VERSION,lastAppVersion);
        editor.apply();
    }



}
