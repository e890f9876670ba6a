/*
 * Serves the "orders" table through a content provider and, when a single order is inserted, also
 * writes that order into the stored JSON of the connection it belongs to. Query, update and
 * bulkInsert touch only the orders table, and delete is refused. insert calls insertWithConflict
 * with updateConnection true. In one transaction, the order row is replaced on conflict, then
 * updateConnection loads the connection through getConnection, decodes the order with Gson, places
 * it in the connection's order map and writes the connection row back. bulkInsert skips the
 * connection step.
 */
package com.ixtatia.cynenix.android.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.ixtatia.cynenix.android.database.DatabaseOpenHelper;
import com.ixtatia.cynenix.android.models.v9.FavoriteConnection;
import com.ixtatia.cynenix.android.models.v9.Order;
import com.ixtatia.cynenix.android.models.v9.Route;
import com.ixtatia.cynenix.android.utils.CustomMoshiInstance;
import com.newrelic.agent.android.instrumentation.SQLiteInstrumentation;
import com.squareup.moshi.JsonAdapter;

import java.io.IOException;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public class OrdersProvider extends ContentProvider {

    public static final Uri ORDERS_URI = Uri.parse(
        "content://com.ixtatia.cynenix.android.provider.orders/orders");

    /**
     * Codes that uriMatcher.match returns; an unregistered uri gives NO_MATCH and reaches the
     * default branches.
     */
    private static final int ORDERS = 100;
    private static final int ORDERS_ID = 101;

    private static final UriMatcher uriMatcher = mkUriMatcher();

    private static UriMatcher mkUriMatcher() {
        final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        uriMatcher.addURI("com.ixtatia.cynenix.android.provider.orders", "orders", ORDERS);
        // "*" accepts any single segment as an order id, not only digits.
        uriMatcher.addURI("com.ixtatia.cynenix.android.provider.orders", "orders/*", ORDERS_ID);
        return uriMatcher;
    }

    /**
     * Set in onCreate; each operation opens its database from it at call time.
     */
    private DatabaseOpenHelper dbHelper;
    /**
     * Created in onCreate; used only to decode the order_json value in updateConnection.
     */
    private Gson gson;
    /**
     * Built when the provider object is constructed, before onCreate. It both decodes and encodes
     * connection_json.
     */
    private final JsonAdapter<FavoriteConnection> connectionAdapter = new CustomMoshiInstance().getMoshi().adapter(FavoriteConnection.class);

    @Override
    public boolean onCreate() {
        dbHelper = new DatabaseOpenHelper(getContext());
        gson = new GsonBuilder().create();
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {

        Cursor cursor;
        switch (uriMatcher.match(uri)) {
            case ORDERS:
                final SQLiteDatabase db = dbHelper.getReadableDatabase();
                cursor = SQLiteInstrumentation.query(
                    db, "orders", projection, selection, selectionArgs, null, null, sortOrder
                );
                break;
            case ORDERS_ID:
                // The order id is bound as an argument, and for this shape the caller's selection
                // and selectionArgs are not used.
                String id = uri.getLastPathSegment();
                final SQLiteDatabase dbId = dbHelper.getReadableDatabase();
                cursor = SQLiteInstrumentation.query(
                    dbId, "orders", projection,
                    "order_id = ?",
                    new String[]{id},
                    null, null, sortOrder
                );
                break;
            default:
                throw new UnsupportedOperationException(
                    String.format("Unknown uri: %s", uri)
                );
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        switch (uriMatcher.match(uri)) {
            case ORDERS: {
                // Passing true makes the insert also rewrite the owning connection row.
                final long id = insertWithConflict(values, true);
                final Uri orderUri = Uri.withAppendedPath(ORDERS_URI, String.valueOf(id));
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
        throw new UnsupportedOperationException("Orders are deleted only when a connection is deleted");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {

        switch (uriMatcher.match(uri)) {
            case ORDERS: {
                final SQLiteDatabase db = dbHelper.getWritableDatabase();
                final long updates = SQLiteInstrumentation.update(db, "orders", values, selection, selectionArgs);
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
            case ORDERS: {
                int inserts = 0;
                final SQLiteDatabase db = dbHelper.getWritableDatabase();

                // This outer transaction wraps the nested one that each insertWithConflict opens.
                // In Android, an inner transaction ended without being marked successful fails the
                // outer one, so one bad row rolls back the whole batch.
                db.beginTransaction();
                try {
                    for (ContentValues value : values) {
                        // Passing false leaves connection rows untouched for batch inserts.
                        insertWithConflict(value, false);
                        inserts++;
                    }
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }

                // Observers are notified once, after the batch has committed.
                getContext().getContentResolver().notifyChange(uri, null);
                return inserts;
            }
            default:
                throw new UnsupportedOperationException(
                    String.format("Unknown uri: %s", uri)
                );
        }
    }

    private long insertWithConflict(ContentValues value, boolean updateConnection) {
        final SQLiteDatabase db = dbHelper.getWritableDatabase();
        // The order row and the connection rewrite commit or roll back together. When bulkInsert
        // is the caller, this transaction is nested inside bulkInsert's outer one.
        db.beginTransaction();
        try {
            final long id = SQLiteInstrumentation.insertWithOnConflict(
                db, "orders", null, value, SQLiteDatabase.CONFLICT_REPLACE
            );

            // Throwing here skips setTransactionSuccessful, so the finally block rolls back the
            // transaction.
            if (id == -1) {
                throw new RuntimeException(
                    String.format("Database ORDER insert failed! Content values: %s", value.toString())
                );
            }

            if (updateConnection) {
                updateConnection(value, db);
            }
            db.setTransactionSuccessful();
            return id;
        } finally {
            db.endTransaction();
        }
    }

    private void updateConnection(ContentValues value, SQLiteDatabase db) {

        // The values must carry connection_id, because getConnection calls toString on it.
        final Integer id = value.getAsInteger("connection_id");
        FavoriteConnection connection = getConnection(id);

        final String orderJson = value.getAsString("order_json");
        // The values must carry order_json that decodes to an Order, because its routeUUID is read
        // next.
        final Order order = gson.fromJson(orderJson, Order.class);

        // The route is looked up on the connection's outbound trip by the order's route uuid. With
        // no connection or no matching route, only the order row is written.
        Route route = connection != null ?
            connection.tripOutbound.getRoute(order.routeUUID) :
            null;

        if (route != null) {
            // Copies the route's mobility group type onto the order before storing it in the
            // connection.
            order.mobilitygroupType = route.mobilityGroupType;
            // The map is keyed by route uuid, so a later order for the same route replaces the
            // earlier one.
            connection.getOrders().put(
                route.uuid,
                order
            );

            ContentValues values = new ContentValues();
            values.put("connection_id", connection.connectionId);
            // The connection JSON is ConnectionsDAO's, written and read with Moshi.
            values.put("connection_json", connectionAdapter.toJson(connection));

            // Uses the db passed in, so the connection rewrite runs inside the insert's
            // transaction. Replace overwrites the whole connection row.
            long result = SQLiteInstrumentation.insertWithOnConflict(
                db, "connections", null, values, SQLiteDatabase.CONFLICT_REPLACE
            );
            // A -1 result only skips the notification and does not fail the insert.
            if (result > -1) {
                // Notifies observers of ConnectionsProvider's uri, because this write reaches the
                // connections table without going through that provider.
                getContext().getContentResolver().notifyChange(
                    ConnectionsProvider.CONNECTIONS_URI, null
                );
            }
        }
    }

    private FavoriteConnection getConnection(Integer id) {

        FavoriteConnection connection = null;
        Cursor cursor;

        final SQLiteDatabase db = dbHelper.getReadableDatabase();
        // Only the first matching row is read, and when no row is found the method returns null.
        cursor = SQLiteInstrumentation.query(
            db,
            "connections",
            null,
            "connection_id = ?",
            new String[]{id.toString()},
            null, null, null
        );

        if (cursor.moveToFirst()) {
            final String connJson =
                cursor.getString(cursor.getColumnIndexOrThrow("connection_json"));

            try {
                connection = connectionAdapter.fromJson(connJson);
            } catch (IOException e) {
                // A decode failure becomes an unchecked exception. It propagates out of
                // updateConnection, so the surrounding order insert rolls back.
                throw new IllegalStateException(e);
            }
        }
        cursor.close();
        return connection;
    }
}
