package de.rendavia.mticket.model.ticket;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Display content of a template: type ("eos", "vdv", "ipsi"), header, HTML pages, Base64 images by
 * key, CSS styles by state ("global", "valid", "future", "invalid"), background image and logo width.
 */
public class TicketTemplateContent {

	private String type;
	private TicketHeader header;
	private List<String> pages;
	private Map<String, String> images = new HashMap<String, String>();
	private Map<String, String> styles = new HashMap<String, String>();
	private String background_image;
	private String logo_width;

	public String getType() {
		return type;
	}

	public TicketHeader getHeader() {
		return header;
	}

	public List<String> getPages() {
		return pages;
	}

	public Map<String, String> getImages() {
		return images;
	}

	/**
	 * A state without a style gives an empty string.
	 */
	public String getStyle(String state) {
		return styles.containsKey(state) ? styles.get(state) : "";
	}

	public String getBackgroundImage() {
		return background_image;
	}

	public String getLogoWidth() {
		return logo_width;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((type == null) ? 0 : type.hashCode());
		result = prime * result + ((header == null) ? 0 : header.hashCode());
		result = prime * result + ((pages == null) ? 0 : pages.hashCode());
		result = prime * result + ((images == null) ? 0 : images.hashCode());
		result = prime * result + ((styles == null) ? 0 : styles.hashCode());
		result = prime * result + ((background_image == null) ? 0 : background_image.hashCode());
		result = prime * result + ((logo_width == null) ? 0 : logo_width.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null || getClass() != obj.getClass())
			return false;
		TicketTemplateContent other = (TicketTemplateContent) obj;
		return equal(type, other.type) && equal(header, other.header) && equal(pages, other.pages)
				&& equal(images, other.images) && equal(styles, other.styles)
				&& equal(background_image, other.background_image) && equal(logo_width, other.logo_width);
	}

	private static boolean equal(Object a, Object b) {
		return a == null ? b == null : a.equals(b);
	}
}
