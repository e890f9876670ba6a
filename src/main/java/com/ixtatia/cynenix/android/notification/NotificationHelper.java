/*
 * Turns a push Intent into a PushNotification by parsing the JSON string in its "data" extra with
 * Moshi, building a new Moshi adapter on each call. parseIntent returns null when the intent has
 * no extras. Malformed JSON throws IOException, and JSON of the wrong shape throws
 * JsonDataException.
 */
package com.ixtatia.cynenix.android.notification;

import android.content.Intent;
import android.os.Bundle;

import com.ixtatia.cynenix.android.models.v9.PushNotification;
import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.JsonDataException;
import com.squareup.moshi.Moshi;

import java.io.IOException;

public class NotificationHelper {

    public static PushNotification parseIntent(Intent intent) throws JsonDataException, IOException {
        JsonAdapter<PushNotification> pushNotificationJsonAdapter = new Moshi.Builder().build().adapter(PushNotification.class);
        Bundle extras = intent.getExtras();
        if (extras == null) {
            return null;
        }
        return pushNotificationJsonAdapter.fromJson(extras.getString("data"));
    }

}
