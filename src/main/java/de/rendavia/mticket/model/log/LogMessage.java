/*
 * One log entry bound for the server: a message code, a message text, a formatted timestamp and a
 * list of key/value parameters. The host, backend key, message id, error count and retry date are
 * transient, so any serializer that honours that modifier leaves them out. The constructor stamps
 * the current time and the key of the active backend. All three date setters share one static
 * formatter.
 */
package de.rendavia.mticket.model.log;

import de.rendavia.mticket.backend.BackendManager;
import de.rendavia.mticket.common.DeviceUtils;
import de.rendavia.mticket.common.LogCat;
import de.rendavia.mticket.model.HostIdentification;
import de.rendavia.mticket.model.KeyValueParam;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class LogMessage implements HostIdentification {

	/**
	 * SimpleDateFormat is not thread-safe and this one instance is shared by every message, so
	 * every format and parse call locks on it.
	 */
	private static transient SimpleDateFormat mDateFormat = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss", Locale.US);

	private transient String host;
	private transient String backend_key;
	/**
	 * Integer rather than int, so that null can mean "no id yet"; hasMessageId tests for exactly
	 * that.
	 */
	private transient Integer message_id;
	private String message_code;
	private String message;
	private String date;
	private List<KeyValueParam> params = new ArrayList<KeyValueParam>();
	private transient int errorcount = 0;
	private transient long retrydate;

	/**
	 * Creating a message calls BackendManager.getActiveBackend(), so it depends on an active
	 * backend being available at that moment.
	 */
	public LogMessage() {
		setDate(new Date());
		setBackendKey(BackendManager.getActiveBackend().getKey());
	}

	public boolean hasMessageId() {
		return message_id != null;
	}

	public Integer getMessageId() {
		return message_id;
	}

	public String getHost() {
		return host;
	}

	public void setHost(String host) {
		this.host = host;
	}

	public String getBackendKey() {
		return backend_key;
	}

	public void setBackendKey(String backendKey) {
		this.backend_key = backendKey;
	}

	public void setMessageId(Integer id) {
		this.message_id = id;
	}

	public String getMessageCode() {
		return message_code;
	}

	public void setMessageCode(String messageCode) {
		this.message_code = messageCode;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getDate() {
		return date;
	}

	/**
	 * The Long is unboxed for new Date, so passing null throws a NullPointerException.
	 */
	public void setDate(Long date) {
		synchronized (mDateFormat) {
			this.date = mDateFormat.format(new Date(date));
		}
	}

	public void setDate(Date date) {
		synchronized (mDateFormat) {
			this.date = mDateFormat.format(date);
		}
	}

	/**
	 * Accepts the string only if the shared format can parse it; the parsed Date is thrown away
	 * and the original text is kept. On a ParseException the error is logged and the old date
	 * stays. DateFormat.parse may stop before the end of the text, so trailing characters after a
	 * valid timestamp still pass. A null string throws, because only ParseException is caught.
	 */
	public void setDate(String date) {
		try {
			synchronized (mDateFormat) {
				mDateFormat.parse(date);
			}
			this.date = date;
		} catch (ParseException e) {
			LogCat.e(getClass().getSimpleName(), e.getClass() + ": "
					+ e.getMessage());
		}
	}

	public void addParam(KeyValueParam param) {
		params.add(param);
	}

	/**
	 * Returns true when the list changed. A null collection throws a NullPointerException.
	 */
	public boolean addParmas(Collection<KeyValueParam> params) {
		return this.params.addAll(params);
	}

	/**
	 * Removes only the first parameter that is equal to the argument.
	 */
	public boolean removeParam(KeyValueParam param) {
		return params.remove(param);
	}

	/**
	 * This is the live list, so changes made by the caller change the message.
	 */
	public List<KeyValueParam> getParams() {
		return params;
	}

	public void clearParams() {
		params.clear();
	}

	/**
	 * Add the following device parameters:
	 * <ul>
	 * <li>device</li>
	 * <li>device_os</li>
	 * <li>device_os_build</li>
	 * </ul>
	 */
	public void addDeviceParams() {
		// Each call appends three more entries, so calling it twice repeats them.
		params.add(new KeyValueParam("device", DeviceUtils.getManufacturer()
				+ " " + DeviceUtils.getModel(true)));
		params.add(new KeyValueParam("device_os", DeviceUtils
				.getAndroidVersion(true)));
		params.add(new KeyValueParam("device_os_build", DeviceUtils
				.getBuildNumber()));
	}

	public int getErrorcount() {
		return errorcount;
	}

	public void setErrorcount(int errorcount) {
		this.errorcount = errorcount;
	}

	public long getRetrydate() {
		return retrydate;
	}

	public void setRetrydate(long retrydate) {
		this.retrydate = retrydate;
	}

}
