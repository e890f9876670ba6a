/*
 * Reacts to system connectivity-change broadcasts: when the device reports an internet connection
 * it starts the log service, otherwise it only writes a verbose log line.
 */
package de.rendavia.mticket.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import de.rendavia.mticket.common.DeviceUtils;
import de.rendavia.mticket.common.LogCat;
import de.rendavia.mticket.services.log.LogService;

/**
 * Broadcast receiver for network connectivity notifications.
 */

public class ConnectivityChangeReceiver extends BroadcastReceiver {
    private static final String connectivityAction = ConnectivityManager.CONNECTIVITY_ACTION;
    private static final String logTag = ConnectivityChangeReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        // A null intent has no action to check, so it is ignored.
        if (null == intent) {
            return;
        }

        // The constant is on the left, so a null action simply fails the check. Broadcasts with
        // any other action are ignored.
        if (connectivityAction.equals(intent.getAction())) {
            if (DeviceUtils.isConnectedToInternet(context)) {
                LogCat.v(logTag, "Connected to internet");
                LogService.start(context);
            } else {
                LogCat.v(logTag, "No internet connection");
            }
        }
    }
}
