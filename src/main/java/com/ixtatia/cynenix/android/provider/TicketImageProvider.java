/*
 * Serves rows of the ticket_images table through a content provider. onCreate opens one writable
 * database and caches the content resolver, and query, insert and delete use those two fields for
 * the provider's lifetime. A uri ending in a numeric segment names a ticket_id. The bare
 * collection uri is the only shape insert accepts. Query and delete throw IllegalArgumentException
 * for unmatched uris, getType returns null for them, and insert returns null. Update writes
 * nothing and only logs.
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

public class TicketImageProvider extends ContentProvider {

    private static String LOG_TAG = TicketImageProvider.class.getSimpleName();

    public static final Uri TICKETS_URI =
            Uri.parse("content://com.ixtatia.cynenix.android.provider.tickets/tickets");
    /**
     * Codes that uriMatcher.match returns; an unregistered uri gives NO_MATCH and reaches the
     * default branches.
     */
    private static final int TICKETS = 1;
    private static final int TICKETS_ID = 2;

    private static final String AUTHORITY = "com.ixtatia.cynenix.android.provider.tickets";

    private static final String TICKETS_PATH = "tickets";

    private static final UriMatcher uriMatcher = mkUriMatcher();

    private static UriMatcher mkUriMatcher() {
        UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        uriMatcher.addURI(AUTHORITY, TICKETS_PATH, TICKETS);
        // "#" matches only digits, so ".../tickets/42" is TICKETS_ID while ".../tickets/abc"
        // matches neither pattern.
        uriMatcher.addURI(AUTHORITY, TICKETS_PATH + "/#", TICKETS_ID);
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
        queryBuilder.setTables("ticket_images");

        // The collection uri queries the whole table; an unmatched uri is logged and rejected.
        switch (uriMatcher.match(uri)) {
            case TICKETS:
                break;
            case TICKETS_ID:
                // The ticket_id condition is joined with AND to any selection the caller passes.
                // The digits-only pattern limits the segment to a number.
                queryBuilder.appendWhere("ticket_id="
                        + uri.getLastPathSegment());
                break;
            default:
                Log.e(LOG_TAG, "UnsupportedOperationException : " + String.format("Unsupported uri: %s", uri));
                throw new IllegalArgumentException(String.format("Unsupported uri: %s", uri));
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
            case TICKETS:
                return "vnd.android.cursor.dir/com.ixtatia.cynenix.android.ticket";
            case TICKETS_ID:
                return "vnd.android.cursor.item/com.ixtatia.cynenix.android.ticket";
            default:
                Log.e(LOG_TAG, "UnsupportedOperationException : " + String.format("Unsupported uri: %s", uri));
                return null;
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {

        long id = 0;
        switch (uriMatcher.match(uri)) {
            case TICKETS:
                // The insert returns the new SQLite row id, or -1 if it failed.
                id = SQLiteInstrumentation.insert(database, "ticket_images", "", values);
                break;
            default:
                Log.e(LOG_TAG, "UnsupportedOperationException : " + String.format("Unsupported uri: %s", uri));
                // Unmatched uris are not rejected with an exception; the caller gets null
                // back, as it also does when the insert fails below.
                return null;
        }
        // Only a positive id yields a row uri, for example ".../tickets/12" for id 12. Observers
        // are notified on that row uri rather than on the collection uri.
        if (id > 0) {
            Uri _uri = ContentUris.withAppendedId(TICKETS_URI, id);
            contentResolver.notifyChange(_uri, null);
            return _uri;
        }
        Log.e(LOG_TAG, "UnsupportedOperationException : " + String.format("Unsupported uri: %s", uri));
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        try {
            int count;
            switch (uriMatcher.match(uri)) {
                case TICKETS:
                    // The caller's selection picks the rows, and observers are notified even when
                    // the count is 0.
                    count = SQLiteInstrumentation.delete(database, "ticket_images", selection, selectionArgs);
                    contentResolver.notifyChange(uri, null);
                    return count;
                case TICKETS_ID:
                    // The id is the digits-only last segment, since "#" admits nothing else, and
                    // it is placed directly into the where clause on ticket_id.
                    String id = uri.getLastPathSegment();
                    count = SQLiteInstrumentation.delete(
                            database,
                            "ticket_images",
                            "ticket_id = " + id,
                            selectionArgs);
                    contentResolver.notifyChange(uri, null);
                    return count;
                default:
                    Log.e(LOG_TAG, "UnsupportedOperationException : " + String.format("Unsupported uri: %s", uri));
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
        return Log.e(LOG_TAG, "UnsupportedOperationException : Updating tickets not supported!");
    }
}
