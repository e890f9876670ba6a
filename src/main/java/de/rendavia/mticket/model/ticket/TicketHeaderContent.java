/*
 * Abstract base of every piece of header content. Each subclass reports its kind through getType,
 * which returns one of the TYPE_ constants, and toString prints that kind. ipsiHeaderHack does
 * nothing here; subclasses override it to rearrange a template's header, as the count-up counter
 * does.
 */
package de.rendavia.mticket.model.ticket;

public abstract class TicketHeaderContent {
	/**
	 * The key "type", used as the label in toString.
	 */
	static public final String TYPE = "type";

	/**
	 * Values that getType may return.
	 */
	static public final String TYPE_INHERIT = "inherit";
	static public final String TYPE_COLOR = "color";
	static public final String TYPE_GRADIENT = "gradient_color";
	static public final String TYPE_IPSI_COLOR = "ipsi_color";
	static public final String TYPE_ANIMATED_IMAGE = "animated_image";
	static public final String TYPE_IMAGE = "image";
	static public final String TYPE_TEXT = "text";
	static public final String TYPE_ANALOG_CLOCK = "analog_clock";
	static public final String TYPE_SECURITY_DOTS = "security_dots";
	static public final String TYPE_COUNTDOWN = "countdown_security_method";
	static public final String TYPE_COUNTUP = "countup_security_method";

	/**
	 * Parameter names shared by the content kinds.
	 */
	static public final String PARAM_COLOR = "color";
	static public final String PARAM_COLORS = "colors";
	static public final String PARAM_SPEED = "speed";
	static public final String PARAM_SIZE = "size";
	static public final String PARAM_SWITCHED = "switched";
	static public final String PARAM_TEXT = "text";
	static public final String PARAM_MODE = "mode";
	static public final String PARAM_KEY = "key";
	static public final String PARAM_DIRECTION = "direction";
	static public final String PARAM_ALIGN = "alignment";
	static public final String PARAM_BOLD = "bold";
	static public final String PARAM_ITALIC = "italic";
	static public final String PARAM_SCHEMATA = "schemata";

	/**
	 * Must return one of the TYPE_ values.
	 */
	abstract public String getType();

	@Override
	public String toString() {
		// A count-up counter prints as "type: countup_security_method".
		return TYPE + ": " + getType();
	}

	/**
	 * In ipsi templates the time left/spent is configured and presented in a
	 * special way. This method transforms such special settings to new an
	 * separate components
	 */
	public void ipsiHeaderHack(TicketTemplateContent compilation) {
		// no-op
	}

}
