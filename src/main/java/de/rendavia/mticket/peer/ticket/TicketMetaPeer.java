/*
 * Maps TicketMeta objects to rows of the ticket_meta table and back, and answers queries by
 * backend, host, purchase id and validity window. buildContentValues and readTicketMeta are the
 * only conversion points; BaseDao reaches them through the toContentValues and fromCursor
 * overrides. Every query that returns tickets builds them with readTicketMeta, mostly through
 * fillTickets, which also closes the cursor. Most queries filter on the active backend's key from
 * BackendManager, while getAllPurchaseIds and getAllTickets(String, String) take host and key as
 * arguments. Each database call routes through SQLiteInstrumentation when the inherited database
 * field is an SQLiteDatabase, and calls it directly otherwise, with the same arguments either way.
 */
package de.rendavia.mticket.peer.ticket;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.newrelic.agent.android.instrumentation.SQLiteInstrumentation;

import de.rendavia.mticket.backend.BackendManager;
import de.rendavia.mticket.common.LogCat;
import de.rendavia.mticket.common.ServiceUtils;
import de.rendavia.mticket.database.BaseDao;
import de.rendavia.mticket.database.DatabaseProvider;
import de.rendavia.mticket.model.ticket.TicketMeta;

import java.util.ArrayList;
import java.util.List;

/**
 * Peer that stores {@link TicketMeta} objects in the "ticket_meta" table.
 */
@SuppressWarnings("WeakerAccess")
public class TicketMetaPeer extends BaseDao {

    /**
     * Log tag, used here only by the debug output of the built where clause in getTicketsById.
     */
    private static final String TAG = "TicketMetaPeer";

    public static final String TABLE_NAME = "ticket_meta";

    @Deprecated
    public static final String LEGACY_TABLE_NAME = "ticket";

    /**
     * Resolves to "meta_id". getIdColumn returns it, and hasAnonymousTickets fetches it as its
     * single column.
     */
    public static final String ID_COLUMN = Column.META_ID.COLUMN_NAME;

    /**
     * Each constant carries its SQL column name. The constructor assigns the same string to
     * COLUMN_NAME and columnName, and this class reads only COLUMN_NAME.
     */
    public enum Column {
        META_ID("meta_id"),
        HOST("host"),
        PURCHASE_ID("purchase_id"),
        BACKEND_KEY("backend_key"),
        TITLE("title"),
        DESCRIPTION("description"),
        ANONYMOUS("anonymous"),
        CUSTOMER_CODE("customer_code"),
        VU_NAME("vu_name"),
        VU_ROLE("vu_role"),
        VALIDITY_BEGIN("validity_begin"),
        VALIDITY_END("validity_end"),
        DISPLAY_VALID_END("display_valid_end"),
        DISPLAY_TICKET_TEMPLATE_END("display_ticket_template_end"),
        VALID_DATETIME_STRING("valid_datetime_string"),
        HAS_TEMPLATE("has_template"),
        PURCHASE_DATETIME("purchase_datetime"),
        DISTRIBUTION_METHOD("distribution_method"),
        @Deprecated
        AZTEC_CONTENT("aztec_content"),
        PARAMETERS("parameters");

        public String COLUMN_NAME;
        public final String columnName;

        Column(String columnName) {
            COLUMN_NAME = this.columnName = columnName;
        }

    }

    @Override
    protected final String getIdColumn() {
        return ID_COLUMN;
    }

    @Override
    protected final String getTableName() {
        return TABLE_NAME;
    }

    @Override
    protected final ContentValues toContentValues(Object peer) {
        // The cast throws ClassCastException for any object that is not a TicketMeta.
        return buildContentValues((TicketMeta) peer);
    }

    @Override
    protected final Object fromCursor(Cursor c) {
        return readTicketMeta(c);
    }

    @Override
    public int delete(Object peer) {
        // Forwards to the typed overload so the anonymous check there also applies to untyped
        // deletes.
        return delete((TicketMeta) peer);
    }

    public TicketMetaPeer(Context context, DatabaseProvider databaseProvider) {
        super(context, databaseProvider);
    }

    /**
     * Booleans are stored as 1 or 0. aztec_content and parameters are not put into the values, so
     * writes built from this method never set those two columns.
     */
    private static ContentValues buildContentValues(TicketMeta meta) {
        ContentValues contentValues = new ContentValues();
        contentValues.put(Column.META_ID.COLUMN_NAME, meta.getMetaId());
        contentValues.put(Column.HOST.COLUMN_NAME, meta.getHost());
        // The ticket id is stored in purchase_id, which is why getTicketById and getTicketsById
        // filter on that column.
        contentValues.put(Column.PURCHASE_ID.COLUMN_NAME, meta.getTicketId());
        contentValues.put(Column.BACKEND_KEY.COLUMN_NAME, meta.getBackendKey());
        contentValues.put(Column.TITLE.COLUMN_NAME, meta.getTitle());
        contentValues.put(Column.DESCRIPTION.COLUMN_NAME, meta.getDescription());
        // The 1/0 encoding written here is what getAnonymousTickets and hasAnonymousTickets
        // compare against "1", and what deleteAll compares against 0.
        contentValues.put(Column.ANONYMOUS.COLUMN_NAME, meta.isAnonymous() ? 1 : 0);
        contentValues.put(Column.CUSTOMER_CODE.COLUMN_NAME, meta.getCustomerCode());
        contentValues.put(Column.VU_NAME.COLUMN_NAME, meta.getVUName());
        contentValues.put(Column.VU_ROLE.COLUMN_NAME, meta.getVURole());
        contentValues.put(Column.VALIDITY_BEGIN.COLUMN_NAME, meta.getValidityBegin());
        contentValues.put(Column.VALIDITY_END.COLUMN_NAME, meta.getValidityEnd());
        contentValues.put(Column.DISPLAY_VALID_END.COLUMN_NAME, meta.getDisplayValidEnd());
        contentValues.put(Column.DISPLAY_TICKET_TEMPLATE_END.COLUMN_NAME,
            meta.getDisplayTicketTemplateEnd());
        contentValues.put(Column.VALID_DATETIME_STRING.COLUMN_NAME, meta.getValidDatetimeString());
        contentValues.put(Column.DISTRIBUTION_METHOD.COLUMN_NAME, meta.getDistributionMethod());
        contentValues.put(Column.PURCHASE_DATETIME.COLUMN_NAME, meta.getPurchaseDatetime());
        contentValues.put(Column.HAS_TEMPLATE.COLUMN_NAME, meta.hasTemplate() ? 1 : 0);

        return contentValues;
    }

    /**
     * Reads the cursor's current row and finds each column by name. The cursor must therefore
     * include every column read here, because getColumnIndex returns -1 for an absent column and
     * the getter then fails. That is why the ticket queries pass a null projection (all columns).
     */
    private static TicketMeta readTicketMeta(Cursor c) {
        final TicketMeta meta = new TicketMeta();

        meta.setMetaId(c.getString(c.getColumnIndex(Column.META_ID.COLUMN_NAME)));
        meta.setHost(c.getString(c.getColumnIndex(Column.HOST.COLUMN_NAME)));
        meta.setTicketId(c.getString(c.getColumnIndex(Column.PURCHASE_ID.COLUMN_NAME)));
        meta.setBackendKey(c.getString(c.getColumnIndex(Column.BACKEND_KEY.COLUMN_NAME)));
        meta.setTitle(c.getString(c.getColumnIndex(Column.TITLE.COLUMN_NAME)));
        meta.setDescription(c.getString(c.getColumnIndex(Column.DESCRIPTION.COLUMN_NAME)));
        // Any stored value other than 1 reads as false.
        meta.setAnonymous(c.getInt(c.getColumnIndex(Column.ANONYMOUS.COLUMN_NAME)) == 1);
        meta.setCustomerCode(c.getString(c.getColumnIndex(Column.CUSTOMER_CODE.COLUMN_NAME)));
        meta.setVUName(c.getString(c.getColumnIndex(Column.VU_NAME.COLUMN_NAME)));
        meta.setVURole(c.getString(c.getColumnIndex(Column.VU_ROLE.COLUMN_NAME)));
        meta.setValidityBegin(c.getLong(c.getColumnIndex(Column.VALIDITY_BEGIN.COLUMN_NAME)));
        meta.setValidityEnd(c.getLong(c.getColumnIndex(Column.VALIDITY_END.COLUMN_NAME)));
        meta.setDisplayValidEnd(
            c.getLong(c.getColumnIndex(Column.DISPLAY_VALID_END.COLUMN_NAME)));
        meta.setDisplayTicketTemplateEnd(
            c.getLong(c.getColumnIndex(Column.DISPLAY_TICKET_TEMPLATE_END.COLUMN_NAME)));
        meta.setValidDatetimeString(
            c.getString(c.getColumnIndex(Column.VALID_DATETIME_STRING.COLUMN_NAME)));
        meta.setDistributionMethod(
            c.getString(c.getColumnIndex(Column.DISTRIBUTION_METHOD.COLUMN_NAME)));
        meta.setPurchaseDatetime(
            c.getLong(c.getColumnIndex(Column.PURCHASE_DATETIME.COLUMN_NAME)));
        meta.setTemplate(c.getInt(c.getColumnIndex(Column.HAS_TEMPLATE.COLUMN_NAME)) == 1);

        return meta;
    }

    /**
     * An anonymous ticket is never deleted here and the call reports 0 rows. A null peer is passed
     * on to BaseDao unchanged.
     */
    public int delete(TicketMeta peer) {
        if (peer != null && peer.isAnonymous()) {
            return 0;
        } else {
            return super.delete(peer);
        }
    }

    @Override
    public int deleteAll() {
        // The clause has no backend or host filter, so non-anonymous rows of every backend are
        // removed and anonymous rows are kept. whereArgs is null because the clause contains no
        // placeholders.
        String where = Column.ANONYMOUS.COLUMN_NAME + " = 0";
        String[] whereArgs = null;

        // Returns the number of rows deleted.
        return !(database instanceof SQLiteDatabase)
            ? database.delete(TABLE_NAME, where, whereArgs)
            : SQLiteInstrumentation.delete(database, TABLE_NAME, where, whereArgs);
    }

    /**
     * shortcode is matched against the host column. Anonymous rows are included, the order is
     * whatever SQLite yields, and the list is empty when nothing matches.
     */
    public List<String> getAllPurchaseIds(String shortcode, String backendKey) {
        List<String> purchaseIds = new ArrayList<>();

        String selection = Column.HOST.COLUMN_NAME + " = ? AND "
            + Column.BACKEND_KEY.COLUMN_NAME
            + " = ?";
        String[] selectionArgs = {shortcode, backendKey};
        // Only purchase_id is fetched, so this method reads the cursor directly instead of through
        // readTicketMeta.
        String[] columns = {Column.PURCHASE_ID.COLUMN_NAME};

        Cursor cur = !(database instanceof SQLiteDatabase)
            ? database.query(TABLE_NAME, columns, selection, selectionArgs, null, null, null)
            : SQLiteInstrumentation.query(database, TABLE_NAME, columns,
                selection, selectionArgs, null, null, null);

        // The cursor is closed once the loop has consumed every row.
        while (cur.moveToNext()) {
            purchaseIds.add(cur.getString(cur.getColumnIndex(Column.PURCHASE_ID.COLUMN_NAME)));
        }
        cur.close();

        return purchaseIds;
    }

    /**
     * Matches the purchase id within the active backend only. If several rows match, the loop
     * overwrites the result and the last row wins; with no match the method returns null.
     */
    public TicketMeta getTicketById(String ticketId) {
        TicketMeta ticket = null;

        String selection = Column.PURCHASE_ID.COLUMN_NAME + " = ? AND "
            + Column.BACKEND_KEY.COLUMN_NAME
            + " = ?";
        String[] selectionArgs = {ticketId, BackendManager.getActiveBackend().getKey()};

        Cursor c = !(database instanceof SQLiteDatabase)
            ? database.query(TABLE_NAME, null, selection, selectionArgs, null, null, null)
            : SQLiteInstrumentation.query(database, TABLE_NAME, null, selection,
                selectionArgs, null, null, null);

        while (c.moveToNext()) {
            ticket = readTicketMeta(c);
        }

        c.close();

        return ticket;
    }

    /**
     * A null or empty list returns an empty list without querying. For ids ["a", "b"] the loop
     * builds "?, ?, ", trimming the last two characters leaves "?, ?", and the clause becomes
     * "backend_key = ? AND purchase_id IN (?, ?)" with args [activeKey, "a", "b"].
     */
    public List<TicketMeta> getTicketsById(List<String> ticketIds) {
        List<TicketMeta> tickets = new ArrayList<>();

        if (ticketIds != null && ticketIds.size() > 0) {
            String where = Column.BACKEND_KEY.COLUMN_NAME + " = ? AND "
                + Column.PURCHASE_ID.COLUMN_NAME + " IN (";
            // Slot 0 holds the backend key, so the ids fill slots 1 to size, in the same order as
            // their placeholders.
            String[] whereArgs = new String[ticketIds.size() + 1];
            whereArgs[0] = BackendManager.getActiveBackend().getKey();

            // Three characters per placeholder ("?, ") sizes the builder exactly.
            StringBuilder paramStr = new StringBuilder(ticketIds.size() * 3);
            int id = 1;

            for (String ticketId : ticketIds) {
                paramStr.append("?, ");
                // Prepare parameters already
                whereArgs[id++] = ticketId;
            }
            // Adds the parameters and removes the last ", "
            where += paramStr.toString();
            where = where.substring(0, where.length() - 2) + ")";

            LogCat.d(TAG, "where= " + where);

            Cursor cur = !(database instanceof SQLiteDatabase)
                ? database.query(TABLE_NAME, null, where, whereArgs, null, null, null)
                : SQLiteInstrumentation.query(database, TABLE_NAME, null, where,
                    whereArgs, null, null, null);

            // No orderBy is given, so the result order is not tied to the order of ticketIds, and
            // ids with no row are simply absent.
            fillTickets(cur, tickets);
        }

        return tickets;
    }

    /**
     * If there are anonymous tickets then they will be returned too.
     *
     * @return A list of all tickets of the active backend ordered by first validity begin date
     * then by purchase date.
     */
    public List<TicketMeta> getAllTickets() {
        List<TicketMeta> tickets = new ArrayList<>();

        String selection = Column.BACKEND_KEY.COLUMN_NAME + " = ?";
        String[] selectionArgs = {BackendManager.getActiveBackend().getKey()};
        // Concatenating Column.PURCHASE_DATETIME uses the enum's default toString, which yields
        // "PURCHASE_DATETIME". SQLite matches identifiers case-insensitively, so this names the
        // purchase_datetime column. DESC puts the latest validity begin first.
        String orderBy =
            Column.VALIDITY_BEGIN.COLUMN_NAME + " DESC, " + Column.PURCHASE_DATETIME + " DESC";

        Cursor c = !(database instanceof SQLiteDatabase)
            ? database.query(TABLE_NAME, null, selection, selectionArgs, null, null, orderBy)
            : SQLiteInstrumentation.query(database, TABLE_NAME, null, selection,
                selectionArgs, null, null, orderBy);

        fillTickets(c, tickets);

        return tickets;
    }

    /**
     * Warning: If there are anonymous tickets then they will be returned too
     *
     * @return A list of all the tickets of the given host and backend, ordered by first validity
     * begin date then by purchase date.
     */
    public List<TicketMeta> getAllTickets(String shortCode, String backendKey) {
        List<TicketMeta> tickets = new ArrayList<>();

        // Unlike the no-argument overload, both host and backend come from the caller rather than
        // from BackendManager.
        String selection =
            Column.HOST.COLUMN_NAME + " = ? AND " + Column.BACKEND_KEY.COLUMN_NAME + " = ?";
        String[] selectionArgs = {shortCode, backendKey};
        String orderBy =
            Column.VALIDITY_BEGIN.COLUMN_NAME + " DESC, " + Column.PURCHASE_DATETIME + " DESC";

        Cursor c = !(database instanceof SQLiteDatabase)
            ? database.query(TABLE_NAME, null, selection, selectionArgs, null, null, orderBy)
            : SQLiteInstrumentation.query(database, TABLE_NAME, null, selection,
                selectionArgs, null, null, orderBy);

        fillTickets(c, tickets);

        return tickets;
    }

    /**
     * Consumes the cursor from its current position to the end, then closes it, so callers must
     * not touch the cursor afterwards.
     */
    private static void fillTickets(Cursor c, List<TicketMeta> tickets) {
        while (c.moveToNext()) {
            TicketMeta ticket = readTicketMeta(c);
            tickets.add(ticket);
        }

        c.close();
    }

    /**
     * @return A list of the tickets of the active backend whose validity range contains the
     * current date and time, ordered by first validity begin date then by purchase date.
     */
    public List<TicketMeta> getCurrentTickets() {
        List<TicketMeta> tickets = new ArrayList<>();

        // One timestamp feeds every placeholder, so all comparisons use the same instant.
        final long unixTime = ServiceUtils.getCurrentTimestamp(context);

        // A row is current when its validity has begun and either display_valid_end is positive
        // and still ahead, or, when display_valid_end is null or not positive, validity_end is
        // still ahead. With now = 1000 and validity_begin = 900: display_valid_end 0 with
        // validity_end 1200 is current; display_valid_end 950 is excluded even if validity_end is
        // 1200.
        String selection = Column.BACKEND_KEY.COLUMN_NAME + " = ? AND ";
        selection += Column.VALIDITY_BEGIN.COLUMN_NAME + " <= ? AND ";
        selection += "((" + Column.DISPLAY_VALID_END.COLUMN_NAME + " IS NOT NULL AND ";
        selection += Column.DISPLAY_VALID_END.COLUMN_NAME + " > 0 AND ";
        selection += Column.DISPLAY_VALID_END.COLUMN_NAME + " > ? ) OR ";
        selection += "((" + Column.DISPLAY_VALID_END.COLUMN_NAME + " IS NULL OR ";
        selection += Column.DISPLAY_VALID_END.COLUMN_NAME + " <= 0) AND ";
        selection += Column.VALIDITY_END.COLUMN_NAME + " > ?))";

        // Order matches the placeholders: backend key, then now for validity_begin,
        // display_valid_end and validity_end.
        String[] selectionArgs = {
            BackendManager.getActiveBackend().getKey(),
            String.valueOf(unixTime),
            String.valueOf(unixTime),
            String.valueOf(unixTime)
        };
        String orderBy =
            Column.VALIDITY_BEGIN.COLUMN_NAME + " DESC, " + Column.PURCHASE_DATETIME + " DESC";

        Cursor c = !(database instanceof SQLiteDatabase)
            ? database.query(TABLE_NAME, null, selection, selectionArgs, null, null, orderBy)
            : SQLiteInstrumentation.query((SQLiteDatabase) database, TABLE_NAME, null, selection,
                selectionArgs, null, null, orderBy);

        fillTickets(c, tickets);

        return tickets;
    }

    /**
     * @return A list of the tickets of the active backend which expired already.
     */
    @SuppressWarnings("unused")
    public List<TicketMeta> getExpiredTickets() {
        List<TicketMeta> tickets = new ArrayList<>();

        // Uses the same end rule as getCurrentTickets but with strict "<" and no validity_begin
        // check. A row whose effective end equals now (e.g. display_valid_end 1000 at now 1000) is
        // therefore neither current nor expired.
        final long unixTime = ServiceUtils.getCurrentTimestamp(context);
        String selection = Column.BACKEND_KEY.COLUMN_NAME + " = ? AND ";
        selection += "((" + Column.DISPLAY_VALID_END.COLUMN_NAME + " IS NOT NULL AND ";
        selection += Column.DISPLAY_VALID_END.COLUMN_NAME + " > 0 AND ";
        selection += Column.DISPLAY_VALID_END.COLUMN_NAME + " < ? ) OR ";
        selection += "((" + Column.DISPLAY_VALID_END.COLUMN_NAME + " IS NULL OR ";
        selection += Column.DISPLAY_VALID_END.COLUMN_NAME + " <= 0) AND ";
        selection += Column.VALIDITY_END.COLUMN_NAME + " < ?))";

        // Three args for the three placeholders: backend key, then now for the display_valid_end
        // and validity_end comparisons.
        String[] selectionArgs = {
            BackendManager.getActiveBackend().getKey(),
            String.valueOf(unixTime),
            String.valueOf(unixTime)
        };
        String orderBy =
            Column.VALIDITY_BEGIN.COLUMN_NAME + " DESC, " + Column.PURCHASE_DATETIME + " DESC";

        Cursor c = !(database instanceof SQLiteDatabase)
            ? database.query(TABLE_NAME, null, selection, selectionArgs, null, null, orderBy)
            : SQLiteInstrumentation.query((SQLiteDatabase) database, TABLE_NAME, null, selection,
                selectionArgs, null, null, orderBy);

        fillTickets(c, tickets);

        return tickets;

    }

    /**
     * @return A list of the tickets of the active backend with a validity starting in the
     * future.
     */

    public List<TicketMeta> getFutureTickets() {
        List<TicketMeta> tickets = new ArrayList<>();

        // Begin > now is the exact complement of getCurrentTickets' begin <= now, so a ticket can
        // be future or current but not both.
        final long unixTime = ServiceUtils.getCurrentTimestamp(context);

        String selection = Column.BACKEND_KEY.COLUMN_NAME + " = ? AND ";
        selection += Column.VALIDITY_BEGIN.COLUMN_NAME + " > ?";
        String[] selectionArgs = {
            BackendManager.getActiveBackend().getKey(),
            String.valueOf(unixTime)
        };
        // Ascending, unlike the other listings, so the soonest upcoming ticket comes first.
        String orderBy =
            Column.VALIDITY_BEGIN.COLUMN_NAME + " ASC, " + Column.PURCHASE_DATETIME + " ASC";

        Cursor c = !(database instanceof SQLiteDatabase)
            ? database.query(TABLE_NAME, null, selection, selectionArgs, null, null, orderBy)
            : SQLiteInstrumentation.query(database, TABLE_NAME, null, selection,
                selectionArgs, null, null, orderBy);

        fillTickets(c, tickets);

        return tickets;
    }

    /**
     * @return All anonymous tickets of the active backend.
     */
    public List<TicketMeta> getAnonymousTickets() {
        List<TicketMeta> tickets = new ArrayList<>();

        String selection =
            Column.BACKEND_KEY.COLUMN_NAME + " = ? AND " + Column.ANONYMOUS.COLUMN_NAME + " = ?";
        // Anonymous rows across all hosts of the active backend, with no ordering.
        String[] selectionArgs = {BackendManager.getActiveBackend().getKey(), "1"};

        Cursor c = !(database instanceof SQLiteDatabase)
            ? database.query(TABLE_NAME, null, selection, selectionArgs, null, null, null)
            : SQLiteInstrumentation.query(database, TABLE_NAME, null, selection,
                selectionArgs, null, null, null);

        fillTickets(c, tickets);

        return tickets;
    }


    /**
     * @return TRUE if there are anonymous tickets of the active backend, FALSE otherwise.
     */
    public boolean hasAnonymousTickets() {
        String selection =
            Column.BACKEND_KEY.COLUMN_NAME + " = ? AND " + Column.ANONYMOUS.COLUMN_NAME + " = ?";
        String[] selectionArgs = {BackendManager.getActiveBackend().getKey(), "1"};
        // Only the id column is fetched, since the method tests for the existence of a row and
        // reads no values.
        String[] columns = {ID_COLUMN};

        // The limit "1" stops the query after the first match.
        Cursor c = !(database instanceof SQLiteDatabase)
            ? database.query(TABLE_NAME, columns, selection, selectionArgs, null, null, null, "1")
            : SQLiteInstrumentation.query(database, TABLE_NAME, columns,
                selection, selectionArgs, null, null, null, "1");

        // The cursor is closed on both the found and the not-found paths before returning.
        if (c.moveToNext()) {
            c.close();
            return true;
        }

        c.close();

        return false;
    }

}
