package de.rendavia.mticket.model.ticketlist;

import android.content.Context;

import de.rendavia.mticket.model.ticket.TicketIdentification;
import de.rendavia.mticket.model.ticket.TicketReference;

import java.util.ArrayList;
import java.util.List;

/**
 * Body of the ticket request: {"tickets":[{"ticket_id":..,"customer_code":..}],"details":..}.
 * Without details only the metadata is sent back, with details also the template.
 */
public class TicketRequestBody {

    private final List<TicketReference> tickets = new ArrayList<TicketReference>();
    private boolean details = false;

    public void addTicket(TicketIdentification ticketIdentification) {
        tickets.add(new TicketReference(ticketIdentification));
    }

    public void addTicketIdentifications(List<TicketIdentification> ticketIdentifications) {
        for (TicketIdentification ticketIdentification : ticketIdentifications) {
            addTicket(ticketIdentification);
        }
    }

    public void addTicketIds(List<String> ticketIds) {
        for (String ticketId : ticketIds) {
            tickets.add(new TicketReference(null, ticketId, null));
        }
    }

    public void setLoadDetails(Context context, boolean loadDetails) {
        details = loadDetails;
    }

    /**
     * True when every ticket carries a customer code, so no login is needed.
     */
    public boolean hasOnlyAnonymousTickets() {
        for (TicketReference ticket : tickets) {
            if (ticket.getCustomerCode() == null || ticket.getCustomerCode().length() == 0) {
                return false;
            }
        }
        return true;
    }
}
