package de.rendavia.mticket.model.ticketlist;

import de.rendavia.mticket.model.ticket.TicketIdentification;
import de.rendavia.mticket.model.ticket.TicketReference;

import java.util.ArrayList;
import java.util.List;

/**
 * Body of the sync request: {"tickets":[{"ticket_id":..,"customer_code":..}]}.
 */
public class SyncRequestBody {

    private final List<TicketReference> tickets = new ArrayList<TicketReference>();

    public SyncRequestBody(List<TicketIdentification> ticketIdentifications) {
        for (TicketIdentification identification : ticketIdentifications) {
            tickets.add(new TicketReference(identification));
        }
    }

    /**
     * True when there are tickets and every one carries a customer code, so the sync needs no
     * login.
     */
    public boolean hasAnonymousTickets() {
        for (TicketReference ticket : tickets) {
            if (ticket.getCustomerCode() == null || ticket.getCustomerCode().length() == 0) {
                return false;
            }
        }
        return !tickets.isEmpty();
    }
}
