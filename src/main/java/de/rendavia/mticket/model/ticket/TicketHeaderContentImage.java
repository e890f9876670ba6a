package de.rendavia.mticket.model.ticket;

/**
 * Header area showing the template image stored under the given key. Declares no type field, since
 * TicketHeaderContentImageAnimated declares its own.
 */
public class TicketHeaderContentImage extends TicketHeaderContent {

	private String key;

	@Override
	public String getType() {
		return TYPE_IMAGE;
	}

	public String getKey() {
		return key;
	}

	public void setKey(final String key) {
		this.key = key;
	}

	@Override
	public String toString() {
		return super.toString() + " key: " + getKey();
	}

	@Override
	public int hashCode() {
		return 31 + ((key == null) ? 0 : key.hashCode());
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null || getClass() != obj.getClass())
			return false;
		TicketHeaderContentImage other = (TicketHeaderContentImage) obj;
		return key == null ? other.key == null : key.equals(other.key);
	}
}
