/*
 * Builds and cancels an ongoing countdown notification for a car2go booking. Each call of
 * updateCountdown rebuilds the notification and posts it under order.connectionId, replacing the
 * previous one, and removeCountdown cancels that same id. The notification shows a clock bitmap of
 * remaining versus total minutes. Tapping it reopens the order screen. It also carries a
 * cancel-booking button that sends a broadcast, limited to this app's package, with the order and
 * booking attached.
 */
package com.ixtatia.cynenix.android.notification;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;

import com.ixtatia.cynenix.android.R;
import com.ixtatia.cynenix.android.activities.car2go.Car2goOrderActivity;
import com.ixtatia.cynenix.android.models.booking.BookingCar2Go;
import com.ixtatia.cynenix.android.models.v9.Order;
import com.ixtatia.cynenix.android.utils.UIUtils;

import java.util.concurrent.TimeUnit;

public class Car2GoPreOreoNotificationHelper {

    private static final String TAG = Car2GoPreOreoNotificationHelper.class.getName();

    /**
     * Creates a notification button labelled with the given string resource, upper-cased in the
     * default locale. Tapping it sends a broadcast with the given action string, and setPackage
     * limits that broadcast to this app. The order and booking travel as Serializable extras.
     */
    @SuppressWarnings("deprecation")
    private static NotificationCompat.Action buildAction(Context context, Order order, BookingCar2Go booking, int drawRedId,
                                                         int string, String action) {
        String actionLabel = context.getString(string).toUpperCase();

        Intent intent = new Intent(action);
        intent.setPackage(context.getPackageName());
        Bundle bundle = new Bundle();
        bundle.putSerializable("order", order);
        bundle.putSerializable("booking", booking);
        intent.putExtras(bundle);
        // With request code order.connectionId and FLAG_UPDATE_CURRENT, a later call for the same
        // order and action reuses this PendingIntent and replaces its extras.
        PendingIntent pIntent = PendingIntent.getBroadcast(context, order.connectionId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        return new NotificationCompat.Action.Builder(drawRedId, actionLabel, pIntent).build();
    }

    /**
     * Cancels the countdown by the same connectionId used to post it; a null order does nothing.
     */
    public static void removeCountdown(Context mContext, Order order) {
        if (order != null) {
            NotificationManagerCompat notificationManager = NotificationManagerCompat.from(mContext);
            notificationManager.cancel(order.connectionId);
        }
    }

    private static PendingIntent buildPendingIntent(Context context, Order order, BookingCar2Go booking) {
        Intent notificationIntent = Car2goOrderActivity.createIntent(context, order, booking);
        // REORDER_TO_FRONT brings an existing Car2goOrderActivity forward instead of starting
        // another copy. SINGLE_TOP delivers the intent to it through onNewIntent when it is
        // already on top.
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // connectionId as the request code gives each order its own PendingIntent, and
        // FLAG_UPDATE_CURRENT refreshes its extras from createIntent on every update.
        return PendingIntent.getActivity(context, order.connectionId, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    }


    @SuppressLint("NewApi")
    public void updateCountdown(Context mContext, Order order, BookingCar2Go booking, Bitmap backgroundImage, long totalMillis, long millisUntilFinished) {
        // Both durations are cut down to whole minutes, e.g. 299999 ms left gives 4, so the label,
        // ticker and colour change only at minute boundaries.
        int untilMinutes = (int) TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished);
        int totalMinutes = (int) TimeUnit.MILLISECONDS.toMinutes(totalMillis);

        String title = mContext.getString(R.string.push_notification_title_countdown);

        StringBuilder message = new StringBuilder();
        // Content text is a tab, the localized remaining-minutes string, two tabs and then the
        // plate number; booking.vehicle must be non-null.
        message.append("\t")
                .append(mContext.getString(R.string.count_down_messsage_time, untilMinutes))
                .append("\t\t")
                .append(booking.vehicle.plateNumber);

        NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(mContext);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(mContext);

        int backgroundColor = mContext.getResources().getColor(R.color.color_car2go);
        // The clock is drawn green while more than 5 minutes remain and red from 5 down: 6 gives
        // green, 5 gives red.
        int foregroundColor = untilMinutes > 5 ? mContext.getResources().getColor(R.color.green) : Color.RED;

        notificationBuilder.setContentText(message.toString());
        notificationBuilder.setContentTitle(title);
        notificationBuilder.setTicker(String.valueOf(untilMinutes));
        notificationBuilder.setCategory(NotificationCompat.CATEGORY_ALARM);
        // An ongoing notification cannot be swiped away by the user; removeCountdown is what
        // cancels it.
        notificationBuilder.setOngoing(true);

        notificationBuilder.setSmallIcon(R.drawable.ic_timer);
        // UIUtils draws the clock from the remaining and total minutes in the car2go background
        // colour and the foreground colour chosen above.
        notificationBuilder.setLargeIcon(UIUtils.getClockBitmap(mContext, untilMinutes, totalMinutes, backgroundColor, foregroundColor));

        notificationBuilder.setContentIntent(buildPendingIntent(mContext, order, booking));

        BookingCar2Go.HWVersion hardwareVersion = booking.vehicle.hardwareVersion;
        BookingCar2Go.HWVersion hw2Version = BookingCar2Go.HWVersion.HW2;
        // The cancel button has no icon (resource 0) and broadcasts the CANCEL action string with
        // the order and booking as extras.
        notificationBuilder.addAction(buildAction(mContext, order, booking, 0, R.string.cancel_booking, "com.ixtatia.cynenix.android.car2go.action.CANCEL"));

        notificationBuilder.setColor(mContext.getResources().getColor(R.color.v2));
        // Maximum priority ranks the notification above others on pre-Oreo versions, where
        // priority, not a channel, sets its importance.
        notificationBuilder.setPriority(NotificationCompat.PRIORITY_MAX);
        NotificationCompat.BigPictureStyle bigPictureStyle = new NotificationCompat.BigPictureStyle();
        // Without a background image the expanded style shows no picture but still shows the title
        // and the summary text.
        if (backgroundImage != null) {
            bigPictureStyle.bigPicture(backgroundImage);
        }
        bigPictureStyle.setBigContentTitle(title);
        bigPictureStyle.setSummaryText(message);
        notificationBuilder.setStyle(bigPictureStyle);

        // Posting under connectionId replaces the previous countdown for this order instead of
        // stacking a new notification.
        notificationManagerCompat.notify(order.connectionId, notificationBuilder.build());
    }
}
