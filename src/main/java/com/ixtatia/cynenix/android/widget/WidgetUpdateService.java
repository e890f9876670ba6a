/*
 * A started service whose only work is a Runnable on a main-looper Handler: each run looks up the
 * current WidgetProvider widget ids, marks their listView collection as changed and posts itself
 * again one minute later. onStartCommand restarts that cycle and onDestroy removes it. On Android
 * O and later, onCreate first puts the service in the foreground with a notification on its own
 * channel.
 */
package com.ixtatia.cynenix.android.widget;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;

import com.ixtatia.cynenix.android.R;

/**
 * Runs while station widgets exist (started by WidgetProvider.onUpdate, stopped in onDisabled).
 * Once a minute it marks every widget's departure list as changed, so the minutes until departure
 * are redrawn and WidgetRemoteViewsService reloads departures when its data is stale.
 */
public class WidgetUpdateService extends Service {

    private static final String NOTIFICATION_CHANNEL_ID = "com.ixtatia.cynenix.android.widget.update";
    private static final int NOTIFICATION_ID = 36763;
    private static final long UPDATE_INTERVAL_MILLIS = 60 * 1000;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable refresh = new Runnable() {
        @Override
        public void run() {
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(WidgetUpdateService.this);
            // Ids are fetched on every run, so widgets added or removed since the last run are
            // covered.
            int[] appWidgetIds = appWidgetManager.getAppWidgetIds(
                    new ComponentName(WidgetUpdateService.this, WidgetProvider.class));
            appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetIds, R.id.listView);
            handler.postDelayed(this, UPDATE_INTERVAL_MILLIS);
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        // Started with startForegroundService, so on O and above it must run in the foreground.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            manager.createNotificationChannel(new NotificationChannel(NOTIFICATION_CHANNEL_ID,
                    getString(R.string.app_name), NotificationManager.IMPORTANCE_MIN));
            Notification notification = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID)
                    .setContentTitle(getString(R.string.app_name))
                    .setSmallIcon(R.drawable.app_icon_round)
                    .build();
            startForeground(NOTIFICATION_ID, notification);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Removing before posting keeps a single loop however often the service is started, and
        // each start refreshes at once instead of waiting up to a minute.
        handler.removeCallbacks(refresh);
        handler.post(refresh);
        // START_STICKY has the system recreate the service after it is killed, possibly with a
        // null intent, which this method does not read.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacks(refresh);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not offered; the service is only started.
        return null;
    }
}
