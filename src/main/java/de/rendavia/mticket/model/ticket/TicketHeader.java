/*
 * The header of a ticket template: a height, a fixed flag, a warn time and up to five area
 * compilations (global, valid, warn, future, invalid). isEmpty looks only at the compilations.
 * equals and hashCode compare the five compilations and the warn time, but not the height or the
 * fixed flag.
 */
package de.rendavia.mticket.model.ticket;

public class TicketHeader {

	/**
	 * Defaults apply when nothing else sets these fields: height 50, not fixed, warn time 120.
	 */
	private int height = 50;
	private boolean fixed = false;
	private int warn_time = 120;
	private TicketHeaderCompilation global;
	private TicketHeaderCompilation valid = null;
	private TicketHeaderCompilation warn = null;
	private TicketHeaderCompilation future = null;
	private TicketHeaderCompilation invalid = null;

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public boolean isFixed() {
		return fixed;
	}

	public void setFixed(boolean fixed) {
		this.fixed = fixed;
	}

	public int getWarnTime() {
		return warn_time;
	}

	public void setWarnTime(int warnTime) {
		this.warn_time = warnTime;
	}

	public TicketHeaderCompilation getGlobalCompilation() {
		return global;
	}

	public void setGlobalCompilation(TicketHeaderCompilation comp) {
		this.global = comp;
	}

	public TicketHeaderCompilation getValidCompilation() {
		return valid;
	}

	public void setValidCompilation(TicketHeaderCompilation comp) {
		this.valid = comp;
	}

	public TicketHeaderCompilation getWarnCompilation() {
		return warn;
	}

	public void setWarnCompilation(TicketHeaderCompilation comp) {
		this.warn = comp;
	}

	public TicketHeaderCompilation getFutureCompilation() {
		return future;
	}

	public void setFutureCompilation(TicketHeaderCompilation comp) {
		this.future = comp;
	}

	public TicketHeaderCompilation getInvalidCompilation() {
		return invalid;
	}

	public void setInvalidCompilation(TicketHeaderCompilation comp) {
		this.invalid = comp;
	}

	/**
	 * True only when all five compilations are null; height, fixed and warn time are ignored.
	 */
	public boolean isEmpty() {
		return global == null && valid == null && warn == null
				&& future == null && invalid == null;
	}

	/**
	 * Height and fixed are left out, matching equals. With all compilations null and warn time
	 * 120, the five null steps give 28629151, and 31 * 28629151 + 120 = 887503801.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((future == null) ? 0 : future.hashCode());
		result = prime * result + ((global == null) ? 0 : global.hashCode());
		result = prime * result
				+ ((invalid == null) ? 0 : invalid.hashCode());
		result = prime * result + ((valid == null) ? 0 : valid.hashCode());
		result = prime * result + ((warn == null) ? 0 : warn.hashCode());
		result = prime * result + warn_time;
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
		// Requires the exact same class, so a subclass instance never equals a TicketHeader.
		if (getClass() != obj.getClass()) {
			return false;
		}
		TicketHeader other = (TicketHeader) obj;
		if (future == null) {
			if (other.future != null) {
				return false;
			}
		} else if (!future.equals(other.future)) {
			return false;
		}
		if (global == null) {
			if (other.global != null) {
				return false;
			}
		} else if (!global.equals(other.global)) {
			return false;
		}
		if (invalid == null) {
			if (other.invalid != null) {
				return false;
			}
		} else if (!invalid.equals(other.invalid)) {
			return false;
		}
		if (valid == null) {
			if (other.valid != null) {
				return false;
			}
		} else if (!valid.equals(other.valid)) {
			return false;
		}
		if (warn == null) {
			if (other.warn != null) {
				return false;
			}
		} else if (!warn.equals(other.warn)) {
			return false;
		}
		if (warn_time != other.warn_time) {
			return false;
		}
		return true;
	}

}
