/*
 * Shows push messages either as a system notification or as an enlarged snackbar. publish picks
 * the route: with no view it posts a notification that opens the given activity, or MainActivity
 * when none is given. With a view it shows a snackbar holding only the body text. Notification ids
 * come from AppNotificationPreferences' counter, so a new notification does not replace an earlier
 * one. The system NotificationManager and the preferences are obtained from the application
 * context once, in the constructor.
 */
package com.ixtatia.cynenix.android.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.support.design.widget.Snackbar;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.view.View;
import android.widget.TextView;

import com.ixtatia.cynenix.android.CynenixApp;
import com.ixtatia.cynenix.android.R;
import com.ixtatia.cynenix.android.activities.MainActivity;
import com.ixtatia.cynenix.android.models.v9.PushNotification;

public final class AppNotificationManager {

    private static final String TAG = AppNotificationManager.class.getSimpleName();
    NotificationManager notificationManager;
    AppNotificationPreferences appNotificationPreferences;

    public AppNotificationManager() {
        notificationManager = (NotificationManager) CynenixApp.Companion.getAppContext()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        appNotificationPreferences = new AppNotificationPreferences(CynenixApp.Companion.getAppContext());
    }

    /**
     * Returns true whenever a view was given and false when the notification route was taken;
     * publishSnackbar's own result is not passed on. pushNotification.aps.alert must be non-null,
     * because title and body are read from it on both routes.
     */
    public boolean publish(PushNotification pushNotification, View backgroundView, Class<?> activity){
        boolean gotPublished;
        if(backgroundView == null) {
            if(activity == null) {
                publishNotification(pushNotification.aps.alert.title, pushNotification.aps.alert.body, MainActivity.class);
            }
            else {
                publishNotification(pushNotification.aps.alert.title, pushNotification.aps.alert.body, activity);
            }
            gotPublished = false;
        }
        else{
            publishSnackbar(backgroundView, pushNotification.aps.alert.body, Snackbar.LENGTH_LONG);
            gotPublished = true;
        }
        return gotPublished;
    }

    /**
     * Builds and posts a notification with the app's push icon, the default notification sound, a
     * fixed vibrate pattern and LED blink, and auto-cancel on tap. message must be non-null,
     * because its length is checked.
     */
    private void publishNotification(String title, String message, Class<?> activity){
        NotificationCompat.Builder builder = new NotificationCompat.Builder(CynenixApp.Companion.getAppContext());

        // Preparing
        int defaults=0;
        builder.setSmallIcon(R.drawable.ic_gcm_notification)
                .setLargeIcon(BitmapFactory.decodeResource(CynenixApp.Companion.getAppContext().getResources(), R.drawable.ic_gcm_notification))
                .setColor(Color.TRANSPARENT)
                .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                .setContentTitle(title)
                .setContentText(message);

        // Modify Layout for message length
        if (message.length() > 30) {
            // Messages longer than 30 characters get BigTextStyle, so the full text shows when the
            // notification is expanded, and only they set DEFAULT_ALL. A message of exactly 30
            // characters keeps the one-line layout, and setDefaults is never called for it.
            defaults = Notification.DEFAULT_ALL;
            NotificationCompat.BigTextStyle bigStyle = new NotificationCompat.BigTextStyle();
            bigStyle.bigText(message);
            builder.setStyle(bigStyle);
            builder.setDefaults(defaults);
        }
        builder.setAutoCancel(true);
        // Vibrate pattern in milliseconds, alternating off and on: wait 200, vibrate 200, wait
        // 200, vibrate 200.
        long[] vibrate = {200, 200, 200, 200};
        builder.setVibrate(vibrate);
        // The LED blinks on for 1000 ms and off for 200 ms; the first argument is the ARGB colour
        // as an int.
        builder.setLights(4980701, 1000, 200);

        //invoke Activity
        Intent resultIntent = new Intent(CynenixApp.Companion.getAppContext(), activity);
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(CynenixApp.Companion.getAppContext());
        // Adds the activity's parent activities declared in the manifest, so Back from the opened
        // screen goes to its parent instead of leaving the app.
        stackBuilder.addParentStack(activity);
        stackBuilder.addNextIntent(resultIntent);
        // Request code 0 is used for every notification, so notifications that target the same
        // activity share one PendingIntent, which FLAG_UPDATE_CURRENT refreshes instead of
        // creating a new one.
        PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(resultPendingIntent);

        // Notifier which gets new push data and displays it
        notificationManager.notify(appNotificationPreferences.useNextNotificationId(), builder.build());
    }

    /**
     * Shows message in a snackbar anchored to backgroundView, with the text enlarged to 20 sp and
     * allowed up to 10 lines. If the snackbar view or its text view can't be found, a second,
     * unstyled snackbar is shown and false is returned. A null view shows nothing and returns
     * false, so true means the styled snackbar was shown.
     */
    public boolean publishSnackbar(View backgroundView, String message, int length){
        if (backgroundView == null) {
            return false;
        }

        Snackbar snackbar = Snackbar.make(backgroundView, message, length);
        View snackbarView = snackbar.getView();
        if (snackbarView == null) {
            Snackbar.make(backgroundView, message, length).show();
            return false;
        }

        // R.id.snackbar_text is the design library's id for the snackbar's message TextView.
        TextView snackbarTextView = (TextView) snackbarView.findViewById(R.id.snackbar_text);
        if (snackbarTextView == null) {
            Snackbar.make(backgroundView, message, length).show();
            return false;
        }

        snackbarTextView.setTextSize(20f);
        snackbarTextView.setMaxLines(10);
        snackbar.show();
        return true;
    }
}
