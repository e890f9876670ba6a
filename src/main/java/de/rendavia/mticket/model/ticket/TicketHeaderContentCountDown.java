package de.rendavia.mticket.model.ticket;

/**
 * Counter showing the time left until the next period of the ticket begins.
 */
public class TicketHeaderContentCountDown extends TicketHeaderContentCount {

	public TicketHeaderContentCountDown() {
		type = TicketHeaderContent.TYPE_COUNTDOWN;
	}

	@Override
	public String getType() {
		return type;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = super.hashCode();
		result = prime * result + ((type == null) ? 0 : type.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!super.equals(obj)) {
			return false;
		}
		TicketHeaderContentCountDown other = (TicketHeaderContentCountDown) obj;
		return type == null ? other.type == null : type.equals(other.type);
	}
}
