/*
 * Abstract base for counter content; adds a map of schemata and a default schemata name on top of
 * TicketHeaderContentText. The copy constructor passes the other instance to the superclass and
 * then takes its schemata fields. equals and hashCode use only these two fields and do not call
 * the superclass versions.
 */
package de.rendavia.mticket.model.ticket;

import java.util.Map;

abstract public class TicketHeaderContentCount extends
		TicketHeaderContentText {

	private Map<String, String> schemata;
	private String schemata_default;

	public TicketHeaderContentCount() {
	}

	/**
	 * The same schemata map object is shared with the other instance, so changing it through one
	 * changes it for both.
	 */
	public TicketHeaderContentCount(TicketHeaderContentCount other) {
		super(other);
		schemata_default = other.schemata_default;
		schemata = other.schemata;
	}

	public String getDefaultSchemata() {
		return schemata_default;
	}

	public Map<String, String> getSchemata() {
		return schemata;
	}

	@Override
	public String toString() {
		// Delegates to the superclass.
		return super.toString();
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((schemata == null) ? 0 : schemata.hashCode());
		result = prime * result
				+ ((schemata_default == null) ? 0 : schemata_default.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		// Different subclasses are never equal, even with the same schemata.
		if (getClass() != obj.getClass()) {
			return false;
		}
		TicketHeaderContentCount other = (TicketHeaderContentCount) obj;
		if (schemata == null) {
			if (other.schemata != null) {
				return false;
			}
		} else if (!schemata.equals(other.schemata)) {
			return false;
		}
		if (schemata_default == null) {
			if (other.schemata_default != null) {
				return false;
			}
		} else if (!schemata_default.equals(other.schemata_default)) {
			return false;
		}
		return true;
	}

}
