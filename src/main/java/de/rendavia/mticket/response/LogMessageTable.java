/*
 * Stores queued log messages in a database table and reads them back in the states the query
 * methods select. Each LogMessage maps to one row, with its parameter list kept as a JSON string.
 * BaseDao's generic methods reach these conversions through fromCursor and toContentValues. All
 * three queries are limited to the active backend's key and split rows by errorcount: 0 is
 * pending, above 0 with a past retry date is retryable, and above 3 is deleted.
 */
package de.rendavia.mticket.response;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.google.gson.reflect.TypeToken;
import de.rendavia.mticket.backend.BackendManager;
import de.rendavia.mticket.common.GsonUtils;
import de.rendavia.mticket.database.BaseDao;
import de.rendavia.mticket.database.DatabaseProvider;
import de.rendavia.mticket.model.KeyValueParam;
import de.rendavia.mticket.model.log.LogMessage;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public final class LogMessageTable extends BaseDao {

    public static final String TABLE_NAME = "log_messages";
    public static final String MESSAGE_ID_COLUMN = LogMessageColumn.MESSAGE_ID.columnName;
    /**
     * The TypeToken keeps the KeyValueParam element type, which Gson needs to write and read the
     * params column as typed objects rather than plain maps.
     */
    private static final Type PARAMS_TYPE = new TypeToken<List<KeyValueParam>>() {
    }.getType();

    public LogMessageTable(final Context context, final DatabaseProvider provider) {
        super(context, provider);
    }

    @Override
    protected String getTableName() {
        return TABLE_NAME;
    }

    @Override
    protected String getIdColumn() {
        return MESSAGE_ID_COLUMN;
    }

    private static ContentValues messageToValues(final LogMessage message) {
        final ContentValues values = new ContentValues();
        // The id is written only when the message has one, so a new message is inserted without a
        // message_id value.
        if (message.hasMessageId()) {
            values.put(LogMessageColumn.MESSAGE_ID.columnName, message.getMessageId());
        }
        values.put(LogMessageColumn.HOST.columnName, message.getHost());
        values.put(LogMessageColumn.BACKEND_KEY.columnName, message.getBackendKey());
        values.put(LogMessageColumn.MESSAGE_CODE.columnName, message.getMessageCode());
        values.put(LogMessageColumn.MESSAGE.columnName, message.getMessage());
        values.put(LogMessageColumn.DATE.columnName, message.getDate());
        // The params list becomes a JSON array string, which cursorToMessage parses back with the
        // same type.
        final String params = GsonUtils.getGson().toJson(message.getParams(), PARAMS_TYPE);
        values.put(LogMessageColumn.PARAMS.columnName, params);
        values.put(LogMessageColumn.ERRORCOUNT.columnName, message.getErrorcount());
        values.put(LogMessageColumn.RETRYDATE.columnName, message.getRetrydate());
        return values;
    }

    private static LogMessage cursorToMessage(final Cursor cursor) {
        final LogMessage message = new LogMessage();

        // Column positions are looked up by name on each row, so the conversion does not depend on
        // the column order the query returns.
        message.setMessageId((cursor.getInt(cursor.getColumnIndex(LogMessageColumn.MESSAGE_ID
                .columnName))));
        message.setHost(cursor
                .getString(cursor.getColumnIndex(LogMessageColumn.HOST.columnName)));
        message.setBackendKey(cursor.getString(cursor
                .getColumnIndex(LogMessageColumn.BACKEND_KEY.columnName)));
        message.setMessageCode(cursor.getString(cursor
                .getColumnIndex(LogMessageColumn.MESSAGE_CODE.columnName)));
        message.setMessage(cursor
                .getString(cursor.getColumnIndex(LogMessageColumn.MESSAGE.columnName)));
        message.setDate(cursor
                .getString(cursor.getColumnIndex(LogMessageColumn.DATE.columnName)));
        final String params = cursor.getString(cursor
                .getColumnIndex(LogMessageColumn.PARAMS.columnName));
        final List<KeyValueParam> array = GsonUtils.getGson().fromJson(params, PARAMS_TYPE);
        message.addParmas(array);
        message.setErrorcount((cursor.getInt(cursor.getColumnIndex(LogMessageColumn.ERRORCOUNT
                .columnName))));
        // retry date is stored in milliseconds and does not fit into an int
        message.setRetrydate(cursor
                .getLong(cursor.getColumnIndex(LogMessageColumn.RETRYDATE.columnName)));
        return message;
    }

    /**
     * Returns the active backend's messages whose errorcount is 0. The cursor is read to its end
     * and closed before the list is returned.
     */
    public List<LogMessage> getPendingMessages() {
        final List<LogMessage> messages = new ArrayList<>();
        final String whereStatement = LogMessageColumn.BACKEND_KEY.columnName + " = ? AND " + LogMessageColumn.ERRORCOUNT.columnName + " = ?";
        final String[] whereArgs = {BackendManager.getActiveBackend().getKey(), "0"};
        final Cursor cursor = database.query(TABLE_NAME, null, whereStatement, whereArgs, null, null, null);
        while (cursor.moveToNext()) {
            final LogMessage message = cursorToMessage(cursor);
            messages.add(message);
        }
        cursor.close();
        return messages;
    }

    /**
     * Returns the active backend's messages with errorcount above 0 whose retrydate, in
     * milliseconds, is earlier than now. For example, errorcount 2 with a retrydate one minute ago
     * qualifies, while one a minute ahead does not.
     */
    public List<LogMessage> getRetryableMessages() {
        final List<LogMessage> messages = new ArrayList<>();
        final String whereStatement = LogMessageColumn.BACKEND_KEY.columnName + " = ? AND " + LogMessageColumn.ERRORCOUNT.columnName + " > ? AND " + LogMessageColumn.RETRYDATE.columnName + " < ?";
        final String[] whereArgs = {BackendManager.getActiveBackend().getKey(), "0", String.valueOf(System.currentTimeMillis())};
        final Cursor cursor = database.query(TABLE_NAME, null, whereStatement, whereArgs, null, null, null);
        while (cursor.moveToNext()) {
            final LogMessage message = cursorToMessage(cursor);
            messages.add(message);
        }
        cursor.close();
        return messages;
    }

    /**
     * Deletes the active backend's rows whose errorcount exceeds 3, so a row with errorcount 3
     * stays and one with 4 is removed. Returns the number of rows deleted.
     */
    public int deleteFailedMessages() {
        final String whereStatement = LogMessageColumn.BACKEND_KEY.columnName + " = ? AND " + LogMessageColumn.ERRORCOUNT.columnName + " > ?";
        final String[] whereArgs = {BackendManager.getActiveBackend().getKey(), String.valueOf(3)};
        return database.delete(TABLE_NAME, whereStatement, whereArgs);
    }

    @Override
    protected Object fromCursor(final Cursor cursor) {
        return cursorToMessage(cursor);
    }

    @Override
    protected ContentValues toContentValues(final Object model) {
        return messageToValues((LogMessage) model);
    }

    /**
     * Keeps the column names in one place; MESSAGE_ID also serves as the id column returned by
     * getIdColumn.
     */
    public enum LogMessageColumn {
        MESSAGE_ID("message_id"), HOST("host"), BACKEND_KEY("backend_key"), MESSAGE_CODE("message_code"), MESSAGE(
                "message"), DATE("date"), PARAMS("params"), ERRORCOUNT("errorcount"), RETRYDATE(
                "retrydate");

        public String columnName;

        LogMessageColumn(final String columnName) {
            this.columnName = columnName;
        }
    }
}
