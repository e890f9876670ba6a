/*
 * A purchased ticket as strings: ids, backend key, certificate, Aztec content, and JSON meta and
 * template text, each with its signature. getMetaObject and getTemplateObject parse that JSON on
 * their first call and keep the result in transient fields. Parsing goes through a Gson instance
 * built for each parse with adapters for Date and TicketHeaderContent.
 */
package de.rendavia.mticket.model.ticket;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import de.rendavia.mticket.gson.DateDeserializer;
import de.rendavia.mticket.gson.TicketHeaderContentAdapter;
import de.rendavia.mticket.model.BaseModel;

import java.util.Date;

public class Ticket extends BaseModel {
	private String ticket_id;
	private String host;
	private String purchase_id;
	private String backend_key;
	private String meta;
	/**
	 * Cache of the parsed meta JSON; transient, so serializers that honour the modifier leave it
	 * out.
	 */
	private transient TicketMeta meta_object;
	private String meta_signature;

	private String certificate;

	private String template;
	private String template_signature;
	private transient TicketTemplate template_object;
	private String aztec_content;

	// Setter/Getter

	public String getTicketId() {
		// Builds the id on first use from host, purchase id and backend key. Null parts become the
		// text "null": host "h", purchase "p" and a null backend key give "h_p_null". Once built
		// it is kept, so later setter calls do not change it unless setTicketId(null) clears it.
		if (ticket_id == null) {
			ticket_id = host + "_" + purchase_id + "_" + backend_key;
		}
		return ticket_id;
	}

	public void setTicketId(String ticketId) {
		this.ticket_id = ticketId;
	}

	public void setHost(String host) {
		this.host = host;
	}

	public String getHost() {
		return host;
	}

	public String getPurchaseId() {
		return purchase_id;
	}

	public void setPurchaseId(String purchaseId) {
		this.purchase_id = purchaseId;
	}

	public String getBackendKey() {
		return backend_key;
	}

	public void setBackendKey(String backendKey) {
		this.backend_key = backendKey;
	}

	public String getMeta() {
		return meta;
	}

	public void setMeta(String meta) {
		this.meta = meta;
	}

	public TicketMeta getMetaObject() {
		// The parsed object is kept after the first call, so a later setMeta does not replace it.
		// If meta is null, Gson returns null, and every call then tries to parse again.
		if (meta_object == null) {
			Gson gson = getGson();
			meta_object = gson.fromJson(meta, TicketMeta.class);
		}
		return meta_object;
	}

	public String getMetaSignature() {
		return meta_signature;
	}

	public void setMetaSignature(String metaSignature) {
		this.meta_signature = metaSignature;
	}

	public boolean hasTemplate() {
		// TextUtils.isGraphic needs at least one printable non-whitespace character, so an empty
		// or whitespace-only template counts as absent.
		return template != null && TextUtils.isGraphic(template);
	}

	public String getTemplate() {
		return template;
	}

	public void setTemplate(String template) {
		this.template = template;
	}

	/**
	 * Works the same way as getMetaObject: it parses once and then returns the cached result.
	 */
	public TicketTemplate getTemplateObject() {
		if (template_object == null) {
			Gson gson = getGson();
			template_object = gson.fromJson(template, TicketTemplate.class);
		}
		return template_object;
	}

	public String getTemplateSignature() {
		return template_signature;
	}

	public void setTemplateSignature(String templateSignature) {
		this.template_signature = templateSignature;
	}

	public String getCertificate() {
		return certificate;
	}

	public void setCertificate(String certificate) {
		this.certificate = certificate;
	}

	public boolean hasAztecContent() {
		// Both null and an empty string count as having no Aztec content.
		return aztec_content != null && aztec_content.length() > 0;
	}

	public String getAztecContent() {
		return aztec_content;
	}

	public void setAztecContent(String code) {
		this.aztec_content = code;
	}

	/**
	 * TicketHeaderContent is abstract, so Gson cannot build it on its own; the registered adapter
	 * takes over for that type.
	 */
	private Gson getGson() {
		GsonBuilder gsonBuilder = new GsonBuilder();
		gsonBuilder.registerTypeAdapter(Date.class, new DateDeserializer());
		gsonBuilder.registerTypeAdapter(TicketHeaderContent.class,
				new TicketHeaderContentAdapter());
		return gsonBuilder.create();
	}

}
