/*
 * Creates and rebuilds the app's SQLite schema in cynenix.db at version 20, and links the tables
 * with triggers. Places live in place, and favorite, recent and events point at them by place_id.
 * Triggers move a place between favorite and recent, flag a place for sync when its favorite label
 * changes, and delete a place once neither list holds it. Deleting a connection also deletes its
 * orders. onCreate builds everything, onUpgrade rebuilds only some tables, and onDowngrade reuses
 * onUpgrade.
 */
package com.ixtatia.cynenix.android.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ixtatia.cynenix.android.syncadapter.SyncState;
import com.newrelic.agent.android.instrumentation.SQLiteInstrumentation;

import java.util.Locale;

public class DatabaseOpenHelper extends SQLiteOpenHelper {

    public DatabaseOpenHelper(Context context) {
        // Raising the version number makes SQLiteOpenHelper call onUpgrade on an existing database
        // with a lower stored version, and onDowngrade on one with a higher stored version.
        super(context, "cynenix.db", null, 20);
    }

    /**
     * Formats once into UPDATE place SET sync_state = '<string form of SyncState.NEEDS_SYNC>'
     * WHERE place._id = old.place_id, which runs after any update of favorite.label.
     * Locale.ENGLISH keeps the formatting independent of the device locale.
     */
    private static final String SQL_UPDATE_SYNC_STATE_TRIGGER = String.format(Locale.ENGLISH, "CREATE TRIGGER update_sync_state AFTER UPDATE OF label ON %1$s BEGIN UPDATE %2$s SET %3$s = '%4$s' WHERE %2$s.%5$s = old.%6$s; END;", "favorite",
            "place", "sync_state", SyncState.NEEDS_SYNC, "_id", "place_id");

    /**
     * Runs for each deleted connections row and removes every orders row with the same
     * connection_id, so no order outlives its connection.
     */
    private static final String SQL_DELETE_ORDER_TRIGGER = String.format(
            Locale.ENGLISH,
            "CREATE TRIGGER delete_order AFTER DELETE ON %1$s FOR EACH ROW BEGIN DELETE FROM %2$s WHERE %2$s.%3$s = old.%3$s; END;", "connections",
            "orders", "connection_id");

    /**
     * When a place becomes a favorite, its recent row with the same place_id is deleted, so the
     * place never sits in both lists.
     */
    private static final String SQL_REPLACE_RECENT_TRIGGER = String.format(Locale.ENGLISH, "CREATE TRIGGER replace_recent AFTER INSERT ON %1$s BEGIN DELETE FROM %2$s WHERE %2$s.%3$s = new.%3$s; END;",
            "favorite", "recent", "place_id");

    /**
     * Before a row enters recent, RAISE(IGNORE) drops that insert without an error if its place_id
     * is already a favorite. The statement that caused the insert carries on.
     */
    private static final String SQL_PREVENT_DUPLICATES_TRIGGER = String.format(
            Locale.ENGLISH,
            "CREATE TRIGGER prevent_duplicates BEFORE INSERT ON %1$s WHEN new.%2$s IN (SELECT %3$s.%4$s FROM %3$s) BEGIN SELECT RAISE (IGNORE); END;",
            "recent", "place_id", "favorite", "place_id");

    /**
     * Runs only when cynenix.db does not exist yet. Each table is created before any trigger
     * declared ON it, because SQLite refuses a trigger on a table that does not exist. This is why
     * delete_order comes last, after the connections table.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // db is declared as SQLiteDatabase, so the instanceof test holds for any non-null db.
        // Every statement here therefore goes through SQLiteInstrumentation.execSQL, and the same
        // pattern repeats for each statement in this class.
        if (!(db instanceof SQLiteDatabase)) {
            db.execSQL("CREATE TABLE payment_profile (profile_id TEXT,profile_name TEXT,PRIMARY KEY (profile_id ) )");
        } else {
            SQLiteInstrumentation.execSQL(db, "CREATE TABLE payment_profile (profile_id TEXT,profile_name TEXT,PRIMARY KEY (profile_id ) )");
        }
        if (!(db instanceof SQLiteDatabase)) {
            db.execSQL("CREATE TABLE place (_id INTEGER PRIMARY KEY  AUTOINCREMENT,latitude REAL,longitude REAL,place_name TEXT,place_type TEXT,station_id TEXT,data_provider TEXT,station_platform TEXT,address_city TEXT,address_country TEXT,address_district TEXT,address_housenumber TEXT,address_state TEXT,address_street TEXT,address_zip INTEGER,backend_id INTEGER,sync_state TEXT)");
        } else {
            SQLiteInstrumentation.execSQL(db, "CREATE TABLE place (_id INTEGER PRIMARY KEY  AUTOINCREMENT,latitude REAL,longitude REAL,place_name TEXT,place_type TEXT,station_id TEXT,data_provider TEXT,station_platform TEXT,address_city TEXT,address_country TEXT,address_district TEXT,address_housenumber TEXT,address_state TEXT,address_street TEXT,address_zip INTEGER,backend_id INTEGER,sync_state TEXT)");
        }
        if (!(db instanceof SQLiteDatabase)) {
            db.execSQL("CREATE TABLE favorite (place_id INTEGER,label TEXT,timestamp TEXT,PRIMARY KEY (place_id ),FOREIGN KEY (place_id ) REFERENCES place (_id))");
        } else {
            SQLiteInstrumentation.execSQL(db, "CREATE TABLE favorite (place_id INTEGER,label TEXT,timestamp TEXT,PRIMARY KEY (place_id ),FOREIGN KEY (place_id ) REFERENCES place (_id))");
        }
        if (!(db instanceof SQLiteDatabase)) {
            db.execSQL("CREATE TABLE recent (place_id INTEGER,timestamp TEXT,PRIMARY KEY (place_id),FOREIGN KEY (place_id ) REFERENCES place (_id))");
        } else {
            SQLiteInstrumentation.execSQL(db, "CREATE TABLE recent (place_id INTEGER,timestamp TEXT,PRIMARY KEY (place_id),FOREIGN KEY (place_id ) REFERENCES place (_id))");
        }
        if (!(db instanceof SQLiteDatabase)) {
            db.execSQL("CREATE TABLE events (place_id INTEGER,event_label TEXT,event_start_date DATETIME,event_stop_date DATETIME,validity_start_date DATETIME,validity_end_date DATETIME,event_type TEXT,PRIMARY KEY (place_id),FOREIGN KEY (place_id ) REFERENCES place (_id))");
        } else {
            SQLiteInstrumentation.execSQL(db, "CREATE TABLE events (place_id INTEGER,event_label TEXT,event_start_date DATETIME,event_stop_date DATETIME,validity_start_date DATETIME,validity_end_date DATETIME,event_type TEXT,PRIMARY KEY (place_id),FOREIGN KEY (place_id ) REFERENCES place (_id))");
        }
        if (!(db instanceof SQLiteDatabase)) {
            db.execSQL("CREATE TABLE user_values (key TEXT,value TEXT,PRIMARY KEY (key ) )");
        } else {
            SQLiteInstrumentation.execSQL(db, "CREATE TABLE user_values (key TEXT,value TEXT,PRIMARY KEY (key ) )");
        }
        if (!(db instanceof SQLiteDatabase)) {
            db.execSQL("CREATE TABLE ticket_images (ticket_id INTEGER,booking_id TEXT,image BLOB,PRIMARY KEY (ticket_id,booking_id ) )");
        } else {
            SQLiteInstrumentation.execSQL(db, "CREATE TABLE ticket_images (ticket_id INTEGER,booking_id TEXT,image BLOB,PRIMARY KEY (ticket_id,booking_id ) )");
        }
        if (!(db instanceof SQLiteDatabase)) {
            db.execSQL("CREATE TABLE db_ticket_images (db_ticket_id TEXT,db_booking_id TEXT,db_image BLOB,PRIMARY KEY (db_ticket_id,db_booking_id ) )");
        } else {
            SQLiteInstrumentation.execSQL(db, "CREATE TABLE db_ticket_images (db_ticket_id TEXT,db_booking_id TEXT,db_image BLOB,PRIMARY KEY (db_ticket_id,db_booking_id ) )");
        }
        if (!(db instanceof SQLiteDatabase)) {
            // Deleting a favorite moves its place into recent, stamped with the local current
            // time. prevent_duplicates does not block this insert, because by the time this AFTER
            // trigger runs the favorite row is already gone.
            db.execSQL("CREATE TRIGGER delete_favorite AFTER DELETE ON favorite BEGIN INSERT INTO recent VALUES (old.place_id, datetime(CURRENT_TIMESTAMP, 'localtime')); END;");
        } else {
            SQLiteInstrumentation.execSQL(db, "CREATE TRIGGER delete_favorite AFTER DELETE ON favorite BEGIN INSERT INTO recent VALUES (old.place_id, datetime(CURRENT_TIMESTAMP, 'localtime')); END;");
        }
        if (!(db instanceof SQLiteDatabase)) {
            // Removes the place when its recent row is deleted and no favorite row refers to it.
            // Example: inserting favorite place_id 7 fires replace_recent, which deletes recent
            // row 7. This trigger then finds COUNT(*) = 1 in favorite, so place 7 is kept.
            db.execSQL("CREATE TRIGGER delete_recent AFTER DELETE ON recent WHEN (SELECT COUNT(*) FROM favorite WHERE favorite.place_id = old.place_id) = 0 BEGIN DELETE FROM place WHERE place._id = old.place_id; END;");
        } else {
            SQLiteInstrumentation.execSQL(db, "CREATE TRIGGER delete_recent AFTER DELETE ON recent WHEN (SELECT COUNT(*) FROM favorite WHERE favorite.place_id = old.place_id) = 0 BEGIN DELETE FROM place WHERE place._id = old.place_id; END;");
        }
        String updateSyncStateSql = SQL_UPDATE_SYNC_STATE_TRIGGER;
        if (!(db instanceof SQLiteDatabase)) {
            db.execSQL(updateSyncStateSql);
        } else {
            SQLiteInstrumentation.execSQL(db, updateSyncStateSql);
        }
        String replaceRecentSql = SQL_REPLACE_RECENT_TRIGGER;
        if (!(db instanceof SQLiteDatabase)) {
            db.execSQL(replaceRecentSql);
        } else {
            SQLiteInstrumentation.execSQL(db, replaceRecentSql);
        }
        String preventDuplicatesSql = SQL_PREVENT_DUPLICATES_TRIGGER;
        if (!(db instanceof SQLiteDatabase)) {
            db.execSQL(preventDuplicatesSql);
        } else {
            SQLiteInstrumentation.execSQL(db, preventDuplicatesSql);
        }
        // order_id is the primary key, and connection_id is the column that delete_order matches
        // on.
        if (!(db instanceof SQLiteDatabase)) {
            db.execSQL("CREATE TABLE orders (order_id TEXT,connection_id INTEGER,order_json TEXT,PRIMARY KEY (order_id ) )");
        } else {
            SQLiteInstrumentation.execSQL(db, "CREATE TABLE orders (order_id TEXT,connection_id INTEGER,order_json TEXT,PRIMARY KEY (order_id ) )");
        }
        // Each row holds one connection's JSON under its connection_id, which is the key
        // ConnectionsDAO writes.
        if (!(db instanceof SQLiteDatabase)) {
            db.execSQL("CREATE TABLE connections (connection_id INTEGER,connection_json TEXT,PRIMARY KEY (connection_id ) )");
        } else {
            SQLiteInstrumentation.execSQL(db, "CREATE TABLE connections (connection_id INTEGER,connection_json TEXT,PRIMARY KEY (connection_id ) )");
        }
        String deleteOrderSql = SQL_DELETE_ORDER_TRIGGER;
        if (!(db instanceof SQLiteDatabase)) {
            db.execSQL(deleteOrderSql);
        } else {
            SQLiteInstrumentation.execSQL(db, deleteOrderSql);
        }
    }

    /**
     * Ignores oldVersion and newVersion. Every upgrade drops and recreates payment_profile,
     * db_ticket_images, ticket_images and favorite, and their rows are lost. place, recent,
     * events, user_values, orders and connections are left as they were, along with the triggers
     * declared on them.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (!(db instanceof SQLiteDatabase)) {
            db.execSQL("DROP TABLE IF EXISTS payment_profile");
        } else {
            SQLiteInstrumentation.execSQL(db, "DROP TABLE IF EXISTS payment_profile");
        }
        if (!(db instanceof SQLiteDatabase)) {
            db.execSQL("CREATE TABLE payment_profile (profile_id TEXT,profile_name TEXT,PRIMARY KEY (profile_id ) )");
        } else {
            SQLiteInstrumentation.execSQL(db, "CREATE TABLE payment_profile (profile_id TEXT,profile_name TEXT,PRIMARY KEY (profile_id ) )");
        }
        if (!(db instanceof SQLiteDatabase)) {
            db.execSQL("DROP TABLE IF EXISTS db_ticket_images");
        } else {
            SQLiteInstrumentation.execSQL(db, "DROP TABLE IF EXISTS db_ticket_images");
        }
        if (!(db instanceof SQLiteDatabase)) {
            db.execSQL("CREATE TABLE db_ticket_images (db_ticket_id TEXT,db_booking_id TEXT,db_image BLOB,PRIMARY KEY (db_ticket_id,db_booking_id ) )");
        } else {
            SQLiteInstrumentation.execSQL(db, "CREATE TABLE db_ticket_images (db_ticket_id TEXT,db_booking_id TEXT,db_image BLOB,PRIMARY KEY (db_ticket_id,db_booking_id ) )");
        }
        if (!(db instanceof SQLiteDatabase)) {
            db.execSQL("DROP TABLE IF EXISTS ticket_images");
        } else {
            SQLiteInstrumentation.execSQL(db, "DROP TABLE IF EXISTS ticket_images");
        }
        if (!(db instanceof SQLiteDatabase)) {
            db.execSQL("CREATE TABLE ticket_images (ticket_id INTEGER,booking_id TEXT,image BLOB,PRIMARY KEY (ticket_id,booking_id ) )");
        } else {
            SQLiteInstrumentation.execSQL(db, "CREATE TABLE ticket_images (ticket_id INTEGER,booking_id TEXT,image BLOB,PRIMARY KEY (ticket_id,booking_id ) )");
        }
        // Dropping favorite also drops the three triggers declared on it: delete_favorite,
        // update_sync_state and replace_recent. That is why favorite must be recreated first and
        // those three rebuilt afterwards. delete_recent and prevent_duplicates are declared on
        // recent and survive.
        if (!(db instanceof SQLiteDatabase)) {
            db.execSQL("DROP TABLE IF EXISTS favorite");
        } else {
            SQLiteInstrumentation.execSQL(db, "DROP TABLE IF EXISTS favorite");
        }
        if (!(db instanceof SQLiteDatabase)) {
            db.execSQL("CREATE TABLE favorite (place_id INTEGER,label TEXT,timestamp TEXT,PRIMARY KEY (place_id ),FOREIGN KEY (place_id ) REFERENCES place (_id))");
        } else {
            SQLiteInstrumentation.execSQL(db, "CREATE TABLE favorite (place_id INTEGER,label TEXT,timestamp TEXT,PRIMARY KEY (place_id ),FOREIGN KEY (place_id ) REFERENCES place (_id))");
        }
        if (!(db instanceof SQLiteDatabase)) {
            db.execSQL("CREATE TRIGGER delete_favorite AFTER DELETE ON favorite BEGIN INSERT INTO recent VALUES (old.place_id, datetime(CURRENT_TIMESTAMP, 'localtime')); END;");
        } else {
            SQLiteInstrumentation.execSQL(db, "CREATE TRIGGER delete_favorite AFTER DELETE ON favorite BEGIN INSERT INTO recent VALUES (old.place_id, datetime(CURRENT_TIMESTAMP, 'localtime')); END;");
        }
        if (!(db instanceof SQLiteDatabase)) {
            db.execSQL(SQL_UPDATE_SYNC_STATE_TRIGGER);
        } else {
            SQLiteInstrumentation.execSQL(db, SQL_UPDATE_SYNC_STATE_TRIGGER);
        }
        if (!(db instanceof SQLiteDatabase)) {
            db.execSQL(SQL_REPLACE_RECENT_TRIGGER);
        } else {
            SQLiteInstrumentation.execSQL(db, SQL_REPLACE_RECENT_TRIGGER);
        }
    }

    /**
     * SQLiteOpenHelper's default onDowngrade throws. This override lets the app open a database
     * whose stored version is higher than 20 by running the same rebuild as an upgrade.
     */
    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        onUpgrade(db, oldVersion, newVersion);
    }
}
