/*
 * Runs on IntentService's worker thread for each push intent it is started with. The intent is
 * parsed into a PushNotification and passed to the app-wide notification manager, with the view
 * and class held by CynenixApp's companion. Malformed or failing input is only logged and produces
 * no notification.
 */
package com.ixtatia.cynenix.android.services;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import com.ixtatia.cynenix.android.CynenixApp;
import com.ixtatia.cynenix.android.models.v9.PushNotification;
import com.ixtatia.cynenix.android.notification.NotificationHelper;
import com.ixtatia.cynenix.android.utils.LogUtil;

public class OrderNotificationService extends IntentService {


    public OrderNotificationService() {
        // The name is passed to IntentService, which uses it for its worker thread.
        super("CynenixGcmIntentService");
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        try {
            PushNotification pushNotification = NotificationHelper.parseIntent(intent);
            // The code treats null as a malformed payload.
            if (pushNotification != null)
            {
                CynenixApp.Companion.getAppNotificationManager().publish(pushNotification, CynenixApp.Companion.getView(), CynenixApp.Companion.getCls());
            }
            else{
                LogUtil.e("Notification not well formed");
            }
        } catch (Exception e) {
            // Any exception from parsing or publishing ends up here, so one bad message does not
            // crash the service.
            LogUtil.e("Failed to handle notification: " + Log.getStackTraceString(e));
        }
    }
}
