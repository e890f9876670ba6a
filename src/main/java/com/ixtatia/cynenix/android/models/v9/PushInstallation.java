/*
 * Holds a device's push setup: the current device id and push token, their last known values, and
 * a locale. All five are fixed by the constructor and cannot change afterwards.
 */
package com.ixtatia.cynenix.android.models.v9;

public class PushInstallation
{

    public final String deviceId;

    public final String lastKnownDeviceId;

    public final String pushToken;

    public final String lastKnownPushToken;

    public final String locale;

    public PushInstallation(String deviceId, String lastKnownDeviceId,
            String pushToken, String lastKnownPushToken, String locale)
    {
        this.deviceId = deviceId;
        this.lastKnownDeviceId = lastKnownDeviceId;
        this.pushToken = pushToken;
        this.lastKnownPushToken = lastKnownPushToken;
        this.locale = locale;
    }

}
