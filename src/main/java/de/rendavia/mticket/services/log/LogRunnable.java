package de.rendavia.mticket.services.log;

import de.rendavia.mticket.common.LogCat;
import de.rendavia.mticket.database.DatabaseProvider;
import de.rendavia.mticket.exception.AuthRequiredException;
import de.rendavia.mticket.exception.HttpResponseStatusException;
import de.rendavia.mticket.exception.InvalidSignatureException;
import de.rendavia.mticket.model.log.LogMessage;
import de.rendavia.mticket.model.log.LogResponse;
import de.rendavia.mticket.response.LogMessageTable;
import de.rendavia.mticket.response.LogUploadRequest;
import de.rendavia.mticket.services.BaseHttpService;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

/**
 * This class is a {@link Runnable} implementation that handles log sending and its responses
 * for {@link LogService}.
 *
 */
public class LogRunnable implements Runnable {

	/**
	 * 3 * 60 * 60 * 1000 = 10,800,000 ms, i.e. three hours, which fits in an int.
	 */
	private static final int RETRY_DELAY = 3 * 60 * 60 * 1000; // milliseconds

	private static final String TAG = LogRunnable.class.getSimpleName();

	private final BaseHttpService mService;

	private final CountDownLatch mLatch;

	private final String mHost;

	private final List<LogMessage> mLogs;

	private final int mLogsPerRequest;

	private final LogMessageTable mPeer;

	/**
	 * Constructor
	 *
	 * @param service
	 *            instance of {@link BaseHttpService}
	 * @param latch
	 *            instance of a {@link CountDownLatch}
	 * @param host
	 *            host string
	 * @param logs
	 *            list of {@link LogMessage}
	 * @param logsPerRequest
	 *            given limit of logs send per request
	 */
	public LogRunnable(BaseHttpService service, CountDownLatch latch, String host, List<LogMessage> logs,
			int logsPerRequest) {

		this.mService = service;
		this.mLatch = latch;
		this.mHost = host;
		this.mLogs = logs;
		this.mLogsPerRequest = logsPerRequest;

		// create peer
		this.mPeer = new LogMessageTable(
				service.getApplicationContext(),
				DatabaseProvider.getInstance(service.getApplicationContext()));
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void run() {
		// A failing chunk is skipped without touching its stored messages, so the remaining chunks
		// are still sent. The latch counts down once per runnable, matching the one count per host
		// set by LogService.
		try {
			for (List<LogMessage> copyOfLogs : chopList(mLogs, mLogsPerRequest)) {
				try {
					// execute request
					final LogResponse response = LogUploadRequest.create(mService, mHost, copyOfLogs).execute();
					// handle response
					handleResponse(response);
				} catch (HttpResponseStatusException | InvalidSignatureException | IOException | AuthRequiredException e) {
					/** nop */
				}
			}
		} finally {
			// count down ensures that we do not wait to long for this thread to finish execution
			mLatch.countDown();
		}
	}

	/**
	 * Chops a list of log objects into smaller partitions.
	 *
	 * @param logs
	 * @return List of List of LogMessage objects
	 */
	protected List<List<LogMessage>> chopList(List<LogMessage> logs, int partitionSize) {
		LogCat.v(TAG, "chopList: " + logs.size());
		final List<List<LogMessage>> resultList = new ArrayList<List<LogMessage>>();
		for (int point = 0; point < logs.size(); point += partitionSize) {
			resultList.add(logs.subList(point, Math.min(point + partitionSize, logs.size())));
		}
		return resultList;
	}

	/**
	 * Handles {@link LogResponse} dependent on its status.
	 *
	 * @param response
	 *            instance of {@link LogResponse}
	 */
	private void handleResponse(LogResponse response) {
		LogCat.v(TAG, "handleResponse");

		// check status
		if (response.getStatus() == null) {
			return;
		} else {
			LogCat.v(TAG, "handleResponse " + response.getStatus());
		}

		switch (response.getStatus().getStatusCode()) {
			case HttpURLConnection.HTTP_OK:
				mPeer.delete(response.getLogMessages());
				break;
			// 503 leaves the messages as they are, without raising their error count. Every other
			// non-200 code counts as a failure.
			case HttpURLConnection.HTTP_UNAVAILABLE:
				break;
			default:
				raiseErrorCount(response.getLogMessages());
				break;
		}
	}

	/**
	 * Raises error count of given logs and its retry date.
	 *
	 * @param logs
	 *            list of logs that shall be modified
	 */
	private void raiseErrorCount(List<LogMessage> logs) {
		LogCat.v(TAG, "raiseErrorCount");
		// All messages of the batch share one retry date, three hours from now.
		long retryDate = System.currentTimeMillis() + RETRY_DELAY;
		for (LogMessage logMessage : logs) {
			logMessage.setErrorcount(logMessage.getErrorcount() + 1);
			logMessage.setRetrydate(retryDate);
		}
		mPeer.save(logs);
	}

}
