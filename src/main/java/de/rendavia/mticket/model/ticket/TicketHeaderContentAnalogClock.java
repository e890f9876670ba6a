/*
 * Describes a header area that shows an analog clock in a color kept as a string; its type is set
 * to TYPE_ANALOG_CLOCK when the object is created.
 */
package de.rendavia.mticket.model.ticket;

/**
 * Header area showing an analog clock in the given color.
 */
public class TicketHeaderContentAnalogClock extends TicketHeaderContent {

	private String color;

	/**
	 * Initialized from TYPE_ANALOG_CLOCK; getType returns this field, not the constant.
	 */
	private String type = TYPE_ANALOG_CLOCK;

	@Override
	public String getType() {
		return type;
	}

	public String getColor() {
		return color;
	}

	public void setColor(final String color) {
		this.color = color;
	}

	@Override
	public String toString() {
		return super.toString() + " color: " + getColor();
	}

	@Override
	public int hashCode() {
		return 31 * ((color == null) ? 0 : color.hashCode()) + ((type == null) ? 0 : type.hashCode());
	}

	/**
	 * Only color and type are compared, so two clocks of this class with the same color are equal,
	 * whatever else the superclass holds.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null || getClass() != obj.getClass())
			return false;
		TicketHeaderContentAnalogClock other = (TicketHeaderContentAnalogClock) obj;
		return (color == null ? other.color == null : color.equals(other.color))
				&& (type == null ? other.type == null : type.equals(other.type));
	}
}
