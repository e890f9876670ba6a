/*
 * Base for IntentServices that handle one HTTP job per intent on the worker thread and report the
 * outcome to a ResultReceiver passed in the intent extras. Subclasses supply handleIntent and
 * getServiceName. onHandleIntent runs handleIntent and turns any exception into an ERROR result
 * with a response status, and sometimes the exception itself, in the bundle. It then closes the
 * database provider and sends OK or ERROR together with the service name. The provider is obtained
 * in onCreate and closed after each intent and again in onDestroy.
 */
package de.rendavia.mticket.services;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningServiceInfo;
import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;

import de.rendavia.mticket.common.LogCat;
import de.rendavia.mticket.database.DatabaseProvider;
import de.rendavia.mticket.exception.HttpResponseStatusException;
import de.rendavia.mticket.request.BaseHttpResponse;
import de.rendavia.mticket.request.HttpResponseStatus;

import java.util.List;

public abstract class BaseHttpService extends IntentService {

	public static final String EXCEPTION = "exception";

	public static final String HTTP_RESPONSE_STATUS = "http_response_status";

	public enum ServiceResult {
		/**
		 * The key is sent as the ResultReceiver result code; ServiceResultReceiver compares
		 * incoming codes against these same keys.
		 */
		OK(1), PROGRESS(0), ERROR(-1);

		/**
		 * this value is differs from the Activity.RESULT_* values.
		 */
		public int key;

		ServiceResult(int key) {
			this.key = key;
		}
	}

	protected static final String RESULT_RECEIVER = "result_receiver";

	public static final String SERVICE_NAME = "service_name";

	private static final String TAG = BaseHttpService.class.getSimpleName();

	protected static boolean isRunning(Context context, String serviceClassName) {
		final ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// Integer.MAX_VALUE removes the limit on how many running services are returned, so the
		// class-name match sees every one.
		final List<RunningServiceInfo> services = activityManager.getRunningServices(Integer.MAX_VALUE);
		if (services.size() <= 0) {
			return false;
		}
		for (int i = 0; i < services.size(); i++) {
			if (services.get(i).service.getClassName().equals(serviceClassName)) {
				return true;
			}
		}
		return false;
	}

	protected DatabaseProvider mDatabaseProvider;

	private ResultReceiver mResultReceiver;

	/**
	 * Creates an IntentService. Invoked by your subclass's constructor.
	 *
	 * @param name
	 *            Used to name the worker thread, important only for debugging.
	 */
	public BaseHttpService(String name) {
		super(name);
	}

	/**
	 * Adds the exception only when it is non-null and returns the same bundle it was given.
	 */
	protected Bundle doInCaseofException(Exception exception, Bundle bundle) {
		if (exception != null) {
			bundle.putSerializable(EXCEPTION, exception);
		}
		return bundle;
	}

	protected abstract void handleIntent(Intent intent) throws Exception;

	protected ResultReceiver getReceiver(Intent intent) {
		// The receiver is looked up once and cached; later intents get the cached one even if they
		// carry a different receiver.
		if (mResultReceiver == null && intent != null) {
			final Bundle extras = intent.getExtras();
			if ((extras != null) && extras.containsKey(RESULT_RECEIVER)) {
				mResultReceiver = (ResultReceiver) extras.get(RESULT_RECEIVER);
			}
		}
		return mResultReceiver;
	}

	protected abstract String getServiceName();

	public Bundle getServiceResultBundle() {
		final Bundle bundle = new Bundle();
		bundle.putString(SERVICE_NAME, getServiceName());
		return bundle;
	}

	protected void sendResult(Intent intent, ServiceResult resultStatus, Bundle bundle) {
		// With no receiver the result is silently dropped.
		if (getReceiver(intent) != null) {
			getReceiver(intent).send(resultStatus.key, bundle);
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onCreate() {
		super.onCreate();
		// onCreate runs before any intent is handled, so onHandleIntent and onDestroy can rely on
		// this field being set.
		mDatabaseProvider = DatabaseProvider.getInstance(getApplicationContext());
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// Stays OK unless one of the catch blocks below changes it.
		ServiceResult serviceResult = ServiceResult.OK;
		Bundle bundle = getServiceResultBundle();
		try {

			handleIntent(intent);

		} catch (HttpResponseStatusException exp) {
			// Only the status carried by the exception is reported; the exception itself is
			// neither stored in the bundle nor logged.
			serviceResult = ServiceResult.ERROR;
			HttpResponseStatus responseStatus = exp.getHttpResponseStatus();
			if (responseStatus != null) {
				bundle.putParcelable(HTTP_RESPONSE_STATUS, responseStatus);
			}

		} catch (Exception e) {
			serviceResult = ServiceResult.ERROR;
			// BaseHttpResponse derives a response status from the exception, so callers get a
			// status even for non-HTTP failures.
			BaseHttpResponse baseHttpResponse = new BaseHttpResponse(this, e);
			HttpResponseStatus responseStatus = baseHttpResponse.getHttpResponseStatus();
			if (responseStatus != null) {
				bundle.putParcelable(HTTP_RESPONSE_STATUS, responseStatus);
			}

			// The exception is also stored as a Serializable, which ServiceResultReceiver attaches
			// to the status when the status has none.
			doInCaseofException(e, bundle);

			LogCat.stackTrace(TAG, e.getClass().getSimpleName() + ": " + e.getMessage(), e);

		} finally {
			// Runs on success and failure alike, before the result is sent.
			mDatabaseProvider.close();
		}

		sendResult(intent, serviceResult, bundle);
	}

	@Override
	public void onDestroy() {
		// Closed again here because the service may be destroyed without a further intent.
		mDatabaseProvider.close();
		super.onDestroy();
	}

}
