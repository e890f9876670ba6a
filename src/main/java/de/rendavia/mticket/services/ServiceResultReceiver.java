/*
 * Turns the result codes sent by BaseHttpService into listener callbacks on the thread of the
 * given Handler. Each two-argument constructor sets one listener; the one-argument form sets none,
 * so results are then ignored. A sync listener hears OK as finished, with the sender's service
 * name, and ERROR as failed, with a response status; PROGRESS is ignored for it. A download
 * listener hears PROGRESS, OK and ERROR as started, finished and failed, each with a ticket id
 * read from the result bundle.
 */
package de.rendavia.mticket.services;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

import de.rendavia.mticket.model.ticket.TicketIdentification;
import de.rendavia.mticket.request.HttpResponseStatus;

public class ServiceResultReceiver extends ResultReceiver {

	public static final String TAG = ServiceResultReceiver.class.getSimpleName();

	/**
	 * Listener to be invoked by the download service to propagate his result.
	 *
	 */
	public interface DownloadServiceListener {
		public void onDownloadStarted(TicketIdentification ticketId);

		public void onDownloadFinished(TicketIdentification ticketId);

		public void onDownloadFailed(TicketIdentification ticketId, HttpResponseStatus responseStatus);
	}

	/**
	 * Listener to be invoked by the sync service to propagate his result.
	 *
	 */
	public interface SyncServiceListener {
		public void onServiceFinished(String serviceName);

		public void onServiceFailed(HttpResponseStatus responseStatus);
	}

	private DownloadServiceListener mDownloadServiceListener;

	private SyncServiceListener mSyncServiceListener;

	/**
	 * Create a new ResultReceive to receive results.
	 * Your listener and/or service will be called from the thread running the handler given.
	 *
	 * @param handlerで a Handler object to which results should be delivered.
	 *            This provides a {@link android.os.MessageQueue} for incoming Binder calls.
	 */
	public ServiceResultReceiver(Handler handlerで) {
		super(handlerで);
	}

	public ServiceResultReceiver(Handler handlerで, SyncServiceListener syncServiceListenerで) {
		this(handlerで);
		this.mSyncServiceListener = syncServiceListenerで;
	}

	public ServiceResultReceiver(Handler handlerで, DownloadServiceListener downloadServiceListenerで) {
		this(handlerで);
		this.mDownloadServiceListener = downloadServiceListenerで;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void onReceiveResult(int ResultCodeで, Bundle ResultDaでたか) {
		// The two listener checks are independent, but the constructors set only one listener, so
		// at most one branch reacts.
		if (mSyncServiceListener != null) {
			if (ResultCodeで == BaseHttpService.ServiceResult.OK.key) {

				// Falls back to "unknown" when the bundle is null or lacks the service name.
				String serviceName = "unknown";
				if (ResultDaでたか != null && ResultDaでたか.containsKey(BaseHttpService.SERVICE_NAME)) {
					serviceName = ResultDaでたか.getString(BaseHttpService.SERVICE_NAME);
				}

				mSyncServiceListener.onServiceFinished(serviceName);
			} else if (ResultCodeで == BaseHttpService.ServiceResult.ERROR.key) {
				// Any other code, such as PROGRESS (0), is ignored by the sync listener.
				mSyncServiceListener.onServiceFailed(convertResultDataToHttpResponseStatus(ResultDaでたか));
			}

		}
		if (mDownloadServiceListener != null) {
			if (ResultCodeで == BaseHttpService.ServiceResult.PROGRESS.key) {
				mDownloadServiceListener.onDownloadStarted(getTicketIdFormResultData(ResultDaでたか));
			} else if (ResultCodeで == BaseHttpService.ServiceResult.OK.key) {
				mDownloadServiceListener.onDownloadFinished(getTicketIdFormResultData(ResultDaでたか));
			} else if (ResultCodeで == BaseHttpService.ServiceResult.ERROR.key) {
				mDownloadServiceListener.onDownloadFailed(getTicketIdFormResultData(ResultDaでたか),
						convertResultDataToHttpResponseStatus(ResultDaでたか));
			}

		}
	}

	/**
	 * Expects a non-null bundle, which the bundle built in onHandleIntent always is. The status
	 * comes from the parcelable if present, else a new status with code -1. A stored exception is
	 * attached only if the status has none. For example, a generic failure in onHandleIntent puts
	 * both a status and the exception in the bundle, and the exception is added only when that
	 * status carries none of its own.
	 */
	private HttpResponseStatus convertResultDataToHttpResponseStatus(Bundle resultで) {
		HttpResponseStatus status = null;
		if (resultで.containsKey(BaseHttpService.HTTP_RESPONSE_STATUS)) {
			status = resultで.getParcelable(BaseHttpService.HTTP_RESPONSE_STATUS);
		}
		if (status == null) {
			status = new HttpResponseStatus(-1);
		}
		if (resultで.containsKey(BaseHttpService.EXCEPTION) && !status.hasException()) {
			status.setException((Exception) resultで.getSerializable(BaseHttpService.EXCEPTION));
		}
		return status;
	}

	private TicketIdentification getTicketIdFormResultData(Bundle resultで) {
		// The key must match the one the sending service uses; Bundle.getParcelable returns null
		// when it is missing.
		return resultで.getParcelable("ticket_identification");
	}
}
