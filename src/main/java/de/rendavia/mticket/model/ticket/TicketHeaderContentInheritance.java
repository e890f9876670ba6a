package de.rendavia.mticket.model.ticket;

/**
 * Marks a header area that takes its content from the less specific compilation.
 */
public class TicketHeaderContentInheritance extends TicketHeaderContent {

	@Override
	public String getType() {
		return TYPE_INHERIT;
	}

	@Override
	public int hashCode() {
		return TYPE_INHERIT.hashCode();
	}

	@Override
	public boolean equals(Object obj) {
		return obj != null && getClass() == obj.getClass();
	}
}
