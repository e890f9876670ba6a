/*
 * Sends uncaught exceptions to the active backend's crash-report URL. The throwable's stack trace
 * becomes the body of a CrashReport whose headline is the exception message, Gson turns it into
 * JSON wrapped under a crashReport key, and a separate thread writes that JSON to an
 * HttpURLConnection while the crashing thread waits up to ten seconds. Errors inside the reporting
 * path are printed rather than rethrown.
 */
package de.rendavia.ticketkauf.exceptionhandler;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.newrelic.agent.android.instrumentation.HttpInstrumentation;

import de.rendavia.mticket.backend.Backend;
import de.rendavia.mticket.backend.BackendManager;
import de.rendavia.mticket.common.GsonUtils;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class EosDirectHTTPExceptionHandler implements Thread.UncaughtExceptionHandler {

	private static final String TAG = EosDirectHTTPExceptionHandler.class.getSimpleName();
	private Context mContext;

	public EosDirectHTTPExceptionHandler(Context context) {
		this.mContext = context;
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		// execute http request in new thread and join (wait for finish) for 10s

		final Backend backend = BackendManager.getActiveBackend();

        // The backend decides whether crashes are reported at all; when it declines, nothing is
        // built or sent.
        if (!backend.shouldReportCrash()) {
            return;
        }

		StringWriter stringWriter = new StringWriter();
		PrintWriter printWriter = new PrintWriter(stringWriter);
		try {
			ex.printStackTrace(printWriter);
			String streString = stringWriter.toString();
			printWriter.close();

			CrashReport report = new CrashReport();
			report.setReportHeadline(ex.getMessage());
			report.setReport(streString);
			report.setUserMessage(null);
			report.setUserMail(null);

			// The report is nested one level, so the posted body looks like {"crashReport":{...}}
			// with whatever fields Gson produces for CrashReport.
			final String json = "{\"crashReport\":" + GsonUtils.getGson().toJsonTree(report).toString() + "}";
			// The upload runs on its own thread so that the join below can cap how long the
			// crashing thread is held.
			Thread t = new Thread(new Runnable() {
				@Override
				public void run() {
					URL postURL = null;
					HttpURLConnection conn = null;
					OutputStreamWriter writer = null;
					DataOutputStream outputStream = null;
					try {
						String postURLString = backend.getCrashReportUrl();
						postURL = new URL(postURLString);
						conn = (HttpURLConnection) HttpInstrumentation.openConnection(postURL.openConnection());
						conn.setRequestProperty("User-Agent", getDefaultUserAgent());
						conn.setDoOutput(true);
						conn.setInstanceFollowRedirects(true);
						conn.setUseCaches(false);
						conn.setDoInput(true);
						conn.connect();
						outputStream = new DataOutputStream(conn.getOutputStream());
						writer = new OutputStreamWriter(outputStream);
						writer.write(json);
						writer.close();
						// Asking for the response code makes the connection complete the request;
						// the code itself is discarded.
						conn.getResponseCode();
					} catch (MalformedURLException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					} finally {
						if (writer != null) {
							try {
								writer.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
						} else if (outputStream != null) {
							try {
								outputStream.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					}

				}
			});
			t.start();
			// Waits at most 10000 ms; if the upload takes longer, the handler returns while the
			// upload thread keeps running.
			t.join(10000);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds a User-Agent shaped like " app.pkg/1.2 (Android: R; Maker; Model; Inc)" from package
	 * info and Build fields; if the package lookup fails, both app parts stay empty and the string
	 * starts at " (Android: ".
	 */
	private String getDefaultUserAgent() {
		String appPackageName = "";
		String appVersion = "";
		try {
			PackageManager pm = mContext.getPackageManager();
			PackageInfo info = pm.getPackageInfo(mContext.getPackageName(), 0);
			appPackageName = " " + info.packageName + "/";
			appVersion = info.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		String androidVersion = "Android: " + Build.VERSION.RELEASE + "; ";
		String androidManufacturer = Build.MANUFACTURER + "; ";
		String androidModel = Build.MODEL + "; ";
		String androidBuild = Build.VERSION.INCREMENTAL + ")";

		return appPackageName + appVersion +
				" (" + androidVersion + androidManufacturer + androidModel + androidBuild;
	}
}
