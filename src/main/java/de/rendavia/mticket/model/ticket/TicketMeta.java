package de.rendavia.mticket.model.ticket;

import android.content.Context;
import android.text.TextUtils;

import de.rendavia.mticket.common.ServiceUtils;
import de.rendavia.mticket.model.BaseModel;

import java.util.Date;

/**
 * The TicketMeta holds the metadata of a ticket.
 */
public class TicketMeta extends BaseModel implements TicketIdentification {

	//#############################################################################
	//##### 	  VARIABLES
	//#############################################################################

	/**
	 * The meta id; if not set it is built from host, purchase_id and backend_key
	 */
	private String meta_id;

	/**
	 * The service URL this ticket belongs to (host)
	 */
	private String host;

	/**
	 * The ticket id (purchase_id)
	 */
	private String purchase_id;

	/**
	 * The backend key
	 */
	private String backend_key;

	/**
	 * The provided ticket title
	 */
	private String title;

	/**
	 * The description text of the ticket
	 */
	private String description;

	/**
	 * Flag to show if this ticket is anonymized
	 */
	private boolean anonymous;

	/**
	 * The customer code
	 */
	private String customer_code;

	/**
	 * The service name of the ticket
	 */
	private String vu_name;

	/**
	 * The service role of the ticket
	 */
	private String vu_role;

	/**
	 * Begin of the validity period
	 */
	private Date validity_begin;

	/**
	 * End of the validity period
	 */
	private Date validity_end;

	/**
	 * End of the display validity period
	 */
	private Date display_valid_end;

	/**
	 * End of the display ticket template period
	 */
	private Date display_ticket_template_end;

	/**
	 * The human readable validity time string which will be returned by JSON.
	 */
	private String valid_datetime_string;

	/**
	 * The distribution method of this ticket
	 */
	private String distribution_method;

	/**
	 * Date and time of the purchase (purchase_datetime)
	 */
	private Date purchase_datetime;

	/**
	 * Flag to hold the info if there's a template available for this ticket
	 */
	private transient boolean hasTemplate = false;

	/**
	 * Flag showing that the ticket template is being downloaded
	 */
	private transient boolean loading = false;
	/**
	 * Flag showing that the template download failed
	 */
	private transient boolean hasDownloadError = false;

	//#############################################################################
	//##### 	  GETTER & SETTER
	//#############################################################################

	/**
	 * Returns the meta_id. If the field is not set yet it generates a meta_id consisting of host, ticket id and backendkey.
	 *
	 * @return String meta_id
	 */
	public String getMetaId() {
		// Built once and cached on first read. Later changes to host, purchase_id or backend_key
		// do not alter it. For example, host "h", id "7" and key "k" give "h_7_k"; a null part
		// appears as "null".
		if (meta_id == null)
		{
			meta_id = host + "_" + purchase_id + "_" + backend_key;
		}
		return meta_id;
	}

	/**
	 * Sets a {@link #meta_id}
	 */
	public void setMetaId(String meta_id) {
		this.meta_id = meta_id;
	}

	/**
	 * Gets the {@link #host}
	 */
	@Override
	public String getHost() {
		return host;
	}

	/**
	 * Sets a {@link #host}
	 */
	public void setHost(final String host) {
		this.host = host;
	}

	/**
	 * Gets the {@link #purchase_id}
	 */
	@Override
	public String getTicketId() {
		return purchase_id;
	}

	/**
	 * Sets a {@link #purchase_id}
	 */
	public void setTicketId(final String purchase_id) {
		this.purchase_id = purchase_id;
	}

	/**
	 * Gets the {@link #backend_key}
	 */
	public String getBackendKey() {
		return backend_key;
	}

	/**
	 * Sets a {@link #backend_key}
	 */
	public void setBackendKey(final String backend_key) {
		this.backend_key = backend_key;
	}

	/**
	 * Gets the {@link #title}
	 */
	public String getTitle() {
		return title;
	}

	/**
	 * Sets a {@link #title}
	 */
	public void setTitle(final String title) {
		this.title = title;
	}

	/**
	 * Returns a flag to show if this ticket has a description text
	 *
	 * @return flag hasDescription
	 */
	public boolean hasDescription() {
		// TextUtils.isGraphic is false for strings of only whitespace, so a blank description
		// counts as absent.
		return description != null && TextUtils.isGraphic(description);
	}

	/**
	 * Gets the {@link #description}
	 */
	public String getDescription() {
		return description;
	}

	/**
	 * Sets a {@link #description}
	 */
	public void setDescription(final String description) {
		this.description = description;
	}

	/**
	 * Gets the {@link #anonymous}
	 */
	public boolean isAnonymous() {
		return anonymous;
	}

	/**
	 * Sets a {@link #anonymous}
	 */
	public void setAnonymous(final boolean anonymous) {
		this.anonymous = anonymous;
	}

	/**
	 * Gets the {@link #customer_code}
	 */
	@Override
	public String getCustomerCode() {
		return customer_code;
	}

	/**
	 * Sets a {@link #customer_code}
	 */
	public void setCustomerCode(final String customer_code) {
		this.customer_code = customer_code;
	}

	/**
	 * Gets the {@link #vu_name}
	 */
	public String getVUName() {
		return vu_name;
	}

	/**
	 * Sets a {@link #vu_name}
	 */
	public void setVUName(final String vu_name) {
		this.vu_name = vu_name;
	}

	/**
	 * Gets the service role ({@link #vu_role}) of the ticket
	 */
	public String getVURole() {
		return vu_role;
	}

	/**
	 * Sets a {@link #vu_role}
	 */
	public void setVURole(final String vu_role) {
		this.vu_role = vu_role;
	}

	/**
	 * Gets the begin time of the validity {@link #validity_begin}
	 */
	public long getValidityBegin() {
		// Requires validity_begin to have been set. Unlike the display end times, there is no -1
		// fallback.
		return validity_begin.getTime();
	}

	/**
	 * Sets a {@link #validity_begin}
	 */
	public void setValidityBegin(final long validity_begin) {
		this.validity_begin = new Date(validity_begin);
	}

	/**
	 * Gets the end time of the validity {@link #validity_end}
	 */
	public long getValidityEnd() {
		return validity_end.getTime();
	}

	/**
	 * Sets a {@link #validity_end}
	 */
	public void setValidityEnd(final long validity_end) {
		this.validity_end = new Date(validity_end);
	}

	/**
	 * Returns true, if the ticket has a display valid end time.
	 *
	 * @return flag hasDisplayValidEnd
	 */
	public boolean hasDisplayValidEnd() {
		// Negative times mean "not set". The setter stores null for them, so this is false exactly
		// when getDisplayValidEnd returns -1.
		return display_valid_end != null && display_valid_end.getTime() >= 0;
	}

	/**
	 * Gets the time {@link #display_valid_end}
	 */
	public long getDisplayValidEnd() {
		if (display_valid_end != null)
		{
			return display_valid_end.getTime();
		}
		return -1;
	}

	/**
	 * Sets a {@link #display_valid_end}
	 */
	public void setDisplayValidEnd(final long display_valid_end) {
		// Negative input clears the field. 0, the epoch, is kept as a real time.
		if (display_valid_end >= 0)
		{
			this.display_valid_end = new Date(display_valid_end);
		}
		else
		{
			this.display_valid_end = null;
		}
	}

	/**
	 * Returns the {@link #display_valid_end} if available otherwise the {@link #validity_end}
	 */
	public long getEffectiveValidityEnd() {
		if (hasDisplayValidEnd())
		{
			return display_valid_end.getTime();
		}
		// Without a display valid end, validity_end is used and must be set.
		return validity_end.getTime();
	}

	/**
	 * Returns true, if the ticket has a display ticket template end time.
	 *
	 * @return flag display_ticket_template_end
	 */
	public boolean hasDisplayTicketTemplateEnd() {
		return display_ticket_template_end != null && display_ticket_template_end.getTime() >= 0;
	}

	/**
	 * Gets the time {@link #display_ticket_template_end}
	 */
	public long getDisplayTicketTemplateEnd() {
		if (display_ticket_template_end != null)
		{
			return display_ticket_template_end.getTime();
		}
		return -1;
	}

	/**
	 * Sets a {@link #display_ticket_template_end}
	 */
	public void setDisplayTicketTemplateEnd(final long display_ticket_template_end) {
		if (display_ticket_template_end >= 0)
		{
			this.display_ticket_template_end = new Date(display_ticket_template_end);
		}
		else
		{
			this.display_ticket_template_end = null;
		}
	}

	/**
	 * Returns the {@link #getDisplayTicketTemplateEnd()} if available otherwise the {@link #getEffectiveValidityEnd()}
	 */
	public long getEffectiveTemplateExpiredTime() {
		// Fallback chain: display template end, then display valid end, then validity end.
		if (hasDisplayTicketTemplateEnd())
		{
			return getDisplayTicketTemplateEnd();
		}
		else
		{
			return getEffectiveValidityEnd();
		}
	}

	/**
	 * Gets the time {@link #valid_datetime_string}
	 */
	public String getValidDatetimeString() {
		return valid_datetime_string;
	}

	/**
	 * Sets a {@link #valid_datetime_string}
	 */
	public void setValidDatetimeString(String valid_datetime_string) {
		this.valid_datetime_string = valid_datetime_string;
	}

	/**
	 * Gets the {@link #distribution_method}
	 */
	public String getDistributionMethod() {
		return distribution_method;
	}

	/**
	 * Sets a {@link #distribution_method}
	 */
	public void setDistributionMethod(final String distribution_method) {
		this.distribution_method = distribution_method;
	}

	/**
	 * Returns true, if this ticket is a printed ticket.
	 *
	 * @return flag isPrintTicket
	 */
	public boolean isPrintTicket() {
		// Only the exact string "print" matches. A null distribution method gives false.
		return "print".equals(distribution_method);
	}

	/**
	 * Gets the purchase time {@link #purchase_datetime}
	 */
	public long getPurchaseDatetime() {
		return purchase_datetime.getTime();
	}

	/**
	 * Sets a {@link #purchase_datetime}
	 */
	public void setPurchaseDatetime(final long purchaseDatetime) {
		this.purchase_datetime = new Date(purchaseDatetime);
	}

	/**
	 * Returns whether the templates of this ticket are available, otherwise false
	 *
	 * @return boolean hasTemplate
	 */
	public boolean hasTemplate() {
		return hasTemplate;
	}

	/**
	 * Sets the {@link #hasTemplate} flag
	 */
	public void setTemplate(boolean hasTemplate) {
		this.hasTemplate = hasTemplate;
	}

	/**
	 * Returns the date of the begin time of the next period as long.
	 */
	public long getNextPeriodBegin(Context context, int warnSeconds, boolean useServerOffset) {
		// Offset is only subtracted from the returned value, never from the comparisons below.
		long offset = 0;
		if (useServerOffset)
		{
			offset = ServiceUtils.getServerTimeOffset(context);
		}

		// Order matters: a ticket that has not started is reported by its begin even while the
		// warning period runs. Warning comes before validity, so during an overlap the warning end
		// is returned first.
		if (isFuture(context))
		{
			return getValidityBegin() - offset;
		}
		else if (isWarn(context, warnSeconds))
		{
			return getWarnTimeEnd(warnSeconds) - offset;
		}
		else if (isValid(context))
		{
			return getEffectiveValidityEnd() - offset;
		}

		// Past the validity end, the next boundary is the end of template display, if that still
		// lies ahead.
		long now = ServiceUtils.getCurrentTimestamp(context);
		if (getEffectiveTemplateExpiredTime() > now)
		{
			return getEffectiveTemplateExpiredTime() - offset;
		}

		// No further period boundary exists.
		return Long.MAX_VALUE;
	}

	/**
	 * Returns the date of the begin time of the current period as long.
	 */
	public long getCurrentPeriodBegin(Context context, int warnSeconds, boolean useServerOffset) {
		// Offset is only subtracted from the returned value, never from the comparisons below.
		long offset = 0;
		if (useServerOffset)
		{
			offset = ServiceUtils.getServerTimeOffset(context);
		}

		if (isFuture(context))
		{
			// Before validity begins and during the warning period, the current period is counted
			// from the purchase.
			return getPurchaseDatetime() - offset;
		}
		else if (isWarn(context, warnSeconds))
		{
			return getPurchaseDatetime() - offset;
		}
		else if (isValid(context))
		{
			// the warning period only counts if it ends after the validity begin
			if (getWarnTimeEnd(warnSeconds) - getValidityBegin() > 0)
			{
				return getWarnTimeEnd(warnSeconds) - offset;
			}
			else
			{
				return getValidityBegin() - offset;
			}
		}

		// After the validity end, the current period starts at the effective validity end.
		return getEffectiveValidityEnd() - offset;
	}

	/**
	 * Returns the warn period end time.
	 */
	public long getWarnTimeEnd(int warnSeconds) {
		// warnSeconds * 1000 is computed as int before widening, so warnSeconds must stay below
		// 2147483 (about 24.8 days). Example: purchase at 1000000 ms with 120 s gives 1120000 ms.
		return purchase_datetime.getTime() + warnSeconds * 1000;
	}

	/**
	 * Checks in reference to the given context if the validity periode of this ticket has finished, means it is expired.
	 *
	 * @param context a context instance e.g. from an activity or service
	 * @return boolean isExpired
	 */
	public boolean isExpired(Context context) {
		long now = ServiceUtils.getCurrentTimestamp(context);
		// Strictly after the end: at now equal to the end, the ticket is still valid, matching
		// isValid.
		return getEffectiveValidityEnd() < now;
	}

	/**
	 * Checks in reference to the given context if the display ticket template periode of this ticket has finished, means it is expired.
	 *
	 * @param context a context instance e.g. from an activity or service
	 * @return boolean isTemplateExpired
	 */
	public boolean isTemplateExpired(Context context) {
		long now = ServiceUtils.getCurrentTimestamp(context);
		// Strict comparison, so at the template end itself the template is not yet expired.
		return getEffectiveTemplateExpiredTime() < now;
	}

	/**
	 * Checks in reference to the given context if the current time lies within the validity periode of this ticket.
	 *
	 * @param context a context instance e.g. from an activity or service
	 * @return boolean isValid
	 */
	public boolean isValid(Context context) {
		long now = ServiceUtils.getCurrentTimestamp(context);
		// Both bounds are inclusive. The end is the effective one, so a display valid end replaces
		// validity_end here.
		return getValidityBegin() <= now && getEffectiveValidityEnd() >= now;
	}

	/**
	 * Checks in reference to the given context if the warning periode of this ticket is still running
	 *
	 * @param context     a context instance e.g. from an activity or service
	 * @param warnSeconds length of the warning period after purchase in seconds
	 * @return boolean isWarn
	 */
	public boolean isWarn(Context context, int warnSeconds) {
		// A ticket that has not started is never in its warning period, even if purchase plus
		// warnSeconds is still ahead.
		if (isFuture(context))
		{
			return false;
		}

		long now = ServiceUtils.getCurrentTimestamp(context);
		// The warning period ends exclusively: at now equal to the warning end it is over.
		return getWarnTimeEnd(warnSeconds) > now;
	}

	/**
	 * Checks in reference to the given context if the validity periode of this ticket has not started yet
	 *
	 * @param context a context instance e.g. from an activity or service
	 * @return boolean isFuture
	 */
	public boolean isFuture(Context context) {
		long now = ServiceUtils.getCurrentTimestamp(context);
		return getValidityBegin() > now;
	}

	/**
	 * Returns true if the ticket template is downloading.
	 *
	 * @return boolean isLoading
	 */
	public boolean isLoading() {
		return loading;
	}

	/**
	 * Sets the {@link #loading} flag
	 */
	public void setLoading(boolean loading) {
		this.loading = loading;
	}

	/**
	 * Returns true if the template download was failed.
	 *
	 * @return boolean hasDownloadError
	 */
	public boolean hasDownloadError() {
		return hasDownloadError;
	}

	/**
	 * Sets the {@link #hasDownloadError} flag
	 */
	public void setDownloadError(boolean hasError) {
		this.hasDownloadError = hasError;
	}

	//#############################################################################
	//##### 	  METHODS
	//#############################################################################

	@Override
	public int hashCode() {
		// host, backend_key and the transient flags hasTemplate, loading and hasDownloadError take
		// no part in hashing or equality.
		final int prime = 31;
		int result = 1;
		result = prime * result + (anonymous ? 1231 : 1237);
		result = prime * result + ((customer_code == null) ? 0 : customer_code.hashCode());
		result = prime * result + ((description == null) ? 0 : description.hashCode());
		result = prime * result + ((display_ticket_template_end == null) ? 0 : display_ticket_template_end.hashCode());
		result = prime * result + ((display_valid_end == null) ? 0 : display_valid_end.hashCode());
		result = prime * result + ((distribution_method == null) ? 0 : distribution_method.hashCode());
		result = prime * result + ((purchase_datetime == null) ? 0 : purchase_datetime.hashCode());
		result = prime * result + ((purchase_id == null) ? 0 : purchase_id.hashCode());
		result = prime * result + ((title == null) ? 0 : title.hashCode());
		result = prime * result + ((valid_datetime_string == null) ? 0 : valid_datetime_string.hashCode());
		result = prime * result + ((validity_begin == null) ? 0 : validity_begin.hashCode());
		result = prime * result + ((validity_end == null) ? 0 : validity_end.hashCode());
		result = prime * result + ((vu_name == null) ? 0 : vu_name.hashCode());
		result = prime * result + ((vu_role == null) ? 0 : vu_role.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
		{
			return true;
		}
		if (obj == null)
		{
			return false;
		}
		// Exact class comparison, so subclass instances never equal a plain TicketMeta.
		if (getClass() != obj.getClass())
		{
			return false;
		}
		TicketMeta other = (TicketMeta) obj;
		if (anonymous != other.anonymous)
		{
			return false;
		}
		if (customer_code == null)
		{
			if (other.customer_code != null)
			{
				return false;
			}
		}
		else if (!customer_code.equals(other.customer_code))
		{
			return false;
		}
		if (description == null)
		{
			if (other.description != null)
			{
				return false;
			}
		}
		else if (!description.equals(other.description))
		{
			return false;
		}
		if (display_ticket_template_end == null)
		{
			if (other.display_ticket_template_end != null)
			{
				return false;
			}
		}
		else if (!display_ticket_template_end.equals(other.display_ticket_template_end))
		{
			return false;
		}
		if (display_valid_end == null)
		{
			if (other.display_valid_end != null)
			{
				return false;
			}
		}
		else if (!display_valid_end.equals(other.display_valid_end))
		{
			return false;
		}
		if (distribution_method == null)
		{
			if (other.distribution_method != null)
			{
				return false;
			}
		}
		else if (!distribution_method.equals(other.distribution_method))
		{
			return false;
		}
		if (purchase_datetime == null)
		{
			if (other.purchase_datetime != null)
			{
				return false;
			}
		}
		else if (!purchase_datetime.equals(other.purchase_datetime))
		{
			return false;
		}
		if (purchase_id == null)
		{
			if (other.purchase_id != null)
			{
				return false;
			}
		}
		else if (!purchase_id.equals(other.purchase_id))
		{
			return false;
		}
		if (title == null)
		{
			if (other.title != null)
			{
				return false;
			}
		}
		else if (!title.equals(other.title))
		{
			return false;
		}
		if (valid_datetime_string == null)
		{
			if (other.valid_datetime_string != null)
			{
				return false;
			}
		}
		else if (!valid_datetime_string.equals(other.valid_datetime_string))
		{
			return false;
		}
		if (validity_begin == null)
		{
			if (other.validity_begin != null)
			{
				return false;
			}
		}
		else if (!validity_begin.equals(other.validity_begin))
		{
			return false;
		}
		if (validity_end == null)
		{
			if (other.validity_end != null)
			{
				return false;
			}
		}
		else if (!validity_end.equals(other.validity_end))
		{
			return false;
		}
		if (vu_name == null)
		{
			if (other.vu_name != null)
			{
				return false;
			}
		}
		else if (!vu_name.equals(other.vu_name))
		{
			return false;
		}
		if (vu_role == null)
		{
			if (other.vu_role != null)
			{
				return false;
			}
		}
		else if (!vu_role.equals(other.vu_role))
		{
			return false;
		}
		return true;
	}

}
