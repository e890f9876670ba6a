/*
 * Describes an animated image in a ticket header. It adds animation parameters to the image
 * content it extends and reports a fixed type string. Equality and hashing build on the parent's
 * result with these two fields.
 */
package de.rendavia.mticket.model.ticket;

public class TicketHeaderContentImageAnimated extends TicketHeaderContentImage {
	//#############################################################################
	//##### 	  VARIABLES
	//#############################################################################

	private String type = "animated_image";

	private TicketHeaderAnimationParams animation;

	//#############################################################################
	//##### 	  GETTER & SETTER
	//#############################################################################

	@Override
	public String getType() {
		return type;
	}

	public TicketHeaderAnimationParams getAnimation() {
		return animation;
	}

	public void setAnimation(final TicketHeaderAnimationParams animation) {
		this.animation = animation;
	}

	//#############################################################################
	//##### 	  METHODS
	//#############################################################################

	@Override
	public String toString() {
		// String.valueOf prints "null" when no animation is set, so this never fails on a missing
		// animation; the value is appended with no label.
		return super.toString() + String.valueOf(getAnimation());
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = super.hashCode();
		result = prime * result + ((animation == null) ? 0 : animation.hashCode());
		result = prime * result + ((type == null) ? 0 : type.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
		{
			return true;
		}
		if (!super.equals(obj))
		{
			return false;
		}
		// The exact class check means a subclass instance never equals this one, even when every
		// field matches.
		if (getClass() != obj.getClass())
		{
			return false;
		}
		TicketHeaderContentImageAnimated other = (TicketHeaderContentImageAnimated) obj;
		if (animation == null)
		{
			if (other.animation != null)
				return false;
		}
		else if (!animation.equals(other.animation))
			return false;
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
