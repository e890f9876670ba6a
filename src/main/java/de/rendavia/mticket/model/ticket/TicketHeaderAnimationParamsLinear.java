/*
 * Adds direction and mode to the shared speed and switched values, and includes them in toString,
 * hashCode and equals.
 */
package de.rendavia.mticket.model.ticket;

/**
 * Straight movement, "horizontal" or "vertical", in mode "repeat" or "repeat_mirrored"; speed in
 * pixels per second.
 */
public class TicketHeaderAnimationParamsLinear extends TicketHeaderAnimationParams {

	/**
	 * These defaults stay in place whenever nothing else sets the fields.
	 */
	private String direction = "horizontal";
	private String mode = "repeat";

	public String getDirection() {
		return direction;
	}

	public String getMode() {
		return mode;
	}

	@Override
	public String toString() {
		return super.toString() + " direction: " + direction + " mode: " + mode;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = super.hashCode();
		// Null fields hash as 0, matching the null-aware comparison in equals.
		result = prime * result + ((direction == null) ? 0 : direction.hashCode());
		result = prime * result + ((mode == null) ? 0 : mode.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		// super.equals has already required the same class, so the cast cannot fail.
		if (!super.equals(obj))
			return false;
		TicketHeaderAnimationParamsLinear other = (TicketHeaderAnimationParamsLinear) obj;
		return (direction == null ? other.direction == null : direction.equals(other.direction))
				&& (mode == null ? other.mode == null : mode.equals(other.mode));
	}
}
