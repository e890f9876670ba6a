/*
 * Serves rows of the db_ticket_images table through a content provider. onCreate opens one
 * writable database and caches the content resolver, and query, insert and delete use those two
 * fields for the provider's lifetime. A uri ending in a numeric segment names a db_ticket_id. The
 * bare collection uri is the only shape insert accepts. Insert returns a row uri built from the
 * new row id, and delete removes rows either by selection or by db_ticket_id, notifying observers
 * each time. Update writes nothing and only logs.
 */
package com.ixtatia.cynenix.android.provider;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.util.Log;

import com.ixtatia.cynenix.android.database.DatabaseOpenHelper;
import com.newrelic.agent.android.instrumentation.SQLiteInstrumentation;

public class DBTicketImageProvider extends ContentProvider {

    private static String LOG_TAG = DBTicketImageProvider.class.getSimpleName();

    public static final Uri DB_TICKETS_URI = Uri.parse(
        "content://com.ixtatia.cynenix.android.provider.dbtickets/dbtickets"
    );
    /**
     * Codes that uriMatcher.match returns; an unregistered uri gives NO_MATCH.
     */
    private static final int DB_TICKETS = 1;
    private static final int DB_TICKETS_ID = 2;
    private static final String AUTHORITY = "com.ixtatia.cynenix.android.provider.dbtickets";
    private static final String DB_TICKETS_PATH = "dbtickets";
    private static final UriMatcher uriMatcher = mkUriMatcher();

    private static UriMatcher mkUriMatcher() {
        final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        uriMatcher.addURI(AUTHORITY, DB_TICKETS_PATH, DB_TICKETS);
        // "#" matches only digits, so ".../dbtickets/42" is DB_TICKETS_ID while
        // ".../dbtickets/abc" matches neither pattern.
        uriMatcher.addURI(AUTHORITY, DB_TICKETS_PATH + "/#", DB_TICKETS_ID);
        return uriMatcher;
    }

    // database
    private SQLiteDatabase database;
    /**
     * Both fields are filled once in onCreate and stay null if the provider has no context.
     */
    private ContentResolver contentResolver;

    @Override
    public boolean onCreate() {

        Context context = getContext();
        if (context != null) {
            DatabaseOpenHelper helper = new DatabaseOpenHelper(context);
            contentResolver = context.getContentResolver();
            database = helper.getWritableDatabase();
        }
        // Reports failed start-up when there is no context, because then neither field is set.
        return (database != null) && (contentResolver != null);
    }

    @Override
    public Cursor query(Uri uri, String[] projection,
                        String selection, String[] selectionArgs, String sortOrder) {
        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
        queryBuilder.setTables("db_ticket_images");
        if (uriMatcher.match(uri) != DB_TICKETS_ID) {
            Log.e(LOG_TAG,
                "UnsupportedOperationException : " + String.format("Unsupported uri: %s", uri)
            );
        } else {
            // The appended db_ticket_id condition is joined with AND to any selection the caller
            // passes. The digits-only pattern limits the segment to a number.
            queryBuilder.appendWhere("db_ticket_id="
                + uri.getLastPathSegment());
        }

        Cursor cursor = queryBuilder.query(
            database,
            projection,
            selection,
            selectionArgs,
            sortOrder,
            null,
            null
        );
        // Lets observers of this cursor hear notifyChange calls made on the same uri.
        cursor.setNotificationUri(contentResolver, uri);

        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        switch (uriMatcher.match(uri)) {
            // A directory type for the collection uri and an item type for a single-id uri.
            case DB_TICKETS:
                return "vnd.android.cursor.dir/com.ixtatia.cynenix.android.dbticket";
            case DB_TICKETS_ID:
                return "vnd.android.cursor.item/com.ixtatia.cynenix.android.dbticket";
            default:
                Log.e(LOG_TAG,
                    "UnsupportedOperationException : " + String.format("Unsupported uri: %s", uri)
                );
                return String.format("Unsupported uri: %s", uri);
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {

        long id = 0;
        switch (uriMatcher.match(uri)) {
            case DB_TICKETS:
                id = SQLiteInstrumentation.insert(database, "db_ticket_images", "", values);
                break;
            default:
                Log.e(LOG_TAG,
                    "UnsupportedOperationException : " + String.format("Unsupported uri: %s", uri)
                );
                return uri;
        }
        // SQLite returns the new row id, or -1 on failure. Only a positive id yields a row uri
        // such as ".../dbtickets/12" for id 12, and the notification goes to that row uri.
        // Otherwise the incoming uri comes back unchanged.
        if (id > 0) {
            Uri _uri = ContentUris.withAppendedId(DB_TICKETS_URI, id);
            contentResolver.notifyChange(_uri, null);
            return _uri;
        }
        Log.e(LOG_TAG,
            "UnsupportedOperationException : " + String.format("Unsupported uri: %s", uri)
        );
        return uri;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        try {
            int count;
            switch (uriMatcher.match(uri)) {
                case DB_TICKETS:
                    // The caller's selection picks the rows, and observers are notified even when
                    // the count is 0.
                    count = SQLiteInstrumentation.delete(
                        database, "db_ticket_images", selection, selectionArgs
                    );
                    contentResolver.notifyChange(uri, null);
                    return count;
                case DB_TICKETS_ID:
                    // The id is the digits-only last segment, since "#" admits nothing else, and
                    // it is placed directly into the where clause on db_ticket_id.
                    String id = uri.getLastPathSegment();
                    count = SQLiteInstrumentation.delete(
                        database, "db_ticket_images",
                        "db_ticket_id = " + id, selectionArgs
                    );
                    contentResolver.notifyChange(uri, null);
                    return count;
                default:
                    Log.e(LOG_TAG,
                        "UnsupportedOperationException : " + String.format("Unsupported uri: %s", uri)
                    );
                    // Unmatched uris are rejected here, and the catch below logs the failure
                    // before rethrowing it.
                    throw new IllegalArgumentException(String.format("Unsupported uri: %s", uri));
            }
        } catch (RuntimeException e) {
            // Any runtime failure, including a database error, is logged and then rethrown
            // unchanged, so callers still receive it.
            Log.e(LOG_TAG, "RuntimeException: " + e.getLocalizedMessage());
            throw e;
        }
    }

    @Override
    public int update(Uri uri,
                      ContentValues values, String selection, String[] selectionArgs) {
        return Log.e(LOG_TAG,
            "UnsupportedOperationException : Updating tickets not supported!"
        );
    }
}
