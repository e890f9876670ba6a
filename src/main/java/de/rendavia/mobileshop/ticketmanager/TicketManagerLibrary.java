package de.rendavia.mobileshop.ticketmanager;

import android.content.Context;

import de.rendavia.mobileshop.ticketmanager.ticket.TickeosTicketActivity;
import de.rendavia.mticket.backend.BackendManager;
import de.rendavia.mticket.database.DatabaseProvider;
import de.rendavia.mticket.model.ticket.TicketIdentification;
import de.rendavia.mticket.model.ticket.TicketMeta;
import de.rendavia.mticket.peer.ticket.TicketMetaPeer;

import java.util.List;

/**
 * Interface for management of tickets from the backend system.
 */
public class TicketManagerLibrary {

    /**
     * Registers a new listener for ticket sync events.
     * ({@link #removeLibraryEventListener(TickeosLibraryTicketSyncEventListener)} to unregister)
     *
     * @param listener The new listener to register, can not be <code>null</code>.
     *
     * @return <code>true</code> if the listener could be added.
     */
    public static boolean addLibraryEventListener(TickeosLibraryTicketSyncEventListener listener) {
        // All these wrappers share TickeosLibrary's static listener sets. A listener added here
        // can be removed through either class, and adding it a second time returns false.
        return TickeosLibrary.addLibraryEventListener(listener);
    }

    /**
     * Registers a new listener for ticket download events.
     * ({@link #removeLibraryEventListener(TickeosLibraryTicketDownloadEventListener)} to unregister)
     *
     * @param listener The new listener to register, can not be <code>null</code>.
     *
     * @return <code>true</code> if the listener could be added.
     */
    public static boolean addLibraryEventListener(TickeosLibraryTicketDownloadEventListener listener) {
        return TickeosLibrary.addLibraryEventListener(listener);
    }

    /**
     * Unregisters a listener for ticket sync events.
     *
     * @param listener The new listener to unregister.
     *
     * @return <code>true</code> if the Listener was registered and removed, <code>false</code> if
     * the listener was not registered.
     */
    public static boolean removeLibraryEventListener(TickeosLibraryTicketSyncEventListener listener) {
        return TickeosLibrary.removeLibraryEventListener(listener);
    }

    /**
     * Unregisters a listener for ticket template download events.
     *
     * @param listener The new listener to unregister.
     *
     * @return <code>true</code> if the Listener was registered and removed, <code>false</code> if
     * the listener was not registered.
     */
    public static boolean removeLibraryEventListener(TickeosLibraryTicketDownloadEventListener listener) {
        return TickeosLibrary.removeLibraryEventListener(listener);
    }

    /**
     * Starts the ticket sync and downloads the ticket templates afterwards.
     *
     * @param context           Any Context instance
     * @param ticketIdentifiers List of zero or more ticket identifiers
     * @param silent            do not show any dialogs if an error occurs
     *
     * @return <code>true</code> if service could be started successfully.
     */
    public static boolean syncTickets(final Context context, List<TicketIdentification> ticketIdentifiers, final boolean silent) {
        // Always passes true, so every successful sync is followed by a template download that is
        // reported to the download listeners, not the sync listeners. An empty list syncs all
        // tickets.
        return TickeosLibrary.syncTickets(context, ticketIdentifiers, silent, true);
    }

    /**
     * Starts the ticket download service in the background without any completion callback
     *
     * @param context           the context for starting the service
     * @param ticketIdentifiers ticket identifiers where template should be downloaded
     *
     * @return <code>true</code> if everything could be started, <code>false</code> if there was an error
     */
    public static boolean downloadTicketTemplates(Context context, List<TicketIdentification> ticketIdentifiers) {
        return TickeosLibrary.downloadTicketTemplates(context, ticketIdentifiers);
    }

    /**
     * Returns a list of available tickets from the local storage.
     *
     * @return list of available tickets.
     */
    public static List<TicketMeta> getTickets(Context context) {
        // init runs first because this method reads the database itself rather than through a
        // TickeosLibrary method that would init on its own.
        TickeosLibrary.init(context);
        // Unlike TickeosLibrary.getTickets, no active-backend key is passed to the peer here.
        TicketMetaPeer ticketPeer = new TicketMetaPeer(context, DatabaseProvider.getInstance(context));
        return ticketPeer.getAllTickets();
    }

    /**
     * Displays a ticket inside {@link TickeosTicketActivity}.
     *
     * @param context
     * @param ticketIdentification
     *
     * @throws TickeosTicketActivity.TicketNotFoundException If the ticket to be shown was not found in the local storage.
     */
    public static void showTicket(Context context, TicketIdentification ticketIdentification) throws TickeosTicketActivity.TicketNotFoundException {
        // TickeosLibrary.showTicket runs init itself, so no init call is needed here.
        TickeosLibrary.showTicket(context, ticketIdentification);
    }

    /**
     * Set library credentials.
     *
     * @param context Any Context instance
     *
     * @return <code>true</code> if updating credentials succeeded.
     */
    public static boolean updateBackendCredentials(Context context, String appName, String apiKey) {
        // init loads the active backend, which is read on the next line. Only that backend's
        // credentials change, and false is returned if its key is not found.
        TickeosLibrary.init(context);
        return TickeosLibrary.updateBackend(context, BackendManager.getActiveBackend().getKey(), appName, apiKey);
    }

}
