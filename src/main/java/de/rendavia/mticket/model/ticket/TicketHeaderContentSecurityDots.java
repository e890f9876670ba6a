/*
 * Holds the settings for animated security dots in a ticket header: default and active colour and
 * size, speed, direction, count and distance. The copy constructor duplicates each setting, and
 * equals and hashCode compare those settings plus the fixed type string, so a copy equals its
 * source.
 */
package de.rendavia.mticket.model.ticket;

public class TicketHeaderContentSecurityDots extends TicketHeaderContent {
	//#############################################################################
	//##### 	  VARIABLES
	//#############################################################################

	private String color_default;
	private String color_active;
	private int size_default;
	private int size_active;
	private float speed;
	private boolean direction_reversed;
	private int count;
	private int distance;

	/**
	 * Kind string returned by getType; it has no setter, so it keeps this initial value.
	 */
	private String type = "security_dots";

	//#############################################################################
	//##### 	  CONSTRUCTORS
	//#############################################################################

	public TicketHeaderContentSecurityDots() {
	}

	/**
	 * Copies each setting field from the given instance, while type stays at its initializer,
	 * which is the same value. Passing null throws NullPointerException at the first field read.
	 */
	public TicketHeaderContentSecurityDots(final TicketHeaderContentSecurityDots securityDots) {
		color_default = securityDots.color_default;
		color_active = securityDots.color_active;
		size_default = securityDots.size_default;
		size_active = securityDots.size_active;
		speed = securityDots.speed;
		direction_reversed = securityDots.direction_reversed;
		count = securityDots.count;
		distance = securityDots.distance;
	}

	//#############################################################################
	//##### 	  GETTER & SETTER
	//#############################################################################

	public String getDefaultColor() {
		return color_default;
	}

	public void setDefaultColor(final String color_default) {
		this.color_default = color_default;
	}

	public String getActiveColor() {
		return color_active;
	}

	public void setActiveColor(final String color_active) {
		this.color_active = color_active;
	}

	public int getDefaultSize() {
		return size_default;
	}

	public void setDefaultSize(final int size_default) {
		this.size_default = size_default;
	}

	public int getActiveSize() {
		return size_active;
	}

	public void setActiveSize(final int size_active) {
		this.size_active = size_active;
	}

	public float getSpeed() {
		return speed;
	}

	public void setSpeed(final float speed) {
		this.speed = speed;
	}

	public boolean getDirectionReversed() {
		return direction_reversed;
	}

	public void setDirectionReversed(final boolean direction_reversed) {
		this.direction_reversed = direction_reversed;
	}

	public int getCount() {
		return count;
	}

	public void setCount(final int count) {
		this.count = count;
	}

	public int getDistance() {
		return distance;
	}

	public void setDistance(final int distance) {
		this.distance = distance;
	}

	@Override
	public String getType() {
		return type;
	}

	//#############################################################################
	//##### 	  METHODS
	//#############################################################################

	@Override
	public String toString() {
		// Starts with the parent's text, then lists every setting with a label.
		return super.toString() + " color_default: " + getDefaultColor() + " color_active: " + getActiveColor() + " size_default: " + getDefaultSize() + " size_active: " + getActiveSize() + " speed: " + getSpeed() + " direction_reversed: " + getDirectionReversed() + " count: " + getCount() + " distance: " + getDistance();
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		// Starts at 1 rather than the parent's hash, so only this class's fields contribute.
		int result = 1;
		result = prime * result + ((color_default == null) ? 0 : color_default.hashCode());
		result = prime * result + ((color_active == null) ? 0 : color_active.hashCode());
		result = prime * result + size_default;
		result = prime * result + size_active;
		// The float speed is scaled by ten and rounded, so speeds in the same tenth hash alike:
		// 1.24 and 1.21 both give 12. Equal speeds always give equal values, which keeps the hash
		// consistent with equals.
		result = prime * result + Math.round(speed * 10);
		// 1231 and 1237 are the constants Boolean.hashCode uses for true and false.
		result = prime * result + (direction_reversed ? 1231 : 1237);
		result = prime * result + count;
		result = prime * result + distance;
		result = prime * result + ((type == null) ? 0 : type.hashCode());
		return result;
	}

	@Override
	public boolean equals(final Object obj) {
		if (this == obj)
		{
			return true;
		}
		if (obj == null)
		{
			return false;
		}
		// With getClass instead of instanceof, a subclass instance never equals a plain one.
		if (getClass() != obj.getClass())
		{
			return false;
		}
		TicketHeaderContentSecurityDots other = (TicketHeaderContentSecurityDots) obj;
		if (color_default == null)
		{
			if (other.color_default != null)
				return false;
		}
		else if (!color_default.equals(other.color_default))
			return false;
		if (color_active == null)
		{
			if (other.color_active != null)
				return false;
		}
		else if (!color_active.equals(other.color_active))
			return false;
		if (size_default != other.size_default)
		{
			return false;
		}
		if (size_active != other.size_active)
		{
			return false;
		}
		// Speeds must match exactly, so 1.24 and 1.21 differ here although they share a hash.
		if (speed != other.speed)
		{
			return false;
		}
		if (direction_reversed != other.direction_reversed)
		{
			return false;
		}
		if (count != other.count)
		{
			return false;
		}
		if (distance != other.distance)
		{
			return false;
		}
		if (type == null)
		{
			if (other.type != null)
				return false;
		}
		else if (!type.equals(other.type))
			return false;
		return true;
	}

}
