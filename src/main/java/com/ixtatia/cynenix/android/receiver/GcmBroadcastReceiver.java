/*
 * Copies a push intent's extras into a start request for OrderNotificationService and reports
 * RESULT_OK.
 */
package com.ixtatia.cynenix.android.receiver;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.ixtatia.cynenix.android.services.OrderNotificationService;

/**
 * Handle the GCM Push Notification Intent coming from Google
 */
public class GcmBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent notificationServiceIntent = new Intent(context, OrderNotificationService.class);
        Bundle extras = intent.getExtras();
        // With no extras it returns at once: no service start and no result code is set.
        if(null != extras) {
            // The service gets a cloned Bundle rather than the broadcast's own instance.
            notificationServiceIntent.putExtras((Bundle) extras.clone());
        }
        else{
            return;
        }
        context.startService(notificationServiceIntent);
        setResultCode(Activity.RESULT_OK);
    }
}
