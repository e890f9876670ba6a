package de.rendavia.mticket.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.newrelic.agent.android.instrumentation.SQLiteInstrumentation;

import de.rendavia.mticket.common.LogCat;

import java.util.ArrayList;
import java.util.List;

/**
 * Data object to manage a table of the database.
 * 
 * @param <T>
 *            the generic type
 */
public abstract class BaseDao<T> {

	private final static String logTag = "a";

	/**
	 * Taken once from the provider in the constructor. Every operation of the DAO runs on this
	 * handle.
	 */
	protected SQLiteDatabase database;
	protected DatabaseProvider provider;
    protected Context context;

	/**
	 * Instantiates a new abstract data object.
	 * 
	 * @param context
	 *            the application context
     * @param provider
     *            the database provider
	 */
    public BaseDao(Context context, DatabaseProvider provider) {
        this.provider = provider;
        database = this.provider.getWritableDatabase();
		this.context = context;
	}

	/**
	 * Gets the table name of the data object.
	 * 
	 * @return the table name
	 */
	protected abstract String getTableName();

	/**
	 * Gets the id column name.
	 * 
	 * @return the id column name
	 */
	protected abstract String getIdColumn();

	/**
	 * Converts an object to the database table row representation.
	 * 
	 * @param object
	 *            the object to convert
	 * @return the content values representation of the object
	 */
	protected abstract ContentValues toContentValues(T object);

	/**
	 * Converts a database table row to the object representation.
	 * 
	 * @param cursor
	 *            the cursor to the database table row
	 * @return the object
	 */
	protected abstract T fromCursor(Cursor cursor);

	/**
	 * Inserts an object into the database table, or updates it if a row with its id already exists.
	 * 
	 * @param object
	 *            the object to save
	 * @return the last inserted row id
	 */
	public String save(T object) {

		// Chooses update or insert by looking the id up first. A row without an id value is always
		// inserted.
		ContentValues values = toContentValues(object);
		if (values.containsKey(getIdColumn())) {
			String id = values.getAsString(getIdColumn());
			if (idExists(id)) {
				updateRow(values, id);
				return id;
			} else {
				insert(values);
			}
		} else {
			insert(values);
		}

		// last_insert_rowid() is per connection. The update path returns the saved object's id
		// above, and for tables with a TEXT primary key last_insert_rowid() is the rowid, not the
		// id column.
		return getLastInsertedId();
	}

	/**
	 * Insert a list of objects to the database table in an database transaction.
	 * 
	 * @param list
	 *            the objects to insert
	 * @return the inserted objects ids
	 */
	public List<String> save(List<T> list) {

		// Null or empty input returns an empty list without opening a transaction.
		List<String> ids = new ArrayList<String>();
		if (list != null && list.size() > 0) {
			database.beginTransaction();
			try {
				for (T object : list) {
					ids.add(save(object));
				}
				database.setTransactionSuccessful();
			} catch (Exception e) {
				LogCat.e(logTag, e.getClass().getSimpleName() + " in save(List<T>): " + e.getMessage());
				ids.clear();
			} finally {
				database.endTransaction();
			}
		}
		return ids;
	}

	/**
	 * Insert an object row entry to the database table.
	 * 
	 * @param values
	 *            the object row entry to insert to the database
	 */
    protected void insert(ContentValues values) {
        // insertOrThrow raises SQLException on a constraint violation, for example a duplicate
        // host, purchase id and backend key in ticket.
        if (!(database instanceof SQLiteDatabase)) {
            database.insertOrThrow(getTableName(), null, values);
        } else {
            SQLiteInstrumentation.insertOrThrow(database, getTableName(), null, values);
        }
	}

	/**
	 * Update an object by a object row entry.
	 * 
	 * @param values
	 *            the object row entry to update to the database
	 * @param id
	 *            the id of the object to update
	 */
	protected final void updateRow(ContentValues values, String id) {

        // The id column is removed from the caller's ContentValues, so the row is matched by id
        // but its id is never rewritten. If no row matches, nothing changes.
        if (!(database instanceof SQLiteDatabase)) {
            // remove id column value before update
            values.remove(getIdColumn());
            // update object
            // @formatter:off
            database.update(getTableName(), values, getIdColumn() + "=?", new String[] { id });
            // @formatter:on
        } else {
            // remove id column value before update
            values.remove(getIdColumn());
            // update object
            // @formatter:off
            SQLiteInstrumentation.update(database, getTableName(), values, getIdColumn() + "=?",
                    new String[]{id});
            // @formatter:on
        }
    }

	/**
	 * Rows without an id value are skipped silently.
	 */
	public void update(T object) {

		ContentValues values = toContentValues(object);
		String id = values.getAsString(getIdColumn());
		// update object
		if (id != null) {
			updateRow(values, id);
		}
	}

	/**
	 * Delete object.
	 * 
	 * @param object
	 *            the object to delete
	 * @return the count of the deleted row
	 */
	public int delete(T object) {

        ContentValues values = toContentValues(object);
        String id = values.getAsString(getIdColumn());
        // A null id becomes the text "null" here, which matches only a row whose id is that text.
        if (!(database instanceof SQLiteDatabase)) {
            // @formatter:off
            return database.delete(getTableName(), getIdColumn() + " = ?", new String[]{String.valueOf(id)});
            // @formatter:on
        } else {
            return SQLiteInstrumentation.delete(database, getTableName(), getIdColumn() + " = ?",
                    new String[]{String.valueOf(id)});

        }
    }

	/**
	 * Delete objects within a transaction.
	 * 
	 * @param objects
	 *            the objects to delete
	 * @return the count of the deleted rows
	 */
	public int delete(List<T> objects) {
		int deleteCount = 0;
		if (objects != null && objects.size() > 0) {
			database.beginTransaction();
			try {
				for (T object : objects) {
					// The count is reset on a failure, since the transaction then rolls the
					// deletions back.
					deleteCount = deleteCount + delete(object);
				}
				database.setTransactionSuccessful();
			} catch (Exception e) {
				LogCat.e(logTag, e.getClass().getSimpleName() + " in delete(List<T>): " + e.getMessage());
				deleteCount = 0;
			} finally {
				database.endTransaction();
			}
		}
		return deleteCount;
	}

	/**
	 * Delete all rows of the table.
	 * 
	 * @return the count of the deleted rows
	 */
	public int deleteAll() {
        // A where clause of "1" matches every row and makes delete return how many rows were
        // removed.
        if (!(database instanceof SQLiteDatabase)) {
            return database.delete(getTableName(), "1", null);
        } else {
            return SQLiteInstrumentation.delete(database, getTableName(), "1", null);
        }
    }

	/**
	 * Check by id whether the object exists.
	 * 
	 * @param id
	 *            the id of the object
	 * @return true, if the object exists
	 */
	public boolean idExists(String id) {

		String selection = getIdColumn() + "=?";
		String[] selectionArgs = new String[] { String.valueOf(id) };
		Cursor cursor;
        if (!(database instanceof SQLiteDatabase)) {
            cursor = database.query(getTableName(), null, selection, selectionArgs, null, null, null);
        } else {
            cursor = SQLiteInstrumentation.query(database, getTableName(), null, selection,
                    selectionArgs, null, null, null);
        }

		// Whole matching rows are fetched only to count them. A null id is looked up as the text
		// "null".
		int count = cursor.getCount();
		cursor.close();
		return count > 0;
	}

	/**
	 * Return the last inserted column row by the automatic row id.
	 * 
	 * @return the last inserted row id
	 */
	public String getLastInsertedId() {
		String id = null;
		// The expression is evaluated once per table row, all with the same value. On an empty
		// table the cursor has no row, and reading it throws CursorIndexOutOfBoundsException.
		String[] columns = new String[] { "last_insert_rowid() AS lid" };
		Cursor cursor;
        if (!(database instanceof SQLiteDatabase)) {
            cursor = database.query(getTableName(), columns, null, null, null, null, null);
        } else {
            cursor = SQLiteInstrumentation.query(database, getTableName(), columns, null, null, null,
                    null, null);
        }
		cursor.moveToNext();
		id = cursor.getString(cursor.getColumnIndex("lid"));
		cursor.close();
		return id;
	}
}
