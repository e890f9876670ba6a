/*
 * Stores downloaded tickets with their metadata and clears stored templates, creating TicketPeer
 * and TicketMetaPeer over the DatabaseProvider instance on each call. storeTickets stamps each
 * ticket with the given host, its map key as purchase id and the active backend's key, saves it,
 * then saves its meta with the same host and backend plus a template-present flag, and logs a
 * download confirmation when a template exists. clearTemplateFlags first nulls the template
 * columns in the ticket table, then saves the metas with their template flag set to false.
 */
package de.rendavia.mticket.peer.ticket;

import android.content.Context;

import de.rendavia.mticket.backend.BackendManager;
import de.rendavia.mticket.common.LogCat;
import de.rendavia.mticket.common.LogHelper;
import de.rendavia.mticket.database.DatabaseProvider;
import de.rendavia.mticket.model.ticket.Ticket;
import de.rendavia.mticket.model.ticket.TicketMeta;
import de.rendavia.mticket.model.ticket.TicketTemplate;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.util.List;
import java.util.Map;

public class TicketStorageHelper {

    private static final String LOG_TAG = "a";

    /**
     * Private constructor, as all methods are static.
     */
    private TicketStorageHelper() {
    }

    /**
     * Save Tickets to database
     */
    public static void storeTickets(Context context, String host, Map<String, Ticket> tickets) {
        // A null map stores nothing.
        if (tickets != null) {

            TicketPeer ticketPeer = new TicketPeer(context, DatabaseProvider.getInstance(context));
            TicketMetaPeer ticketMetaPeer = new TicketMetaPeer(context, DatabaseProvider.getInstance(context));

            // Read once before the loop, so every ticket of one call gets the same backend key.
            String backendKey = BackendManager.getActiveBackend().getKey();

            for (Map.Entry<String, Ticket> ticketEntry : tickets.entrySet()) {
                try {
                    Ticket ticket = ticketEntry.getValue();
                    ticket.setHost(host);
                    // The map key becomes the purchase id and also labels the failure log below.
                    ticket.setPurchaseId(ticketEntry.getKey());
                    ticket.setBackendKey(backendKey);

                    // The ticket is saved before its meta, and no transaction wraps the two saves
                    // here.
                    ticketPeer.save(ticket);

                    TicketMeta ticketMeta = ticket.getMetaObject();
                    TicketTemplate template = ticket.getTemplateObject();
                    boolean templateExists = (template != null);
                    if (ticketMeta != null) {
                        ticketMeta.setHost(host);
                        ticketMeta.setBackendKey(backendKey);
                        // Records whether the ticket came with a template object;
                        // clearTemplateFlags later resets it to false.
                        ticketMeta.setTemplate(templateExists);
                        LogCat.v(LOG_TAG, "meta: " + ticketMeta.toString());
                        ticketMetaPeer.save(ticketMeta);
                    }

                    if (templateExists) {
                        // host is passed as the event service URL argument of the confirm log.
                        saveTicketDownloadConfirmLog(context, host, template);
                    }
                } catch (RuntimeException ex) {
                    // Turns the full stack trace into text for the stored failure log.
                    Writer writer = new StringWriter();
                    PrintWriter printWriter = new PrintWriter(writer);
                    ex.printStackTrace(printWriter);
                    printWriter.flush();
                    String body = ex.getClass().getSimpleName() + " in TicketStorageHelper.storeTickets()."
                            + " Message: " + ex.getMessage()
                            + " StackTrace: " + writer.toString();
                    LogHelper.saveLogMessage(context, LogHelper.createTicketDisplayFailureLog(ticketEntry.getKey(), body));
                    // Rethrown after logging, so the loop stops at the first failing entry and
                    // later entries are not stored; earlier entries are not undone here.
                    throw ex;
                }
            }
        }
    }

    private static void saveTicketDownloadConfirmLog(Context con, String eventServiceUrl, TicketTemplate template) {
        LogHelper.saveLogMessage(con, LogHelper.createTicketDownloadConfirmLog(eventServiceUrl, template));
    }

    public static void clearTemplateFlags(Context context, List<TicketMeta> metas) {
        if (metas == null) {
            return;
        }

        TicketPeer ticketPeer = new TicketPeer(context, DatabaseProvider.getInstance(context));
        // Ticket rows are updated before the metas change; each meta's ticket id serves as the
        // purchase id in that update.
        ticketPeer.deleteTemplates(metas);

        for (TicketMeta meta : metas) {
            LogCat.v(LOG_TAG, "Deleting TicketTemplate of TicketId " + meta.getTicketId());
            // Flags are changed in memory and then persisted by one save call on the whole list.
            meta.setTemplate(false);
        }

        TicketMetaPeer ticketMetaPeer = new TicketMetaPeer(context, DatabaseProvider.getInstance(context));
        ticketMetaPeer.save(metas);
    }

}
