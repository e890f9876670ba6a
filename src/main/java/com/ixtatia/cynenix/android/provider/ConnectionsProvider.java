/*
 * Serves the "connections" table of the app's SQLite database through a content provider with two
 * uri shapes: the collection uri, and the collection uri plus one segment naming a connection_id.
 * Query and delete accept both shapes. Insert, update and bulkInsert accept only the collection
 * uri and throw UnsupportedOperationException for anything else. Rows are written through
 * insertWithConflict, which replaces on conflict. Successful changes notify observers of the uri
 * the caller passed, and query registers that uri on the cursor it returns. bulkInsert empties the
 * table first, so it replaces the whole set.
 */
package com.ixtatia.cynenix.android.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.ixtatia.cynenix.android.database.DatabaseOpenHelper;
import com.newrelic.agent.android.instrumentation.SQLiteInstrumentation;

public class ConnectionsProvider extends ContentProvider {

    public static final Uri CONNECTIONS_URI = Uri.parse(
        "content://com.ixtatia.cynenix.android.provider.connections/connections");

    public static final Uri CONNECTIONS_URI_ERROR = Uri.parse(
        "content://com.ixtatia.cynenix.android.provider.connections/connections/error");

    /**
     * Codes that uriMatcher.match returns for the two registered shapes; any other uri gives
     * NO_MATCH and reaches the default branches.
     */
    private static final int CONNECTION = 100;
    private static final int CONNECTION_ID = 101;

    private static final UriMatcher uriMatcher = mkUriMatcher();

    private static UriMatcher mkUriMatcher() {
        final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        uriMatcher.addURI("com.ixtatia.cynenix.android.provider.connections", "connections", CONNECTION);
        // "*" accepts any text in one segment, not only digits, so ".../connections/abc" matches,
        // while ".../connections/5/x" does not.
        uriMatcher.addURI("com.ixtatia.cynenix.android.provider.connections", "connections/*", CONNECTION_ID);
        return uriMatcher;
    }

    /**
     * Set in onCreate; each operation asks it for a readable or writable database at call time
     * instead of holding one open.
     */
    private DatabaseOpenHelper dbHelper;

    @Override
    public boolean onCreate() {
        dbHelper = new DatabaseOpenHelper(getContext());
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {

        Cursor cursor;
        switch (uriMatcher.match(uri)) {
            case CONNECTION:
                final SQLiteDatabase db = dbHelper.getReadableDatabase();
                cursor = SQLiteInstrumentation.query(
                    db, "connections", projection, selection, selectionArgs, null, null, sortOrder
                );
                break;
            case CONNECTION_ID:
                // The id is passed as a bound argument, and for this shape the caller's selection
                // and selectionArgs are not used.
                String id = uri.getLastPathSegment();
                final SQLiteDatabase dbId = dbHelper.getReadableDatabase();
                cursor = SQLiteInstrumentation.query(
                    dbId, "connections", projection,
                    "connection_id = ?",
                    new String[]{id},
                    null, null, sortOrder
                );
                break;
            default:
                throw new UnsupportedOperationException(
                    String.format("Unknown uri: %s", uri)
                );
        }
        // Lets observers of the cursor hear the notifyChange calls that insert, update, delete and
        // bulkInsert make on the same uri.
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        switch (uriMatcher.match(uri)) {
            case CONNECTION: {
                // The returned uri carries the SQLite row id from the insert; for example, id 7
                // gives ".../connections/7". Observers are notified on the incoming uri, not on
                // this row uri.
                final long id = insertWithConflict(values);
                final Uri orderUri = Uri.withAppendedPath(CONNECTIONS_URI, String.valueOf(id));
                getContext().getContentResolver().notifyChange(uri, null);
                return orderUri;
            }
            default:
                throw new UnsupportedOperationException(
                    String.format("Unknown uri: %s", uri)
                );
        }
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        final SQLiteDatabase db = dbHelper.getWritableDatabase();
        final int deletes;
        // Any other uri, unmatched ones included, deletes with the caller's own selection, and a
        // null selection removes every row.
        if (uriMatcher.match(uri) == CONNECTION_ID) {
            deletes = SQLiteInstrumentation.delete(
                db, "connections", "connection_id = ?", new String[]{uri.getLastPathSegment()}
            );
        } else {
            deletes = SQLiteInstrumentation.delete(db, "connections", selection, selectionArgs);
        }
        // Observers are notified only when at least one row was removed.
        if (deletes != 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return deletes;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {

        switch (uriMatcher.match(uri)) {
            case CONNECTION: {
                final SQLiteDatabase db = dbHelper.getWritableDatabase();
                // The caller's selection chooses the rows, and only a non-zero count triggers a
                // notification.
                final long updates = SQLiteInstrumentation.update(db, "connections", values, selection, selectionArgs);
                if (updates != 0) {
                    getContext().getContentResolver().notifyChange(uri, null);
                }
                return (int) updates;
            }
            default:
                throw new UnsupportedOperationException(
                    String.format("Unknown uri: %s", uri)
                );
        }
    }

    @Override
    public int bulkInsert(Uri uri, ContentValues[] values) {
        switch (uriMatcher.match(uri)) {
            case CONNECTION: {
                int inserts = 0;
                final SQLiteDatabase db = dbHelper.getWritableDatabase();
                // The clearing delete and all the inserts share one transaction. If any insert
                // throws, endTransaction runs without setTransactionSuccessful and rolls
                // everything back, so the old rows stay, the exception propagates, and nothing is
                // notified.
                db.beginTransaction();
                try {
                    SQLiteInstrumentation.delete(db, "connections", null, null);

                    // An empty array just empties the table and returns 0. inserts counts one for
                    // each value written.
                    for (ContentValues value : values) {
                        insertWithConflict(value);
                        inserts++;
                    }
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }

                getContext().getContentResolver().notifyChange(uri, null);
                return inserts;
            }
            default:
                throw new UnsupportedOperationException(
                    String.format("Unknown uri: %s", uri)
                );
        }
    }

    private long insertWithConflict(ContentValues value) {
        final SQLiteDatabase db = dbHelper.getWritableDatabase();
        // With CONFLICT_REPLACE, a row that clashes on a unique or primary key is deleted and the
        // new one is inserted, so writing an existing connection again overwrites it. A result of
        // -1 is turned into an exception, so no uri or count is built from a failed row.
        final long id = SQLiteInstrumentation.insertWithOnConflict(
            db, "connections", null, value, SQLiteDatabase.CONFLICT_REPLACE
        );

        if (id == -1) {
            throw new RuntimeException(
                String.format("Database ORDER insert failed! Content values: %s", value.toString())
            );
        }
        return id;
    }
}
