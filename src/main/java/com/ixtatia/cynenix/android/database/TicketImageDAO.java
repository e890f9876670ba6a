/*
 * Keeps ticket images as blobs in the content provider behind DBTicketImageProvider, keyed by a
 * single id written to both db_ticket_id and db_booking_id. One path fetches an order's missing
 * image from the booking service and stores it. Another stores bytes the caller already has, and a
 * third reads the blob back and decodes it into a Bitmap. Each path first looks up the row by id,
 * which goes both into the Uri and into the db_booking_id selection. The two storing paths skip
 * the insert when a row already exists.
 */
package com.ixtatia.cynenix.android.database;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Base64;
import android.util.Log;

import com.ixtatia.cynenix.android.models.v9.Order;
import com.ixtatia.cynenix.android.networking.services.BookingRestAdapter;
import com.ixtatia.cynenix.android.provider.DBTicketImageProvider;
import com.ixtatia.cynenix.android.utils.rxutils.ObservableIoTransformer;
import com.newrelic.agent.android.instrumentation.BitmapFactoryInstrumentation;

import io.reactivex.Flowable;

import org.reactivestreams.Publisher;
import org.reactivestreams.Subscriber;

public class TicketImageDAO {
    private static final String TAG = TicketImageDAO.class.getCanonicalName();

    /**
     * Emits the order once its image is stored or was already present. The Base64 ticketImage from
     * getBookingsId is decoded and inserted. If the insert throws, the error goes to onError; if
     * it returns a null Uri, the subscriber gets no event at all. Errors from the request itself
     * are only logged and are not passed on to the subscriber.
     */
    public static Flowable<Order> storeDBTicketImgFromBookingRequest(final Context context, Order dbOrder,
            BookingRestAdapter bookingRestAdapter) {

        return Flowable.unsafeCreate(subscriber -> {

            final ContentResolver resolver =
                    context.getContentResolver();
            // The order id is appended to the Uri and passed as the selection argument, since
            // both key columns hold it.
            Cursor imgCursor = resolver.query(Uri.withAppendedPath(DBTicketImageProvider.DB_TICKETS_URI, dbOrder.id),
                    null, "db_booking_id = ?",
                    new String[]{dbOrder.id}, null);

            // When a row already exists, no request is made. The cursor is closed on both branches
            // before going on.
            if (imgCursor != null && imgCursor.getCount() > 0) {
                imgCursor.close();
                subscriber.onNext(dbOrder);
                subscriber.onComplete();
                return;
            } else if (imgCursor != null) {
                imgCursor.close();
            }

            bookingRestAdapter.getBookingsId(dbOrder.id).toObservable().compose(new ObservableIoTransformer<>()).
                    subscribe(dbBookingIdResponse -> {
                                byte[] bImg = Base64.decode(dbBookingIdResponse.ticketImage, Base64.DEFAULT);

                                Uri uri = null;
                                try {
                                    ContentValues cv = new ContentValues();
                                    cv.put("db_ticket_id", dbOrder.id);
                                    cv.put("db_booking_id", dbOrder.id);
                                    cv.put("db_image", bImg);
                                    uri = resolver.insert(DBTicketImageProvider.DB_TICKETS_URI, cv);
                                } catch (Exception e) {
                                    subscriber.onError(e);
                                }
                                if (uri != null) {
                                    subscriber.onNext(dbOrder);
                                    subscriber.onComplete();
                                }
                            },

                            error -> {
                                Log.e(TAG, "bookings/id: ", error);
                            });
        });
    }


    /**
     * Synchronous variant for bytes already in hand. It runs on the calling thread, does nothing
     * if the id already has a row, and logs insert failures instead of throwing them.
     */
    public static void storeDBTicketImageLocally(final Context context, String bookingId, byte[] bImage) {
        final ContentResolver resolver = context.getContentResolver();
        Cursor imgCursor = resolver.query(Uri.withAppendedPath(DBTicketImageProvider.DB_TICKETS_URI, bookingId),
                null, "db_booking_id = ?", new String[]{bookingId}, null);
        if (imgCursor != null) {
            if (imgCursor.getCount() > 0) {
                imgCursor.close();
                return;
            } else {
                imgCursor.close();
            }
        }

        try {
            ContentValues cv = new ContentValues();
            cv.put("db_ticket_id", bookingId);
            cv.put("db_booking_id", bookingId);
            cv.put("db_image", bImage);
            resolver.insert(DBTicketImageProvider.DB_TICKETS_URI, cv);
        } catch (Exception e) {
            Log.e(TAG, "DB Img Storage Error", e);
        }
    }

    /**
     * Emits one Bitmap and completes when a row exists. With no row or a null cursor, it emits
     * nothing and never completes. The blob bytes are copied out before the cursor is closed and
     * the image decoded. No scheduler is set, so the query and the decoding run on the subscribing
     * thread.
     */
    public static Flowable<Bitmap> getDBTicketImage(final Context context, String dbId) {
        return Flowable.unsafeCreate(new Publisher<Bitmap>() {
            @Override
            public void subscribe(Subscriber<? super Bitmap> s) {

                ContentResolver resolver = context.getContentResolver();
                Cursor cursor = resolver.query(Uri.withAppendedPath(DBTicketImageProvider.DB_TICKETS_URI, dbId),
                        null, "db_booking_id = ?",
                        new String[]{dbId}, null);
                if (cursor != null) {
                    if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                        byte[] bImage = cursor.getBlob(cursor.getColumnIndex("db_image"));
                        cursor.close();
                        Bitmap bmpDBTicketImg = BitmapFactoryInstrumentation.decodeByteArray(bImage, 0, bImage.length);
                        s.onNext(bmpDBTicketImg);
                        s.onComplete();
                    } else {
                        cursor.close();
                    }
                }

            }
        });
    }
}
