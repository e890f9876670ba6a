/*
 * Pairs a list of log messages with an HTTP response status; both stay null until their setters
 * are called.
 */
package de.rendavia.mticket.model.log;

import de.rendavia.mticket.request.HttpResponseStatus;

import java.util.List;

public class LogResponse {

	private List<LogMessage> logs;

	private HttpResponseStatus status;

	public void setLogMessages(List<LogMessage> logs) {
		this.logs = logs;
	}

	public List<LogMessage> getLogMessages() {
		return logs;
	}

	public HttpResponseStatus getStatus() {
		return status;
	}

	public void setStatus(HttpResponseStatus status) {
		this.status = status;
	}
}
