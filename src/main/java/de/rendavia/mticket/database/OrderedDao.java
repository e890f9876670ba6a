package de.rendavia.mticket.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.newrelic.agent.android.instrumentation.SQLiteInstrumentation;

import de.rendavia.mticket.common.LogCat;

import java.util.List;

/**
 * Ordered data object to manage a ordered database table.
 * 
 * @param <T>
 *            the generic type
 */
public abstract class OrderedDao<T> extends BaseDao<T> {

	private static final String logTag = "b";

	/**
	 * Instantiates a new ordered abstract data object.
	 * 
	 * @param context
	 *            the context
     * @param provider
     *            the database provider
	 */
    protected OrderedDao(Context context, DatabaseProvider provider) {
        // Being protected, this constructor can be called by subclasses of OrderedDao.
        super(context, provider);
	}

	/**
	 * Gets the row identification for the data object.
	 * 
	 * @return the row id
	 */
	protected abstract String getRowId();

	/**
	 * Gets the order column.
	 * 
	 * @return the order column
	 */
	protected abstract String getOrderColumn();

	/**
	 * Rearrange an object list adjust the corresponding order column of the data object within the application
	 * database.
	 * 
	 * @param objects
	 *            the objects to reorder
	 */
	private void reorder(List<T> objects) {
		LogCat.v(logTag, "Starting reorder");
		// Order values 0 to size-1 are written in one transaction. If one update throws, none are
		// kept and the exception is only logged.
		database.beginTransaction();
		try {
			for (int i = 0; i < objects.size(); i++) {
				objects.get(i);
				ContentValues values = new ContentValues();
				values.put(getOrderColumn(), i);
				updateRow(values, getRowId());
			}
			database.setTransactionSuccessful();
		} catch (Exception e) {
			LogCat.v(logTag, "Exception in reorder: " + e.getMessage());
		} finally {
			database.endTransaction();
		}
	}

	/**
	 * Gets the maximum order entry of a list of the data object.
	 * 
	 * @return the order entry of the last list element, or -1 if the list is empty.
	 */
    private int getMaxOrderValue() {

		int max = -1;
		String query = "SELECT MAX(" + getOrderColumn();
		query += ") AS max_order FROM " + getTableName();
        Cursor c;
        if (!(database instanceof SQLiteDatabase)) {
            c = database.rawQuery(query, null);
        } else {
            c = SQLiteInstrumentation.rawQuery(database, query, null);
        }
		// MAX returns exactly one row even on an empty table, with NULL as its value, so this loop
		// runs once.
		while (c.moveToNext()) {
			if (!c.isNull(c.getColumnIndex("max_order"))) {
				max = c.getInt(c.getColumnIndex("max_order"));
			}
		}
		c.close();
		LogCat.d(logTag, "getMaxOrderValue(): " + max);
		return max;
	}

	/**
	 * Insert an object row entry to the database table. The order column is set to the position after the
	 * current maximum order value.
	 * 
	 * @param values
	 *            the object row entry to insert to the database
	 */
	@Override
	protected final void insert(ContentValues values) {

		// Repeats the query of getMaxOrderValue. Being final, this method makes every subclass
		// append new rows after the current maximum.
		String column = getOrderColumn();
		int max = -1;
		String query = "SELECT MAX(" + getOrderColumn();
		query += ") AS max_order FROM " + getTableName();
        Cursor c;
        if (!(database instanceof SQLiteDatabase)) {
            c = database.rawQuery(query, null);
        } else {
            c = SQLiteInstrumentation.rawQuery(database, query, null);
        }
        while (c.moveToNext()) {
            if (!c.isNull(c.getColumnIndex("max_order"))) {
                max = c.getInt(c.getColumnIndex("max_order"));
            }
        }
		c.close();
		LogCat.d(logTag, "getMaxOrderValue(): " + max);
		// New rows go after the current maximum: with orders 0 to 4 present, the new row gets 5.
		int newOrder = ++max;
		values.put(column, newOrder);
		super.insert(values);
	}

}
