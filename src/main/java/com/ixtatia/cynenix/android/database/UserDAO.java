/*
 * Stores payment profiles and typed user values through the app's content provider, and reads
 * single user values back. UserValuesBuilder collects rows that have a "key" column (the ValueType
 * name) and a "value" column. insertUserValues bulk-inserts those rows at VALUES_URI, and
 * getUserValue queries that URI with the same name appended. Each Flowable variant runs its insert
 * inside subscribe, emits the inserted-row count and then completes, so nothing is written until
 * something subscribes.
 */
package com.ixtatia.cynenix.android.database;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.ixtatia.cynenix.android.CynenixApp;
import com.ixtatia.cynenix.android.models.v9.PaymentProfile;
import com.ixtatia.cynenix.android.provider.UserDataProvider;
import com.google.common.collect.Iterables;

import io.reactivex.Flowable;

import java.util.ArrayList;
import java.util.List;

import org.reactivestreams.Publisher;
import org.reactivestreams.Subscriber;

public class UserDAO {

    public enum ValueType {
        IDENT_BAHNCARD_NUMBER,
        IDENT_BAHNBONUS_NUMBER,
        IDENT_BAHNCARD_DATE,
        IDENT_BAHNBONUS_DATE,
        BAHNBONUS_NUMBER
    }

    /**
     * Turns each profile into one row with profile_id and profile_name and sends all rows to the
     * provider in a single bulkInsert; an empty list sends a zero-length array, and the result is
     * the count the provider reports.
     */
    private static int insertPaymentProfiles(List<PaymentProfile> paymentProfileList) {
        List<ContentValues> valuesList = new ArrayList<>();
        for (PaymentProfile paymentProfile : paymentProfileList) {
            ContentValues paymentProfileValues = new ContentValues();
            paymentProfileValues.put("profile_id", paymentProfile.getId());
            paymentProfileValues.put("profile_name", paymentProfile.getName());
            valuesList.add(paymentProfileValues);
        }
        return CynenixApp.Companion.getAppContext().getContentResolver()
                .bulkInsert(UserDataProvider.PAYMENT_PROFILES_URI, Iterables.toArray(valuesList, ContentValues.class));
    }

    /**
     * The insert runs once per subscription and on the subscribing thread, so subscribing twice
     * inserts the profiles twice.
     */
    public static Flowable<Integer> insertPaymentProfilesObservable(final List<PaymentProfile> paymentProfileList) {
        return Flowable.unsafeCreate(new Publisher<Integer>() {
            @Override
            public void subscribe(Subscriber<? super Integer> subscriber) {
                int nmbrInsertedRows = insertPaymentProfiles(paymentProfileList);
                subscriber.onNext(nmbrInsertedRows);
                subscriber.onComplete();
            }
        });
    }

    /**
     * Sends every row collected in the builder so far in one bulkInsert.
     */
    public static int insertUserValues(UserDAO.UserValuesBuilder values) {
        return CynenixApp.Companion.getAppContext().getContentResolver()
                .bulkInsert(UserDataProvider.VALUES_URI, Iterables.toArray(values.build(), ContentValues.class));
    }

    public static Flowable<Integer> insertUserValuesObservable(final UserDAO.UserValuesBuilder values) {
        return Flowable.unsafeCreate(new Publisher<Integer>() {
            @Override
            public void subscribe(Subscriber<? super Integer> subscriber) {
                int nmbrInsertedValues = insertUserValues(values);
                subscriber.onNext(nmbrInsertedValues);
                subscriber.onComplete();
            }
        });
    }


    /**
     * The value type's enum name is appended as the last path segment of VALUES_URI, matching the
     * "key" that addValues stores for that type.
     */
    public static String getUserValue(UserDAO.ValueType valueType) {
        Uri uri = Uri.withAppendedPath(UserDataProvider.VALUES_URI, valueType.name());
        ContentResolver contentResolver = CynenixApp.Companion.getAppContext().getContentResolver();
        Cursor cursor = contentResolver
                .query(uri, null, null, null, null);
        // The empty string is returned both when no row matches and when the stored value is
        // itself empty, so callers cannot tell the two apart.
        String returnValue = "";
        if (cursor.moveToFirst()) {
            returnValue = (cursor.getString(cursor.getColumnIndexOrThrow("value")));
        }
        // The cursor is closed before returning, because only the string read from it is kept.
        cursor.close();
        return returnValue;
    }

    /**
     * addValues returns this so calls can be chained, and adding the same type twice keeps two
     * separate rows.
     */
    public static final class UserValuesBuilder {
        private final List<ContentValues> contentValuesList = new ArrayList<>();

        public UserDAO.UserValuesBuilder addValues(UserDAO.ValueType valueType, String value) {
            ContentValues v = new ContentValues();
            v.put("key", valueType.name());
            v.put("value", value);
            contentValuesList.add(v);
            return this;
        }


        /**
         * Returns the builder's own list rather than a copy, so rows added after build() also show
         * up in that list.
         */
        public List<ContentValues> build() {
            return contentValuesList;
        }
    }

}
