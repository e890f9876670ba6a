/*
 * Holds the speed and switched values that every header animation kind shares. equals requires the
 * same concrete class, so a linear and a circular animation with equal values are not equal.
 */
package de.rendavia.mticket.model.ticket;

/**
 * Animation of an animated header image; the "type" field ("linear", "circular") picks the kind.
 */
public abstract class TicketHeaderAnimationParams {

	private int speed;
	private boolean switched;

	public int getSpeed() {
		return speed;
	}

	public boolean isSwitched() {
		return switched;
	}

	@Override
	public String toString() {
		return " speed: " + speed + " switched: " + switched;
	}

	@Override
	public int hashCode() {
		// 1231 and 1237 are the values Boolean.hashCode uses; speed 10 with switched true gives
		// 310 + 1231 = 1541.
		return 31 * speed + (switched ? 1231 : 1237);
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null || getClass() != obj.getClass())
			return false;
		TicketHeaderAnimationParams other = (TicketHeaderAnimationParams) obj;
		return speed == other.speed && switched == other.switched;
	}
}
