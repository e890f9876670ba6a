/*
 * Describes a text item in a ticket header. Fields never set fall back to white colour, size 18,
 * neither italic nor bold, and left alignment. The copy constructor carries over the six display
 * fields, and equals and hashCode compare those fields plus the type string.
 */
package de.rendavia.mticket.model.ticket;

public class TicketHeaderContentText extends TicketHeaderContent {
	//#############################################################################
	//##### 	  VARIABLES
	//#############################################################################

	private String text;
	private String color = "#FFFFFF";
	private int size = 18;

	private boolean italic = false;
	private boolean bold = false;

	private String alignment = "left";

	/**
	 * Protected, so a subclass can assign a different kind string, which getType, equals and
	 * hashCode then use.
	 */
	protected String type = "text";

	//#############################################################################
	//##### 	  CONSTRUCTORS
	//#############################################################################

	public TicketHeaderContentText() {
	}

	/**
	 * Copies the six display fields but not type, so the new object keeps the type its own class
	 * sets and equals the source only when those types also match. A null model throws
	 * NullPointerException.
	 */
	public TicketHeaderContentText(final TicketHeaderContentText model) {
		this.text = model.text;
		this.color = model.color;
		this.size = model.size;
		this.italic = model.italic;
		this.bold = model.bold;
		this.alignment = model.alignment;
	}

	//#############################################################################
	//##### 	  GETTER & SETTER
	//#############################################################################

	@Override
	public String getType() {
		return type;
	}

	public String getText() {
		return text;
	}

	public void setText(final String text) {
		this.text = text;
	}

	public String getColor() {
		return color;
	}

	public void setColor(final String color) {
		this.color = color;
	}

	public int getSize() {
		return size;
	}

	public void setSize(final int size) {
		this.size = size;
	}

	public boolean isItalic() {
		return italic;
	}

	public void setItalic(final boolean italic) {
		this.italic = italic;
	}

	public boolean isBold() {
		return bold;
	}

	public void setBold(final boolean bold) {
		this.bold = bold;
	}

	public String getAlignment() {
		return alignment;
	}

	public void setAlignment(final String alignment) {
		this.alignment = alignment;
	}

	//#############################################################################
	//##### 	  METHODS
	//#############################################################################

	@Override
	public String toString() {
		// Lists each display field after the parent's text; type is not printed.
		return super.toString() + " text: " + getText() + " color: " + getColor() + " size: " + getSize() + " italic: " + isItalic() + " bold: " + isBold() + " align: " + getAlignment();
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		// Fields are folded in alphabetical order, multiplying by 31 at each step. Null strings
		// add 0, and booleans add 1231 or 1237 as Boolean.hashCode would.
		int result = 1;
		result = prime * result + ((alignment == null) ? 0 : alignment.hashCode());
		result = prime * result + (bold ? 1231 : 1237);
		result = prime * result + ((color == null) ? 0 : color.hashCode());
		result = prime * result + (italic ? 1231 : 1237);
		result = prime * result + size;
		result = prime * result + ((text == null) ? 0 : text.hashCode());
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
		// With getClass rather than instanceof, a subclass instance never equals a plain text
		// item, even with identical fields, which keeps equals symmetric.
		if (getClass() != obj.getClass())
		{
			return false;
		}
		TicketHeaderContentText other = (TicketHeaderContentText) obj;
		if (alignment == null)
		{
			if (other.alignment != null)
			{
				return false;
			}
		}
		else if (!alignment.equals(other.alignment))
		{
			return false;
		}
		if (bold != other.bold)
		{
			return false;
		}
		if (color == null)
		{
			if (other.color != null)
			{
				return false;
			}
		}
		else if (!color.equals(other.color))
		{
			return false;
		}
		if (italic != other.italic)
		{
			return false;
		}
		if (size != other.size)
		{
			return false;
		}
		if (text == null)
		{
			if (other.text != null)
			{
				return false;
			}
		}
		else if (!text.equals(other.text))
		{
			return false;
		}
		// Type is compared last; since subclasses can reassign it, two objects of the same class
		// may still differ here.
		if (type == null)
		{
			if (other.type != null)
			{
				return false;
			}
		}
		else if (!type.equals(other.type))
		{
			return false;
		}
		return true;
	}
}
