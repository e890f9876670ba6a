/*
 * Maps Ticket objects to and from rows of the "ticket" table and runs ticket queries on top of
 * BaseDao, which gets the mapping through the overridden toContentValues, fromCursor, getIdColumn
 * and getTableName hooks. Lookups, deletes and updates match rows by host, purchase id and backend
 * key together, each built as a parameterized WHERE clause from the Column enum. Besides deleting
 * whole rows, the class can clear the template, template signature or Aztec columns of a row while
 * keeping the row itself.
 */
package de.rendavia.mticket.peer.ticket;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.newrelic.agent.android.instrumentation.SQLiteInstrumentation;

import de.rendavia.mticket.common.LogCat;
import de.rendavia.mticket.database.BaseDao;
import de.rendavia.mticket.database.DatabaseProvider;
import de.rendavia.mticket.model.ticket.Ticket;
import de.rendavia.mticket.model.ticket.TicketMeta;

import java.util.ArrayList;
import java.util.List;

public class TicketPeer extends BaseDao {

    public static final String TABLE_NAME = "ticket";

    protected final static String LOG_TAG = TicketPeer.class.getSimpleName();

    /**
     * Handed to BaseDao through getIdColumn as the id column of this table.
     */
    public final static String TICKET_ID_COLUMN = TicketPeer.Column.TICKET_ID.columnName;

    @Override
    protected final ContentValues toContentValues(Object item) {
        // The cast expects BaseDao to pass only Ticket instances here; any other type throws
        // ClassCastException.
        return ticketToContentValues((Ticket) item);
    }

    @Override
    protected final Object fromCursor(Cursor cursor) {
        return ticketFromCursor(cursor);
    }

    public TicketPeer(Context context, DatabaseProvider provider) {
        super(context, provider);
    }

    /**
     * Each constant carries its SQL column name, and the two mapping methods below read and write
     * exactly these ten columns, so a new column must be added in all three places.
     */
    public enum Column {

        TICKET_ID("ticket_id"),
        HOST("host"),
        PURCHASE_ID("purchase_id"),
        BACKEND_KEY("backend_key"),
        META("meta"),
        META_SIGNATURE("meta_signature"),
        TEMPLATE("template"),
        TEMPLATE_SIGNATURE("template_signature"),
        CERTIFICATE("certificate"),
        AZTEC_CONTENT("aztec_content");

        public String columnName;

        private Column(String columnName) {
            this.columnName = columnName;
        }

    }

    /**
     * Puts every column, including null field values, so the resulting ContentValues always has
     * all ten keys.
     */
    private static ContentValues ticketToContentValues(Ticket ticket) {
        ContentValues values = new ContentValues();
        values.put(Column.TICKET_ID.columnName, ticket.getTicketId());
        values.put(Column.HOST.columnName, ticket.getHost());
        values.put(Column.PURCHASE_ID.columnName, ticket.getPurchaseId());
        values.put(Column.BACKEND_KEY.columnName, ticket.getBackendKey());
        values.put(Column.META.columnName, ticket.getMeta());
        values.put(Column.META_SIGNATURE.columnName, ticket.getMetaSignature());
        values.put(Column.TEMPLATE.columnName, ticket.getTemplate());
        values.put(Column.TEMPLATE_SIGNATURE.columnName, ticket.getTemplateSignature());
        values.put(Column.CERTIFICATE.columnName, ticket.getCertificate());
        values.put(Column.AZTEC_CONTENT.columnName, ticket.getAztecContent());
        return values;
    }

    /**
     * Looks each column up by name, so the cursor must include all ten columns; the queries in
     * this class pass a null projection, which selects every column.
     */
    private static Ticket ticketFromCursor(Cursor cursor) {
        Ticket ticket = new Ticket();
        ticket.setTicketId(cursor.getString(cursor.getColumnIndex(Column.TICKET_ID.columnName)));
        ticket.setHost(cursor.getString(cursor.getColumnIndex(Column.HOST.columnName)));
        ticket.setPurchaseId(cursor.getString(cursor.getColumnIndex(Column.PURCHASE_ID.columnName)));
        ticket.setBackendKey(cursor.getString(cursor.getColumnIndex(Column.BACKEND_KEY.columnName)));
        ticket.setMeta(cursor.getString(cursor.getColumnIndex(Column.META.columnName)));
        ticket.setMetaSignature(cursor.getString(cursor.getColumnIndex(Column.META_SIGNATURE.columnName)));
        ticket.setTemplate(cursor.getString(cursor.getColumnIndex(Column.TEMPLATE.columnName)));
        ticket.setTemplateSignature(cursor.getString(cursor.getColumnIndex(Column.TEMPLATE_SIGNATURE.columnName)));
        ticket.setCertificate(cursor.getString(cursor.getColumnIndex(Column.CERTIFICATE.columnName)));
        ticket.setAztecContent(cursor.getString(cursor.getColumnIndex(Column.AZTEC_CONTENT.columnName)));
        return ticket;
    }

    @Override
    protected final String getIdColumn() {
        return TICKET_ID_COLUMN;
    }

    /**
     * Return a Ticket by host, purchase id and backend
     */
    public Ticket getTicketById(String host, String purchaseId, String backendKey) {

        // Stays null when no row matches; if several rows match, the loop overwrites it each time,
        // so the last row read is returned.
        Ticket returnTicket = null;

        // Placeholders are bound in order, so whereParams must list host, purchase id and backend
        // key in this same order.
        String whereClause = Column.HOST.columnName + " = ? AND "
                + Column.PURCHASE_ID.columnName + " = ? AND "
                + Column.BACKEND_KEY.columnName + " = ?";
        String[] whereParams = new String[]{host, purchaseId, backendKey};

        Cursor cursor = SQLiteInstrumentation.query(database, TABLE_NAME, null, whereClause, whereParams, null, null, null);
        while (cursor.moveToNext()) {
            returnTicket = ticketFromCursor(cursor);
        }

        // Closed after reading; an empty result simply skips the loop and returns null.
        cursor.close();

        return returnTicket;
    }

    /**
     * Return all Tickets of a backend
     */
    public List<Ticket> getAllTickets(String backendKey) {
        // An empty list, never null, is returned when the backend has no tickets.
        List<Ticket> returnTickets = new ArrayList<>();

        String whereClause = Column.BACKEND_KEY.columnName + " = ?";
        String[] whereParams = new String[]{backendKey};

        Cursor cursor = SQLiteInstrumentation.query(database, TABLE_NAME, null, whereClause, whereParams, null, null, null);

        while (cursor.moveToNext()) {
            Ticket ticket = ticketFromCursor(cursor);
            returnTickets.add(ticket);
        }
        cursor.close();

        return returnTickets;
    }

    /**
     * Deletes all Tickets except those whose ticket meta is anonymous
     */
    @Override
    public int deleteAll() {

        // The subquery collects purchase ids of ticket_meta rows whose anonymous column is 1, and
        // only ticket rows whose purchase id is outside that set are deleted.
        String whereClause = Column.PURCHASE_ID.columnName +
                " NOT IN (SELECT " + TicketMetaPeer.Column.PURCHASE_ID + " FROM ticket_meta WHERE " +
                TicketMetaPeer.Column.ANONYMOUS + " = 1)";
        // No placeholders are used, so the arguments are null; returns the number of deleted rows.
        return SQLiteInstrumentation.delete(database, TABLE_NAME, whereClause, null);
    }

    /**
     * Deletes the Tickets with the given purchase ids of a host and backend
     */
    public int deleteTickets(String backendKey, List<String> ticketIds, String host) {

        // A null or empty list returns 0 without touching the database, which also avoids building
        // an empty "()" group.
        if (ticketIds == null || ticketIds.size() <= 0) {
            return 0;
        }

        // Capacity covers one parameter per id plus host and backend key.
        List<String> whereParams = new ArrayList<>(ticketIds.size() + 2);

        StringBuilder whereClause = new StringBuilder();

        // The opening parenthesis groups the OR chain, so host and backend key restrict every
        // alternative rather than only the first.
        whereClause.append(Column.HOST.columnName + " = ? AND "
                + Column.BACKEND_KEY.columnName + " = ? AND (");
        whereParams.add(host);
        whereParams.add(backendKey);

        // Example: ids [A, B] give "host = ? AND backend_key = ? AND (purchase_id = ? OR
        // purchase_id = ? )" with parameters [host, backendKey, A, B].
        for (int i = 0; i < ticketIds.size(); i++) {
            if (i == 0) {
                whereClause.append(Column.PURCHASE_ID.columnName + " = ?");
                whereParams.add(ticketIds.get(i));
            } else {
                whereClause.append(" OR " + Column.PURCHASE_ID.columnName + " = ? ");
                whereParams.add(ticketIds.get(i));
            }
        }
        whereClause.append(")");

        // The parameter list is in placeholder order: host, backend key, then each id.
        return SQLiteInstrumentation.delete(database, TABLE_NAME, whereClause.toString(), whereParams.toArray(new String[whereParams.size()]));

    }

    /**
     * Clears template columns for each meta within one transaction and returns the summed count of
     * updated rows, or 0 for a null list.
     */
    public int deleteTemplates(List<TicketMeta> ticketMetas) {
        int rows = 0;

        if (ticketMetas == null) {
            return rows;
        }

        database.beginTransaction();

        try {
            for (TicketMeta meta : ticketMetas) {
                // The meta's ticket id is passed as the purchase id argument of deleteTemplate.
                rows += deleteTemplate(meta.getHost(), meta.getTicketId(), meta.getBackendKey());
            }
            // Reached only when every update succeeded; after an exception the transaction ends
            // unmarked, so SQLite rolls back all its updates, and the exception is logged, not
            // rethrown.
            database.setTransactionSuccessful();
        } catch (Exception ex) {
            LogCat.e(LOG_TAG, ex.getClass().getSimpleName() + " in deleteTemplates(List<BaseTicketMeta>): " + ex.getMessage());
        } finally {
            database.endTransaction();
        }

        return rows;
    }

    /**
     * Keeps the row and sets template and template_signature to NULL for the row matching host,
     * backend key and purchase id; returns rows updated, or 0 for a null purchase id.
     */
    public int deleteTemplate(String host, String purchaseId, String backendKey) {

        if (purchaseId == null) {
            return 0;
        }

        ContentValues values = new ContentValues();
        values.putNull(Column.TEMPLATE.columnName);
        values.putNull(Column.TEMPLATE_SIGNATURE.columnName);

        String whereClause = Column.HOST.columnName + " = ? AND "
                + Column.BACKEND_KEY.columnName + " = ? AND "
                + Column.PURCHASE_ID.columnName + " = ?";

        // Order is host, backend key, purchase id, matching this clause, which differs from the
        // order used in the lookup methods.
        String[] whereparams = new String[]{host, backendKey, purchaseId};

        return SQLiteInstrumentation.update(database, TABLE_NAME, values, whereClause.toString(), whereparams);
    }

    /**
     * Nulls only aztec_content of the matching row; the update count is not returned.
     */
    public void deleteAztecContent(String host, String purchaseId, String backendKey) {
        ContentValues values = new ContentValues();
        values.putNull(Column.AZTEC_CONTENT.columnName);

        String whereClause = Column.HOST.columnName + " = ? AND "
                + Column.PURCHASE_ID.columnName + " = ? AND "
                + Column.BACKEND_KEY.columnName + " = ?";
        String[] whereParams = new String[]{host, purchaseId, backendKey};

        SQLiteInstrumentation.update(database, TABLE_NAME, values, whereClause, whereParams);
    }

    @Override
    protected final String getTableName() {
        return TABLE_NAME;
    }

}
