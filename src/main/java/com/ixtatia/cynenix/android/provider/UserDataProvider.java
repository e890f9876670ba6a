/*
 * Exposes two SQLite tables, payment_profile and user_values, through content URIs under one
 * authority, and routes each call by the integer code its UriMatcher assigns. onCreate builds the
 * DatabaseOpenHelper that query, insert, bulkInsert, delete and update open their databases from,
 * so it must run before any of them. Reads tie the returned cursor to the request URI, and each
 * write method calls notifyChange on that same URI so observers can reload. Inserts replace rows
 * on conflict, and bulk inserts wrap all their rows in one transaction.
 */
package com.ixtatia.cynenix.android.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.util.Log;

import com.ixtatia.cynenix.android.database.DatabaseOpenHelper;
import com.newrelic.agent.android.instrumentation.SQLiteInstrumentation;

public class UserDataProvider extends ContentProvider {

    private static final String TAG = UserDataProvider.class.getSimpleName();

    /**
     * Base URIs for clients; insert appends the new row id to one of these to build the URI it
     * returns.
     */
    public static final Uri PAYMENT_PROFILES_URI = Uri.parse("content://com.ixtatia.cynenix.android.provider.userdata/payment_profiles");
    public static final Uri VALUES_URI = Uri.parse("content://com.ixtatia.cynenix.android.provider.userdata/user_values");

    /**
     * Built once at class load and shared by every instance; the shown code only reads it after
     * construction.
     */
    private static final UriMatcher uriMatcher = mkUriMatcher();
    /**
     * Assigned in onCreate and null until then.
     */
    private DatabaseOpenHelper cynenixDbHelper;

    /**
     * Maps paths under the authority to codes: 100 and 200 for a whole table, 101 and 201 for one
     * row whose id or key is the last path segment. The * wildcard matches exactly one segment, so
     * payment_profiles/42 gives 101, while payment_profiles/42/x matches nothing and yields
     * NO_MATCH (-1).
     */
    private static UriMatcher mkUriMatcher() {
        UriMatcher matcher = new UriMatcher( UriMatcher.NO_MATCH);
        matcher.addURI("com.ixtatia.cynenix.android.provider.userdata", "payment_profiles", 100);
        matcher.addURI("com.ixtatia.cynenix.android.provider.userdata", "payment_profiles/*", 101);

        matcher.addURI("com.ixtatia.cynenix.android.provider.userdata", "user_values", 200);
        matcher.addURI("com.ixtatia.cynenix.android.provider.userdata", "user_values/*", 201);

        return matcher;
    }

    /**
     * Only constructs the helper; returning true tells the framework the provider loaded.
     */
    @Override
    public boolean onCreate() {
        cynenixDbHelper = new DatabaseOpenHelper(getContext());
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {

        Cursor cursor;

        // Unmatched URIs, including -1 from NO_MATCH, fall to the default branch and throw.
        int uriType = uriMatcher.match(uri);

        switch (uriType) {
            case 100:        // payment_profiles
                cursor = SQLiteInstrumentation.query(cynenixDbHelper.getReadableDatabase(),
                        "payment_profile",
                        projection,
                        selection,
                        selectionArgs,
                        null,
                        null,
                        sortOrder);
                break;
            // The caller's selection and selectionArgs are not used here; the row comes from the
            // path, so .../payment_profiles/42 queries profile_id = '42'.
            case 101:        // payment_profiles/<id>
                cursor = SQLiteInstrumentation.query(cynenixDbHelper.getReadableDatabase(),
                        "payment_profile",
                        projection,
                        "profile_id = ?",
                        new String[]{uri.getLastPathSegment()},
                        null,
                        null,
                        sortOrder);
                break;
            // As with a single profile, the key is the last path segment, so .../user_values/token
            // queries key = 'token'.
            case 201:        // user_values/<key>
                cursor = SQLiteInstrumentation.query(cynenixDbHelper.getReadableDatabase(),
                        "user_values",
                        projection,
                        "key = ?",
                        new String[]{uri.getLastPathSegment()},
                        null,
                        null,
                        sortOrder);
                break;
            default:
                throw new UnsupportedOperationException("Unknown uri: " + uri);
        }

        // Registering the request URI means a notifyChange on that URI from the write methods
        // tells this cursor's observers to requery.
        cursor.setNotificationUri(getContext().getContentResolver(), uri);

        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {

        long id = 0;
        Uri resultUri;

        int uriType = uriMatcher.match(uri);

        switch (uriType) {
            case 100:
                // CONFLICT_REPLACE removes any existing row that breaks a uniqueness constraint
                // and inserts the new one, so inserting the same profile again overwrites it; -1
                // still signals failure.
                id = SQLiteInstrumentation.insertWithOnConflict(cynenixDbHelper.getWritableDatabase(),
                        "payment_profile",
                        null,
                        values,
                        SQLiteDatabase.CONFLICT_REPLACE);
                if (id == -1) {
                    throw new RuntimeException("Database insert paymentMethod profile failed! " +
                            "Content values: " + values.toString());
                }
                resultUri = Uri.withAppendedPath(PAYMENT_PROFILES_URI, String.valueOf(id));
                break;
            case 200:
                id = SQLiteInstrumentation.insertWithOnConflict(cynenixDbHelper.getWritableDatabase(),
                        "user_values",
                        null,
                        values,
                        SQLiteDatabase.CONFLICT_REPLACE);
                if (id == -1) {
                    throw new RuntimeException("Database insert user value failed! " +
                            "Content values: " + values.toString());
                }
                resultUri = Uri.withAppendedPath(VALUES_URI, String.valueOf(id));
                break;
            default:
                throw new UnsupportedOperationException("Unknown uri: " + uri);
        }

        // Notifies on the request URI rather than resultUri, so observers of the table URI are
        // reached.
        getContext().getContentResolver().notifyChange(uri, null);
        return resultUri;
    }

    @Override
    public int bulkInsert(Uri uri, ContentValues[] values) {

        long id;
        int numberOfInsertedRows = 0;

        int uriType = uriMatcher.match(uri);

        switch (uriType) {
            case 100:
                // Every row in the loop runs inside this one transaction: if any insert returns
                // -1, the thrown exception is caught below, setTransactionSuccessful is skipped,
                // and endTransaction rolls all rows back.
                cynenixDbHelper.getWritableDatabase().beginTransaction();

                try {

                    for (ContentValues contentValue : values) {
                        id = SQLiteInstrumentation.insertWithOnConflict(cynenixDbHelper.getWritableDatabase(),
                                "payment_profile",
                                null,
                                contentValue,
                                SQLiteDatabase.CONFLICT_REPLACE);
                        if (id == -1) {
                            throw new RuntimeException("Database bulk insert paymentMethod profiles failed! " +
                                    "Content values: " + contentValue.toString());
                        } else {
                            numberOfInsertedRows++;
                        }
                    }

                    cynenixDbHelper.getWritableDatabase().setTransactionSuccessful();

                } catch (Exception e) {
                    e.printStackTrace();
                    // Resets the count to match the rolled-back state; the exception is not
                    // rethrown, so with three rows where the second fails the caller only sees 0.
                    numberOfInsertedRows = 0;
                } finally

                {
                    // Runs whether or not the loop finished, closing the transaction begun above
                    // so the database is not left inside it.
                    cynenixDbHelper.getWritableDatabase().endTransaction();
                }
                break;
            case 200:
                // Same transaction and rollback handling as the payment_profile case, applied to
                // user_values.
                cynenixDbHelper.getWritableDatabase().beginTransaction();

                try {

                    for (ContentValues contentValue : values) {
                        id = SQLiteInstrumentation.insertWithOnConflict(cynenixDbHelper.getWritableDatabase(),
                                "user_values",
                                null,
                                contentValue,
                                SQLiteDatabase.CONFLICT_REPLACE);
                        if (id == -1) {
                            throw new RuntimeException("Database bulk insert user value failed! " +
                                    "Content values: " + contentValue.toString());
                        } else {
                            numberOfInsertedRows++;
                        }
                    }

                    cynenixDbHelper.getWritableDatabase().setTransactionSuccessful();

                } catch (Exception e) {
                    e.printStackTrace();
                    numberOfInsertedRows = 0;
                } finally

                {
                    cynenixDbHelper.getWritableDatabase().endTransaction();
                }
                break;
            default:
                throw new UnsupportedOperationException("Unknown uri: " + uri);
        }

        // Reached after a rollback too, so observers are notified even when the count is 0.
        getContext().getContentResolver().notifyChange(uri, null);
        return numberOfInsertedRows;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int numRowsDeleted = 0;

        int uriType = uriMatcher.match(uri);

        switch (uriType) {
            case 100:
                // SQLite errors are logged and reported as 0 rows deleted, returning before any
                // notification.
                try {
                    numRowsDeleted = SQLiteInstrumentation.delete(cynenixDbHelper.getWritableDatabase(),
                            "payment_profile", selection, selectionArgs);
                } catch (SQLiteException e) {
                    Log.e(TAG, String.valueOf(e.getLocalizedMessage()));
                    return 0;
                }
                break;
            case 200:
                try {
                    numRowsDeleted = SQLiteInstrumentation.delete(cynenixDbHelper.getWritableDatabase(),
                            "user_values", selection, selectionArgs);
                } catch (SQLiteException e) {
                    Log.e(TAG, String.valueOf(e.getLocalizedMessage()));
                    return 0;
                }
                break;
            default:
                throw new UnsupportedOperationException("Unknown uri: " + uri);
        }

        // Notifies when selection is null, which deletes the whole table, or when any row was
        // removed; a filtered delete that matched nothing sends no notification.
        if (selection == null || numRowsDeleted != 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }

        return numRowsDeleted;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection,
                      String[] selectionArgs) {

        int updatedRows = 0;

        int uriType = uriMatcher.match(uri);

        switch (uriType) {
            // Only whole-table codes are accepted; the caller's selection picks the rows, and
            // single-row URIs such as payment_profiles/42 throw.
            case 100:
                updatedRows = SQLiteInstrumentation.update(cynenixDbHelper.getWritableDatabase(),
                        "payment_profile", values, selection, selectionArgs);
                break;
            case 200:
                updatedRows = SQLiteInstrumentation.update(cynenixDbHelper.getWritableDatabase(),
                        "user_values", values, selection, selectionArgs);
                break;
            default:
                throw new UnsupportedOperationException("Unknown uri: " + uri);
        }

        // Observers are notified only when at least one row changed.
        if (updatedRows != 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }

        return updatedRows;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
