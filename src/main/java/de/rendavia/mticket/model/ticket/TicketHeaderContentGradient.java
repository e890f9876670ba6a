package de.rendavia.mticket.model.ticket;

import java.util.List;

/**
 * Header area filled with a gradient of one to three colors, "horizontal" or "vertical".
 */
public class TicketHeaderContentGradient extends TicketHeaderContent {

	private List<String> colors;
	private String direction = "vertical";

	private String type = TYPE_GRADIENT;

	@Override
	public String getType() {
		return type;
	}

	public List<String> getColors() {
		return colors;
	}

	public String getDirection() {
		return direction;
	}

	@Override
	public String toString() {
		return super.toString() + " colors: " + getColors() + " direction: " + getDirection();
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((colors == null) ? 0 : colors.hashCode());
		result = prime * result + ((direction == null) ? 0 : direction.hashCode());
		result = prime * result + ((type == null) ? 0 : type.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null || getClass() != obj.getClass())
			return false;
		TicketHeaderContentGradient other = (TicketHeaderContentGradient) obj;
		return (colors == null ? other.colors == null : colors.equals(other.colors))
				&& (direction == null ? other.direction == null : direction.equals(other.direction))
				&& (type == null ? other.type == null : type.equals(other.type));
	}
}
