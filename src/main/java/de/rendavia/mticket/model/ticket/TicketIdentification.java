/*
 * Adds ticket id and customer code accessors to host identification.
 */
package de.rendavia.mticket.model.ticket;

import de.rendavia.mticket.model.HostIdentification;

public interface TicketIdentification extends HostIdentification {
	public String getTicketId();

	public String getCustomerCode();
}
