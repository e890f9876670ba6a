package de.rendavia.mobileshop.ticketmanager;

import de.rendavia.mticket.request.HttpResponseStatus;

/**
 * The Listener interface used to deliver
 * Events on the status of the sync/invalidate ticket action of the
 * {@link TickeosLibrary}
 */
public interface TickeosLibraryTicketSyncEventListener {

    /**
     * Event called when a ticket sync/invalidate action of the {@link TickeosLibrary} has been finished successful
     */
	public void onTicketSyncFinished();

    /**
     * Event called when a ticket sync/invalidate action of the {@link TickeosLibrary} has been failed with an error
     * @param errorStatus containing the error and error code of the ticket sync action
     */
	public void onTicketSyncFailed(HttpResponseStatus errorStatus);

}
