/*
 * Saves one Order through the orders content provider and emits the Uri that the insert returns.
 * The row holds order_id, connection_id and the whole order serialized to JSON by Gson. The insert
 * runs on the io scheduler once subscribed, and again for each new subscription.
 */
package com.ixtatia.cynenix.android.database;

import android.content.ContentValues;
import android.net.Uri;

import com.ixtatia.cynenix.android.CynenixApp;
import com.ixtatia.cynenix.android.models.v9.Order;
import com.ixtatia.cynenix.android.provider.OrdersProvider;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.schedulers.Schedulers;

public class OrderDAO {

    public static Observable<Uri> set(Order order) {
        return Observable.create(new ObservableOnSubscribe<Uri>() {
            @Override
            public void subscribe(ObservableEmitter<Uri> e) throws Exception {
                e.onNext(set());
                e.onComplete();
            }

            // A new Gson is built for each call. connection_id is stored in its own column so that
            // the delete_order trigger can match it without reading the JSON.
            private Uri set() {
                Gson gson = new GsonBuilder().create();
                ContentValues cv = new ContentValues();
                cv.put("order_id", order.id);
                cv.put("connection_id", order.connectionId);
                cv.put("order_json", gson.toJson(order));
                return CynenixApp.Companion.getAppContext().getContentResolver().insert(OrdersProvider.ORDERS_URI, cv);
            }
        }).subscribeOn(Schedulers.io());
    }
}
