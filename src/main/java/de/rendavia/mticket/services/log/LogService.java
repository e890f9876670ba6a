package de.rendavia.mticket.services.log;

import android.content.Context;
import android.content.Intent;

import de.rendavia.mticket.common.DeviceUtils;
import de.rendavia.mticket.common.ListUtils;
import de.rendavia.mticket.common.LogCat;
import de.rendavia.mticket.database.DatabaseProvider;
import de.rendavia.mticket.exception.AuthRequiredException;
import de.rendavia.mticket.exception.HttpResponseStatusException;
import de.rendavia.mticket.exception.InvalidSignatureException;
import de.rendavia.mticket.model.log.LogMessage;
import de.rendavia.mticket.response.LogMessageTable;
import de.rendavia.mticket.services.BaseHttpService;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * This service collects stored log messages and sends them to their hosts, grouped by host.
 * After a successful upload, log messages are removed. Messages whose upload failed get their
 * error count raised and are sent again later; failed messages are purged at the end of a run.
 *
 */
public class LogService extends BaseHttpService {

	/**
	 * Retryable messages go one per request so that one bad message cannot fail others in the same
	 * request.
	 */
	private static final int LOGS_PER_REQUEST_DEFAULT = 10;

	private static final int LOGS_PER_REQUEST_ERROR = 1;

	private static final int MAX_ERRORCOUNT = 3;

	private static final String TAG = LogService.class.getSimpleName();

	private static Intent sIntent;

	public static boolean isRunning(Context context) {
		return isRunning(context, LogService.class.getName());
	}

	/**
	 * Returns true only when a start was requested here. It is false if the service is already
	 * running.
	 */
	public static boolean start(Context context) {
		if (!LogService.isRunning(context)) {
			LogCat.v(TAG, TAG + " starting now");
			sIntent = new Intent(context, LogService.class);
			context.startService(sIntent);
			return true;
		} else {
			LogCat.v(TAG, TAG + " already running");
		}
		return false;
	}

	private CountDownLatch mErrorLatch;

	private CountDownLatch mNewLatch;

	private LogMessageTable mPeer;


	public LogService(String name) {
		super(name);
	}

	/**
	 * The no-argument constructor is what the platform uses to instantiate the service.
	 */
	public LogService() {
		this(LogService.class.getName());
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void handleIntent(Intent intent) throws HttpResponseStatusException, UnsupportedEncodingException, InvalidSignatureException,
			IOException, AuthRequiredException {
		LogCat.v(TAG, "handleIntent()");

		// check network
		if (!DeviceUtils.isConnectedToInternet(this)) {
			// Without a connection the run ends before any message is read or changed.
			return;
		}

		// create mPeer
		mPeer = new LogMessageTable(this, DatabaseProvider.getInstance(this));

		// get executor
		final ExecutorService executor = Executors.newFixedThreadPool(DeviceUtils.getMaxThreadPoolSize(this));

		// handle log messages with no error count
		Map<String, List<LogMessage>> logsWithNoErrors = ListUtils.clusterByHost(mPeer.getPendingMessages());

		// execute threads
		mNewLatch = new CountDownLatch(logsWithNoErrors.size());
		for (Map.Entry<String, List<LogMessage>> entry : logsWithNoErrors.entrySet()) {
			executor.execute(new LogRunnable(this, mNewLatch, entry.getKey(), entry.getValue(), LOGS_PER_REQUEST_DEFAULT));
		}

		// wait for the threads to finish execution
		try {
			// The retryable pass below is queried only after every pending upload has finished. An
			// interrupt is only logged, and the run goes on.
			mNewLatch.await();
			LogCat.v(TAG, "Sending default logs finished.");
		} catch (InterruptedException e) {
			LogCat.v(TAG, "Sending default logs " + e.getClass().getSimpleName() + ": " + e.getMessage());
		}

		// handle "retryable" log messages
		Map<String, List<LogMessage>> logsWithToManyErrors = ListUtils.clusterByHost(mPeer.getRetryableMessages());

		// execute threads
		mErrorLatch = new CountDownLatch(logsWithToManyErrors.size());
		for (Map.Entry<String, List<LogMessage>> entry : logsWithToManyErrors.entrySet()) {
			executor.execute(new LogRunnable(this, mErrorLatch, entry.getKey(), entry.getValue(), LOGS_PER_REQUEST_ERROR));
		}

		// wait for the threads to finish execution
		try {
			mErrorLatch.await();
			LogCat.v(TAG, "Sending error logs finished.");
		} catch (InterruptedException e) {
			LogCat.v(TAG, "Sending error logs " + e.getClass().getSimpleName() + ": " + e.getMessage());
		}

		// release the worker threads once all tasks are done
		executor.shutdown();

		// purge failed messages
		mPeer.deleteFailedMessages();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected String getServiceName() {
		return TAG;
	}

}
