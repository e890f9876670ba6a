package de.rendavia.mticket.database;

import android.annotation.TargetApi;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;

import com.newrelic.agent.android.instrumentation.SQLiteInstrumentation;

import de.rendavia.mticket.common.LogCat;
import de.rendavia.mticket.peer.ticket.TicketMetaPeer;
import de.rendavia.mticket.peer.ticket.TicketPeer;
import de.rendavia.mticket.response.LogMessageTable;
import de.rendavia.mticket.response.LogMessageTable.LogMessageColumn;

import java.util.ArrayList;
import java.util.List;

/**
 * Database access implementation for communication with the database.
 * 
 */
public class DatabaseProvider extends SQLiteOpenHelper {

	public static final String logTag = DatabaseProvider.class.getSimpleName();

    /**
     * Holds the application context given to the first getInstance call; later calls do not
     * replace it.
     */
    private static Context appContext;
    private static DatabaseProvider instance;
    private static final String databaseName = "TicketManager.db";
    /**
     * The framework compares this with the version stored in the database file. Any difference,
     * e.g. a stored 99 against 100, sends the open through onUpgrade or onDowngrade, and both wipe
     * and rebuild every table.
     */
    private static final int databaseVersion = 100;
    /**
     * Static, so it covers the whole process. It is set only when an upgrade or downgrade runs
     * during an open, and nothing in this class resets it to false.
     */
    private static boolean structureChanged = false;

	/**
	 * Private so that getInstance is the only way to build a helper, keeping a single shared
	 * instance.
	 */
	private DatabaseProvider(Context context) {
		super(context, databaseName, null, databaseVersion);
	}

	/**
	 * Instantiate the database helper
	 * 
	 * @param context
	 *            the context
	 * @return the database provider
	 */
	public synchronized static DatabaseProvider getInstance(Context context) {
		// Lazy creation under the class lock of this synchronized static method, so concurrent
		// first calls still build only one helper. The application context is passed so the
		// singleton does not keep the caller's Activity alive.
		if (instance == null) {
			appContext = context.getApplicationContext();
            instance = new DatabaseProvider(context.getApplicationContext());
		}
		return instance;
	}

	@Override
	public void onOpen(SQLiteDatabase db) {
		super.onOpen(db);
		// prior to API level 16 we have to enable foreign keys per db connection
		if (!db.isReadOnly() && Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
			SQLiteInstrumentation.execSQL(db, "PRAGMA foreign_keys=ON;");
		}
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	@Override
	public void onConfigure(SQLiteDatabase db) {
		super.onConfigure(db);
		// Without enforced foreign keys, the ON UPDATE CASCADE and ON DELETE CASCADE clauses of
		// ticket_meta would have no effect, and deleting a ticket would leave its meta rows
		// behind.
		db.setForeignKeyConstraintsEnabled(true);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// CREATE ticket TABLE
        StringBuilder createTicketTableSql = new StringBuilder();
        createTicketTableSql.append("CREATE TABLE ticket( ");
        // A TEXT primary key means SQLite's rowid is separate from the ticket id. For this table,
        // last_insert_rowid() in BaseDao.getLastInsertedId yields the rowid, not the ticket id.
        createTicketTableSql.append(TicketPeer.Column.TICKET_ID.columnName + " TEXT PRIMARY KEY, ");
        createTicketTableSql.append(TicketPeer.Column.HOST.columnName + " TEXT NOT NULL, ");
        createTicketTableSql.append(TicketPeer.Column.PURCHASE_ID.columnName + " TEXT NOT NULL, ");
        createTicketTableSql.append(TicketPeer.Column.BACKEND_KEY.columnName + " TEXT NOT NULL, ");
        createTicketTableSql.append(TicketPeer.Column.META.columnName + " TEXT, ");
        createTicketTableSql.append(TicketPeer.Column.META_SIGNATURE.columnName + " TEXT, ");
        createTicketTableSql.append(TicketPeer.Column.TEMPLATE.columnName + " TEXT, ");
        createTicketTableSql.append(TicketPeer.Column.TEMPLATE_SIGNATURE.columnName + " TEXT, ");
        createTicketTableSql.append(TicketPeer.Column.CERTIFICATE.columnName + " TEXT, ");
        createTicketTableSql.append(TicketPeer.Column.AZTEC_CONTENT.columnName + " TEXT, ");
        // SQLite requires the parent columns of a foreign key to be the primary key or to carry a
        // unique index. This UNIQUE constraint on (host, purchase id, backend key) is what lets
        // ticket_meta reference these three columns.
        createTicketTableSql
                .append("UNIQUE (" + TicketPeer.Column.HOST.columnName + ", " + TicketPeer.Column.PURCHASE_ID.columnName + ", ");
        createTicketTableSql.append(TicketPeer.Column.BACKEND_KEY.columnName + "))");
        LogCat.v(logTag, "execSQL: " + createTicketTableSql.toString());
        // A non-null db is always an SQLiteDatabase, so in practice the SQLiteInstrumentation
        // branch runs, executing the statement through the New Relic instrumentation wrapper. The
        // same pattern recurs throughout the class.
        if (!(db instanceof SQLiteDatabase)) {
            db.execSQL(createTicketTableSql.toString());
        } else {
            SQLiteInstrumentation.execSQL(db, createTicketTableSql.toString());
        }
        // CREATE ticket_meta TABLE
        StringBuilder createTicketMetaTableSql = new StringBuilder();
        createTicketMetaTableSql.append("CREATE TABLE ticket_meta( ");
        createTicketMetaTableSql.append(TicketMetaPeer.Column.META_ID.columnName + " TEXT PRIMARY KEY,");
        createTicketMetaTableSql.append(TicketMetaPeer.Column.HOST.columnName + " TEXT NOT NULL, ");
        createTicketMetaTableSql.append(TicketMetaPeer.Column.PURCHASE_ID.columnName + " TEXT NOT NULL, ");
        createTicketMetaTableSql.append(TicketMetaPeer.Column.BACKEND_KEY.columnName + " TEXT NOT NULL, ");
        createTicketMetaTableSql.append(TicketMetaPeer.Column.TITLE.columnName + " TEXT, ");
        createTicketMetaTableSql.append(TicketMetaPeer.Column.DESCRIPTION.columnName + " TEXT, ");
        createTicketMetaTableSql.append(TicketMetaPeer.Column.ANONYMOUS.columnName + " INTEGER, ");
        createTicketMetaTableSql.append(TicketMetaPeer.Column.CUSTOMER_CODE.columnName + " TEXT, ");
        createTicketMetaTableSql.append(TicketMetaPeer.Column.VU_NAME.columnName + " TEXT, ");
        createTicketMetaTableSql.append(TicketMetaPeer.Column.VU_ROLE.columnName + " TEXT, ");
        createTicketMetaTableSql.append(TicketMetaPeer.Column.VALIDITY_BEGIN.columnName + " INTEGER, ");
        createTicketMetaTableSql.append(TicketMetaPeer.Column.VALIDITY_END.columnName + " INTEGER, ");
        createTicketMetaTableSql.append(TicketMetaPeer.Column.DISPLAY_VALID_END.columnName + " INTEGER, ");
        createTicketMetaTableSql.append(TicketMetaPeer.Column.DISPLAY_TICKET_TEMPLATE_END.columnName + " INTEGER, ");
        createTicketMetaTableSql.append(TicketMetaPeer.Column.VALID_DATETIME_STRING.columnName + " TEXT, ");
        createTicketMetaTableSql.append(TicketMetaPeer.Column.HAS_TEMPLATE.columnName + " INTEGER, ");
        createTicketMetaTableSql.append(TicketMetaPeer.Column.PURCHASE_DATETIME.columnName + " INTEGER,");
        createTicketMetaTableSql.append(TicketMetaPeer.Column.DISTRIBUTION_METHOD.columnName + " TEXT, ");
        createTicketMetaTableSql.append(TicketMetaPeer.Column.PARAMETERS.columnName + " TEXT, ");
        // A meta row is bound to its ticket by the same three-column key. Deleting the ticket
        // removes the meta row, and changing any of the three values in ticket carries the change
        // into ticket_meta, but only while foreign keys are enabled on the connection.
        createTicketMetaTableSql.append("FOREIGN KEY (" + TicketMetaPeer.Column.HOST.columnName + ", "
                + TicketMetaPeer.Column.PURCHASE_ID.columnName + ", ");
        createTicketMetaTableSql.append(TicketMetaPeer.Column.BACKEND_KEY.columnName + ") REFERENCES ");
        createTicketMetaTableSql.append("ticket(" + TicketPeer.Column.HOST.columnName + ", "
                + TicketPeer.Column.PURCHASE_ID.columnName + ", ");
        createTicketMetaTableSql.append(TicketPeer.Column.BACKEND_KEY.columnName + ") ON UPDATE CASCADE ON DELETE CASCADE");
        createTicketMetaTableSql.append(");");
        LogCat.v(logTag, "execSQL: " + createTicketMetaTableSql.toString());
        if (!(db instanceof SQLiteDatabase)) {
            db.execSQL(createTicketMetaTableSql.toString());
        } else {
            SQLiteInstrumentation.execSQL(db, createTicketMetaTableSql.toString());
        }
        // CREATE log_messages TABLE
        String createLogMessagesTableSql;
        createLogMessagesTableSql = "CREATE TABLE log_messages( ";
        // INTEGER PRIMARY KEY makes this column an alias of the rowid, so after an insert into
        // log_messages, last_insert_rowid() equals the message id.
        createLogMessagesTableSql += LogMessageTable.MESSAGE_ID_COLUMN + " INTEGER PRIMARY KEY, ";
        createLogMessagesTableSql += LogMessageColumn.HOST.columnName + " TEXT, ";
        createLogMessagesTableSql += LogMessageColumn.BACKEND_KEY.columnName + " TEXT, ";
        createLogMessagesTableSql += LogMessageColumn.MESSAGE_CODE.columnName + " TEXT, ";
        createLogMessagesTableSql += LogMessageColumn.MESSAGE.columnName + " TEXT, ";
        createLogMessagesTableSql += LogMessageColumn.DATE.columnName + " TEXT, ";
        createLogMessagesTableSql += LogMessageColumn.PARAMS.columnName + " TEXT, ";
        createLogMessagesTableSql += LogMessageColumn.ERRORCOUNT.columnName + " INTEGER, ";
        createLogMessagesTableSql += LogMessageColumn.RETRYDATE.columnName + " INTEGER );";
        if (!(db instanceof SQLiteDatabase)) {
            db.execSQL(createLogMessagesTableSql);
        } else {
            SQLiteInstrumentation.execSQL(db, createLogMessagesTableSql);
        }
	}

    @Override
    public synchronized SQLiteDatabase getReadableDatabase() {
                // Delegates to SQLiteOpenHelper. The first call opens the file and may run
                // onCreate, onUpgrade or onDowngrade.
                return super.getReadableDatabase();
    }

    @Override
    public synchronized SQLiteDatabase getWritableDatabase() {
            // BaseDao calls this in its constructor and keeps the returned handle for all later
            // queries.
            return super.getWritableDatabase();
    }

    /**
     * Overridden with an empty body, so callers holding the singleton cannot shut the connection
     * that every DAO keeps using.
     */
    @Override
    public synchronized void close() {
        // does not close the shared database
    }

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Set before the tables are dropped, so callers can learn after the open that earlier data
		// is gone.
		DatabaseProvider.structureChanged = true;
		LogCat.v(logTag, "onUpgrade old " + oldVersion + " new " + newVersion);
		// When the stored version is higher than the code's version, the work is handed to
		// onDowngrade. Otherwise all tables are dropped and the current schema is rebuilt,
		// whatever the version gap.
		if (oldVersion > newVersion) {
			onDowngrade(db, oldVersion, newVersion);
		} else {
			// Tables are listed from sqlite_master rather than from a fixed list, so tables from
			// any earlier schema are removed as well.
			dropAllTables(db);
			onCreate(db);
		}
	}

	@Override
	public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		DatabaseProvider.structureChanged = true;
		LogCat.v(logTag, "onDowngrade old " + oldVersion + " new " + newVersion);
		// A downgrade is handled the same way as an upgrade, by wiping and recreating the schema,
		// so the framework's default exception for downgrades is never thrown.
		dropAllTables(db);
		onCreate(db);
	}

	/**
	 * Reports of the application database structure changed during the
	 * application start.
	 * 
	 * @return the boolean
	 */
	public static boolean hasDatabaseStructureChanged() {
		// Returns true only if this process opened the database with a different stored version.
		// It stays false on a fresh install, because that path goes through onCreate alone.
		return structureChanged;
	}

	/**
	 * Gets a list of all table names of the database.
	 * 
	 * @param database
	 *            the database
	 * @return a list of all table names
	 */
	public static List<String> getTableNames(SQLiteDatabase database) {
		List<String> tables = new ArrayList<String>();
        Cursor c;
        // Selects only entries of type 'table', so indexes, including the automatic unique index
        // on ticket, and any views are left out.
        if (!(database instanceof SQLiteDatabase)) {
            c = database.rawQuery("SELECT name FROM sqlite_master WHERE type='table'", null);
        } else {
            c = SQLiteInstrumentation.rawQuery(database, "SELECT name FROM sqlite_master WHERE type='table'",
                    null);
        }
		while (c.moveToNext()) {
			String tableName = c.getString(c.getColumnIndex("name"));
			tables.add(tableName);
			LogCat.v(logTag, "getTableNames(): " + tableName);
		}
		c.close();
		// android_metadata is created by Android to hold the database locale. sqlite_sequence is
		// SQLite's internal AUTOINCREMENT table, and SQLite refuses to drop it. Removing both
		// names lets dropAllTables drop every remaining table without an error.
		tables.remove("android_metadata");
		tables.remove("sqlite_sequence");

		return tables;
	}

    /**
     * Gets the names of all columns of a specified table.
     * 
     * @param database
     *            the database
     * @param tableName
     *            the table name
     * @return the names of all columns of the specified table
     */
    public static List<String> getTableColumns(SQLiteDatabase database, String tableName) {

        List<String> tableColumns = new ArrayList<String>();
        String query = "PRAGMA table_info(" + tableName + ")";
        Cursor c;
        if (!(database instanceof SQLiteDatabase)) {
            c = database.rawQuery(query, null);
        } else {
            c = SQLiteInstrumentation.rawQuery(database, query, null);
        }

        // Columns are returned in their declaration order, e.g. ticket_id first for the ticket
        // table.
        while (c.moveToNext()) {
            tableColumns.add(c.getString(c.getColumnIndex("name")));
        }
        c.close();

        return tableColumns;
    }

	/**
	 * Drop all tables.
	 * 
	 * @param database
	 *            the database
	 */
	private static void dropAllTables(SQLiteDatabase database) {

		String query = null;
		// IF EXISTS keeps a DROP from failing if a listed table is already gone when the loop
		// reaches it.
		List<String> tableNames = getTableNames(database);
        for (String tableName : tableNames) {
            query = "DROP TABLE IF EXISTS " + tableName;
            LogCat.v(logTag, "dropTables(): " + query);
            if (!(database instanceof SQLiteDatabase)) {
                database.execSQL(query);
            } else {
                SQLiteInstrumentation.execSQL(database, query);
            }
        }
	}

    /**
     * Drops only the named tables. Names absent from the database are skipped quietly because of
     * IF EXISTS.
     */
    private static void dropTables(SQLiteDatabase database, List<String> tableNames) {
        String query;
        for (String tableName : tableNames) {
            query = "DROP TABLE IF EXISTS " + tableName;
            LogCat.v(logTag, "dropTables(): " + query);
            if (!(database instanceof SQLiteDatabase)) {
                database.execSQL(query);
            } else {
                SQLiteInstrumentation.execSQL(database, query);
            }
        }
    }

    /**
     * Builds the same ticket_meta definition as onCreate, including the cascading foreign key to
     * the ticket unique key. If the schema changes, both copies have to stay the same.
     */
    private static void createTicketMetaTable(SQLiteDatabase db) {
        StringBuilder createTicketMetaTableSql = new StringBuilder();
        createTicketMetaTableSql.append("CREATE TABLE ticket_meta( ");
        createTicketMetaTableSql.append(TicketMetaPeer.Column.META_ID.columnName + " TEXT PRIMARY KEY,");
        createTicketMetaTableSql.append(TicketMetaPeer.Column.HOST.columnName + " TEXT NOT NULL, ");
        createTicketMetaTableSql.append(TicketMetaPeer.Column.PURCHASE_ID.columnName + " TEXT NOT NULL, ");
        createTicketMetaTableSql.append(TicketMetaPeer.Column.BACKEND_KEY.columnName + " TEXT NOT NULL, ");
        createTicketMetaTableSql.append(TicketMetaPeer.Column.TITLE.columnName + " TEXT, ");
        createTicketMetaTableSql.append(TicketMetaPeer.Column.DESCRIPTION.columnName + " TEXT, ");
        createTicketMetaTableSql.append(TicketMetaPeer.Column.ANONYMOUS.columnName + " INTEGER, ");
        createTicketMetaTableSql.append(TicketMetaPeer.Column.CUSTOMER_CODE.columnName + " TEXT, ");
        createTicketMetaTableSql.append(TicketMetaPeer.Column.VU_NAME.columnName + " TEXT, ");
        createTicketMetaTableSql.append(TicketMetaPeer.Column.VU_ROLE.columnName + " TEXT, ");
        createTicketMetaTableSql.append(TicketMetaPeer.Column.VALIDITY_BEGIN.columnName + " INTEGER, ");
        createTicketMetaTableSql.append(TicketMetaPeer.Column.VALIDITY_END.columnName + " INTEGER, ");
        createTicketMetaTableSql.append(TicketMetaPeer.Column.DISPLAY_VALID_END.columnName + " INTEGER, ");
        createTicketMetaTableSql.append(TicketMetaPeer.Column.DISPLAY_TICKET_TEMPLATE_END.columnName + " INTEGER, ");
        createTicketMetaTableSql.append(TicketMetaPeer.Column.VALID_DATETIME_STRING.columnName + " TEXT, ");
        createTicketMetaTableSql.append(TicketMetaPeer.Column.HAS_TEMPLATE.columnName + " INTEGER, ");
        createTicketMetaTableSql.append(TicketMetaPeer.Column.PURCHASE_DATETIME.columnName + " INTEGER,");
        createTicketMetaTableSql.append(TicketMetaPeer.Column.DISTRIBUTION_METHOD.columnName + " TEXT, ");
        createTicketMetaTableSql.append(TicketMetaPeer.Column.PARAMETERS.columnName + " TEXT, ");
        createTicketMetaTableSql.append("FOREIGN KEY (" + TicketMetaPeer.Column.HOST.columnName + ", "
                + TicketMetaPeer.Column.PURCHASE_ID.columnName + ", ");
        createTicketMetaTableSql.append(TicketMetaPeer.Column.BACKEND_KEY.columnName + ") REFERENCES ");
        createTicketMetaTableSql.append("ticket(" + TicketPeer.Column.HOST.columnName + ", "
                + TicketPeer.Column.PURCHASE_ID.columnName + ", ");
        createTicketMetaTableSql.append(TicketPeer.Column.BACKEND_KEY.columnName + ") ON UPDATE CASCADE ON DELETE CASCADE");
        createTicketMetaTableSql.append(");");
        LogCat.v(logTag, "execSQL: " + createTicketMetaTableSql.toString());
        if (!(db instanceof SQLiteDatabase)) {
            db.execSQL(createTicketMetaTableSql.toString());
        } else {
            SQLiteInstrumentation.execSQL(db, createTicketMetaTableSql.toString());
        }
    }

    /**
     * Same log_messages definition as in onCreate. The INTEGER PRIMARY KEY makes inserted rows get
     * their ids from the rowid.
     */
    private static void createLogMessagesTable(SQLiteDatabase db) {
        String createLogMessagesTableSql;
        createLogMessagesTableSql = "CREATE TABLE log_messages( ";
        createLogMessagesTableSql += LogMessageTable.MESSAGE_ID_COLUMN + " INTEGER PRIMARY KEY, ";
        createLogMessagesTableSql += LogMessageColumn.HOST.columnName + " TEXT, ";
        createLogMessagesTableSql += LogMessageColumn.BACKEND_KEY.columnName + " TEXT, ";
        createLogMessagesTableSql += LogMessageColumn.MESSAGE_CODE.columnName + " TEXT, ";
        createLogMessagesTableSql += LogMessageColumn.MESSAGE.columnName + " TEXT, ";
        createLogMessagesTableSql += LogMessageColumn.DATE.columnName + " TEXT, ";
        createLogMessagesTableSql += LogMessageColumn.PARAMS.columnName + " TEXT, ";
        createLogMessagesTableSql += LogMessageColumn.ERRORCOUNT.columnName + " INTEGER, ";
        createLogMessagesTableSql += LogMessageColumn.RETRYDATE.columnName + " INTEGER );";
        if (!(db instanceof SQLiteDatabase)) {
            db.execSQL(createLogMessagesTableSql);
        } else {
            SQLiteInstrumentation.execSQL(db, createLogMessagesTableSql);
        }
    }

    /**
     * Same ticket definition as in onCreate. Its UNIQUE clause is required before ticket_meta's
     * foreign key can be used on any insert or delete.
     */
    private static void createTicketTable(SQLiteDatabase db) {
        StringBuilder createTicketTableSql = new StringBuilder();
        createTicketTableSql.append("CREATE TABLE ticket( ");
        createTicketTableSql.append(TicketPeer.Column.TICKET_ID.columnName + " TEXT PRIMARY KEY, ");
        createTicketTableSql.append(TicketPeer.Column.HOST.columnName + " TEXT NOT NULL, ");
        createTicketTableSql.append(TicketPeer.Column.PURCHASE_ID.columnName + " TEXT NOT NULL, ");
        createTicketTableSql.append(TicketPeer.Column.BACKEND_KEY.columnName + " TEXT NOT NULL, ");
        createTicketTableSql.append(TicketPeer.Column.META.columnName + " TEXT, ");
        createTicketTableSql.append(TicketPeer.Column.META_SIGNATURE.columnName + " TEXT, ");
        createTicketTableSql.append(TicketPeer.Column.TEMPLATE.columnName + " TEXT, ");
        createTicketTableSql.append(TicketPeer.Column.TEMPLATE_SIGNATURE.columnName + " TEXT, ");
        createTicketTableSql.append(TicketPeer.Column.CERTIFICATE.columnName + " TEXT, ");
        createTicketTableSql.append(TicketPeer.Column.AZTEC_CONTENT.columnName + " TEXT, ");
        createTicketTableSql
                .append("UNIQUE (" + TicketPeer.Column.HOST.columnName + ", " + TicketPeer.Column.PURCHASE_ID.columnName + ", ");
        createTicketTableSql.append(TicketPeer.Column.BACKEND_KEY.columnName + "))");
        LogCat.v(logTag, "execSQL: " + createTicketTableSql.toString());
        if (!(db instanceof SQLiteDatabase)) {
            db.execSQL(createTicketTableSql.toString());
        } else {
            SQLiteInstrumentation.execSQL(db, createTicketTableSql.toString());
        }
    }
}
