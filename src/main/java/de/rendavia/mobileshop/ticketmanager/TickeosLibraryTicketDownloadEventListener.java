package de.rendavia.mobileshop.ticketmanager;

import de.rendavia.mticket.model.ticket.TicketIdentification;
import de.rendavia.mticket.request.HttpResponseStatus;

/**
 * The Listener interface used to deliver 
 * Events on the status of the download ticket action of the
 * {@link TickeosLibrary}
 */
public interface TickeosLibraryTicketDownloadEventListener {

    /**
     * Event called when a ticket download action of the {@link TickeosLibrary} has started
     * 
     * @param ticketIdentification the ticket identification.
     */
	public void onTicketDownloadStarted(TicketIdentification ticketIdentification);

    /**
     * Event called when a ticket download action of the {@link TickeosLibrary} has been finished
     * 
     * @param ticketIdentification the ticket identification.
     */
	public void onTicketDownloadFinished(TicketIdentification ticketIdentification);

    /**
     * Event called when a ticket download action of the {@link TickeosLibrary} has been failed with an error
     * 
     * @param ticketIdentification the ticket identification.
     * @param errorStatus                      containing the error and error code of the ticket download action
     */
	public void onTicketDownloadFailed(TicketIdentification ticketIdentification, HttpResponseStatus errorStatus);
	
}
