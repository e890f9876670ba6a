package de.rendavia.mticket.model.ticketlist;

import de.rendavia.mticket.model.resource.Resource;

import java.util.ArrayList;
import java.util.List;

/**
 * Answer of the sync request: the ticket ids the server knows and the template color resource.
 */
public class SyncResponse {

    private List<String> tickets = new ArrayList<String>();
    private Resource ticket_template_colors;

    public List<String> getTickets() {
        return tickets;
    }

    public Resource getTicketTemplateColorsResource() {
        return ticket_template_colors;
    }

    @Override
    public String toString() {
        return "SyncResponse [tickets=" + tickets + "]";
    }
}
