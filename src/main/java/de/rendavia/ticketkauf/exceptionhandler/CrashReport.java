/*
 * Holds four text fields of a crash report: headline, report body, the user's message and the
 * user's mail address. They are filled through setters, and the class has no getters.
 */
package de.rendavia.ticketkauf.exceptionhandler;

/**
 * Crash report sent by EosDirectHTTPExceptionHandler.
 */
public class CrashReport {
	private String reportHeadline;
	private String report;
	private String userMessage;
	private String userMail;

	public void setReportHeadline(String reportHeadline) {
		this.reportHeadline = reportHeadline;
	}

	public void setReport(String report) {
		this.report = report;
	}

	public void setUserMessage(String userMessage) {
		this.userMessage = userMessage;
	}

	public void setUserMail(String userMail) {
		this.userMail = userMail;
	}
}
