package de.rendavia.mticket.model.ticket;

/**
 * Parsed ticket template: the purchase it belongs to and its display content.
 */
public class TicketTemplate {

	private String purchase_id;
	private TicketTemplateContent content;

	public String getPurchaseId() {
		return purchase_id;
	}

	public TicketTemplateContent getContent() {
		return content;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((content == null) ? 0 : content.hashCode());
		result = prime * result + ((purchase_id == null) ? 0 : purchase_id.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		TicketTemplate other = (TicketTemplate) obj;
		if (content == null) {
			if (other.content != null)
				return false;
		} else if (!content.equals(other.content))
			return false;
		if (purchase_id == null) {
			if (other.purchase_id != null)
				return false;
		} else if (!purchase_id.equals(other.purchase_id))
			return false;
		return true;
	}
}
