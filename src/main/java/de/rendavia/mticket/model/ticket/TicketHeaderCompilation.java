/*
 * One layout of a header, made of five areas: background, left, top, bottom and right, each
 * holding a TicketHeaderContent. The constructor fills every area with a new
 * TicketHeaderContentInheritance. A fresh compilation is therefore not empty; isEmpty becomes true
 * only after all five areas have been set to null. equals and hashCode compare all five areas
 * through each content's own equals and hashCode.
 */
package de.rendavia.mticket.model.ticket;

public class TicketHeaderCompilation {
	/**
	 * Names of the five areas; the shown code does not refer to them.
	 */
	public static final String AREA_BACKGROUND = "background";
	public static final String AREA_LEFT = "left";
	public static final String AREA_TOP = "top";
	public static final String AREA_BOTTOM = "bottom";
	public static final String AREA_RIGHT = "right";

	private TicketHeaderContent background;
	private TicketHeaderContent left;
	private TicketHeaderContent top;
	private TicketHeaderContent bottom;
	private TicketHeaderContent right;

	/**
	 * No area starts out null; each gets its own inheritance instance.
	 */
	public TicketHeaderCompilation() {
		background = new TicketHeaderContentInheritance();
		left = new TicketHeaderContentInheritance();
		top = new TicketHeaderContentInheritance();
		bottom = new TicketHeaderContentInheritance();
		right = new TicketHeaderContentInheritance();
	}

	public TicketHeaderContent getBackground() {
		return background;
	}

	public void setBackground(TicketHeaderContent background) {
		this.background = background;
	}

	public TicketHeaderContent getLeft() {
		return left;
	}

	public void setLeft(TicketHeaderContent left) {
		this.left = left;
	}

	public TicketHeaderContent getTop() {
		return top;
	}

	public void setTop(TicketHeaderContent top) {
		this.top = top;
	}

	public TicketHeaderContent getBottom() {
		return bottom;
	}

	public void setBottom(TicketHeaderContent bottom) {
		this.bottom = bottom;
	}

	public TicketHeaderContent getRight() {
		return right;
	}

	public void setRight(TicketHeaderContent right) {
		this.right = right;
	}

	/**
	 * True only when all five areas are null, which never holds right after construction.
	 */
	public boolean isEmpty() {
		return background == null && left == null && top == null
				&& right == null && bottom == null;
	}

	@Override
	public int hashCode() {
		// Fields are combined in the order background, bottom, left, right, top; equals compares
		// the same five fields.
		final int prime = 31;
		int result = 1;
		result = prime * result
				+ ((background == null) ? 0 : background.hashCode());
		result = prime * result + ((bottom == null) ? 0 : bottom.hashCode());
		result = prime * result + ((left == null) ? 0 : left.hashCode());
		result = prime * result + ((right == null) ? 0 : right.hashCode());
		result = prime * result + ((top == null) ? 0 : top.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Requires the exact same class, so subclass instances are never equal to this one.
		if (getClass() != obj.getClass())
			return false;
		TicketHeaderCompilation other = (TicketHeaderCompilation) obj;
		if (background == null) {
			if (other.background != null)
				return false;
		} else if (!background.equals(other.background))
			return false;
		if (bottom == null) {
			if (other.bottom != null)
				return false;
		} else if (!bottom.equals(other.bottom))
			return false;
		if (left == null) {
			if (other.left != null)
				return false;
		} else if (!left.equals(other.left))
			return false;
		if (right == null) {
			if (other.right != null)
				return false;
		} else if (!right.equals(other.right))
			return false;
		if (top == null) {
			if (other.top != null)
				return false;
		} else if (!top.equals(other.top))
			return false;
		return true;
	}

}
