/*
 * Stores and loads favorite connections as JSON rows through the app's content resolver. addAll
 * turns each FavoriteConnection into a row holding its connection_id and its Moshi-serialized
 * JSON, then bulk-inserts them all. getAll queries every row and parses connection_json back into
 * objects. Both wrap their work in a Flowable, so nothing touches storage until someone
 * subscribes, and each subscription repeats the work. addAll runs on the io scheduler, while
 * getAll sets no scheduler and runs on the subscribing thread.
 */
package com.ixtatia.cynenix.android.database;

import android.content.ContentValues;
import android.database.Cursor;

import com.ixtatia.cynenix.android.CynenixApp;
import com.ixtatia.cynenix.android.models.v9.FavoriteConnection;
import com.ixtatia.cynenix.android.provider.ConnectionsProvider;
import com.ixtatia.cynenix.android.utils.CustomMoshiInstance;
import com.ixtatia.cynenix.android.utils.LogUtil;
import com.google.common.collect.Iterables;

import com.google.gson.JsonSyntaxException;

import io.reactivex.Flowable;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.reactivestreams.Publisher;
import org.reactivestreams.Subscriber;

public class ConnectionsDAO {
    private static final String TAG = ConnectionsDAO.class.getCanonicalName();

    /**
     * Emits the input list itself, not what storage now holds, once the bulk insert returns. If
     * building or inserting the rows throws anything, the throwable goes to onError and nothing is
     * emitted. An empty list gives bulkInsert an empty array, and the same empty list is emitted.
     */
    public static Flowable<List<FavoriteConnection>> addAll(final List<FavoriteConnection> connections) {
        return Flowable.unsafeCreate(new Publisher<List<FavoriteConnection>>() {
            @Override
            public void subscribe(Subscriber<? super List<FavoriteConnection>> s) {
                try {
                    addAll();
                } catch (Throwable e) {
                    s.onError(e);
                    return;
                }
                s.onNext(connections);
                s.onComplete();
            }

            // One CustomMoshiInstance serializes every row in the batch. The count returned by
            // bulkInsert is passed back, but subscribe does not read it.
            private int addAll() {
                CustomMoshiInstance cmi = new CustomMoshiInstance();
                List<ContentValues> cvs = new ArrayList<>();
                for (FavoriteConnection c : connections) {
                    ContentValues cv = new ContentValues();
                    cv.put("connection_id", c.connectionId);
                    cv.put("connection_json", cmi.getMoshi().adapter(FavoriteConnection.class).toJson(c));
                    cvs.add(cv);
                }
                ContentValues[] array = Iterables.toArray(cvs, ContentValues.class);
                return CynenixApp.Companion.getAppContext().getContentResolver().bulkInsert(ConnectionsProvider.CONNECTIONS_URI, array);
            }
        }).subscribeOn(Schedulers.io());
    }

    public static Flowable<List<FavoriteConnection>> getAll() {
        return Flowable.unsafeCreate(new Publisher<List<FavoriteConnection>>() {
            @Override
            public void subscribe(Subscriber<? super List<FavoriteConnection>> s) {
                List<FavoriteConnection> x = get();
                s.onNext(x);
                s.onComplete();
            }

            // Returns an empty list when the query gives back no cursor. A row whose JSON read
            // throws IOException still adds an entry, left null, and only its stack trace is
            // printed, so the list keeps one element per row read.
            private List<FavoriteConnection> get() {
                List<FavoriteConnection> l = new ArrayList<>();
                CustomMoshiInstance cmi = new CustomMoshiInstance();
                Cursor c = CynenixApp.Companion.getAppContext().getContentResolver().query(ConnectionsProvider.CONNECTIONS_URI, null, null, null, null);
                if (c != null) {
                    // The finally block closes the cursor even when getColumnIndexOrThrow throws
                    // because the connection_json column is missing.
                    try {
                    while (c.moveToNext()) {
                        try {
                            String json = c.getString(c.getColumnIndexOrThrow("connection_json"));
                            FavoriteConnection connection = null;
                            try {
                                connection = cmi.getMoshi().adapter(FavoriteConnection.class).fromJson(json);
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            l.add(connection);
                        } catch (JsonSyntaxException exception) {
                            LogUtil.logException(exception);
                        }
                    }
                    } finally {
                        c.close();
                    }
                }
                return l;
            }
        });
    }
}
