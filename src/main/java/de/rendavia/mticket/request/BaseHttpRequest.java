package de.rendavia.mticket.request;

import android.content.Context;
import android.util.Base64;

import com.newrelic.agent.android.instrumentation.HttpInstrumentation;

import de.rendavia.android.libesp.MobileShopPrefKey;
import de.rendavia.mticket.backend.BackendManager;
import de.rendavia.mticket.common.ServiceUtils;
import de.rendavia.mticket.common.SessionManager;
import de.rendavia.mticket.common.SharedPrefs;
import de.rendavia.mticket.exception.AuthRequiredException;
import de.rendavia.mticket.exception.HttpResponseStatusException;
import de.rendavia.mticket.exception.InvalidSignatureException;
import de.rendavia.mticket.network.HttpUtils;
import de.rendavia.mticket.network.ResponseHeaders;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

/**
 * HTTP base request class based on HttpUrlConnection.
 *
 * @param <ResponseObject> The raw response body data object class
 */
public abstract class BaseHttpRequest<ResponseObject> {
    protected static final String TAG = BaseHttpRequest.class.getSimpleName();
    protected HttpURLConnection connection;
    /**
     * Indicates a timeout value in milliseconds before a HTTP connection is considered as timeout.
     */
    private static final int connectTimeoutMs = 30000;
    /**
     * Indicates a timeout value in milliseconds after which a response read operation is
     * considered as timeout.
     */
    private static final int readTimeoutMs = 60000;
    private BaseHttpResponse lastResponse;
    private long requestTimeMillis;
    protected URL url;
    protected String requestBody;
    private final Context context;

    public BaseHttpRequest(final Context context, final URL url) {
        this.requestTimeMillis = 0;
        this.context = context;
        this.url = url;

        // This is a process-wide system property, so it turns off keep-alive for every
        // HttpURLConnection in the app, not only this request. It is set again on every
        // construction.
        System.setProperty("http.keepAlive", "false");

        try {
            // All further setup must go on the connection returned by the instrumentation wrapper.
            connection = (HttpURLConnection) HttpInstrumentation.openConnection(url.openConnection());
            // Only HTTPS connections get the custom socket factory and hostname verifier. Plain
            // HTTP skips both.
            if (connection instanceof HttpsURLConnection) {
                ((HttpsURLConnection) connection).setSSLSocketFactory(HttpUtils.getSocketFactory(context));
                ((HttpsURLConnection) connection).setHostnameVerifier(HttpUtils.getHostnameVerifier(context));
            }

            connection.setUseCaches(false);
            connection.setInstanceFollowRedirects(true);
            connection.setDoInput(true);

            connection.setConnectTimeout(connectTimeoutMs);
            connection.setReadTimeout(readTimeoutMs);

            // Subclasses set the request method here. This runs after the timeouts are set, so a
            // subclass may override them. It also runs before the common headers, which replace
            // any same-named header it sets.
            configureConnection(connection);

            int port = this.url.getPort();
            if (port == -1) {
                port = this.url.getDefaultPort();
            }
            // The Host header always carries the port, even when it is the default.
            connection.setRequestProperty("Host", this.url.getHost() + (":" + port));
            connection.setRequestProperty("Accept-Language", getCustomerLanguage(context));
            connection.setRequestProperty("Accept-Charset", "utf-8");
            connection.setRequestProperty("User-Agent", getUserAgent2());
        } catch (IOException e) {
            // Failures are only printed and the object is still built. connection may then be
            // null, which cancel() checks for.
            e.printStackTrace();
        }
    }

    /**
     * This method sets the HTTP Basic authentication value of the Authorization header from the
     * given user credentials.
     *
     * @param credentials user credentials, encoded to base64 by this method
     */
    protected final void setBasicAuth(String credentials) {
        // credentials are expected as "user:password". NO_WRAP keeps the value on one line for the
        // header. For example, "user:pass" becomes "Basic dXNlcjpwYXNz".
        String base64Auth = Base64.encodeToString(
                credentials.getBytes(), Base64.NO_WRAP);
        // Must be called before execute(), because request headers cannot be changed once the
        // connection is open.
        connection.setRequestProperty("Authorization", "Basic " + base64Auth);
    }

    private static String getUserAgent2() {
        return BackendManager.getActiveBackend().getUserAgent();
    }

    private static String getCustomerLanguage(final Context context) {
        // Falls back to "en" when no customer language is stored.
        return SharedPrefs.readString(context, MobileShopPrefKey.CUSTOMER_LANGUAGE, "en");
    }

    /**
     * Executes the HTTP request.
     *
     * @return raw response body as custom object
     * @throws HttpResponseStatusException,InvalidSignatureException,IOException
     */
    public ResponseObject execute() throws HttpResponseStatusException, InvalidSignatureException, IOException, AuthRequiredException {
        // An AuthRequiredException thrown here aborts the request before anything is sent.
        if (needsAuthentication()) {
            ensureAuthenticated();
        }

        beforeExecute();

        // The headers are snapshotted after the hooks but before sending, because
        // getRequestProperties() throws once the connection is open.
        final ResponseHeaders requestHeaders = new ResponseHeaders(connection.getRequestProperties());

        // A body is written only for POST with a non-null body. A POST without a body goes through
        // connect() instead.
        try {
            if (connection.getRequestMethod().equals("POST") && (requestBody != null)) {
                final OutputStreamWriter wr = new OutputStreamWriter(connection.getOutputStream(), "utf-8");

                // The timestamp is taken just before sending, so the saved server time offset includes
                // the network latency.
                requestTimeMillis = System.currentTimeMillis();
                try {
                    wr.write(requestBody);
                } finally {
                    wr.close();
                }
            } else {
                requestTimeMillis = System.currentTimeMillis();
                connection.connect();
            }

            // lastResponse is assigned only if readResponse returns. After a status or signature
            // failure, getResponse() still returns the previous value, or null on the first run.
            lastResponse = readResponse(connection);
        } catch (IOException e) {
            connection.disconnect();
            throw e;
        }

        return parseResponse(lastResponse);
    }

    protected BaseHttpResponse readResponse(final HttpURLConnection httpUrlConnection) throws InvalidSignatureException, IOException, HttpResponseStatusException {
        BaseHttpResponse response = new BaseHttpResponse(httpUrlConnection);
        // The constructor above has already read the whole body, so disconnecting here loses
        // nothing.
        httpUrlConnection.disconnect();

        // Status check, then validation, then side effects. The time offset and dynamic-content
        // flag are stored only for responses that pass both checks.
        checkResponseStatus(response);
        validateResponse(response);

        saveServerTimeOffset(response);
        updateDynamicContentFlag(response);
        return response;
    }

    private void saveServerTimeOffset(final BaseHttpResponse response) {
        // If the server Date is 5000 ms later than requestTimeMillis, 5000 is saved. A missing or
        // unparsable Date saves 0.
        long timeOffsetMillis = response.getServerTimeOffset(requestTimeMillis);
        ServiceUtils.saveServerTimeOffset(context, timeOffsetMillis);
    }

    private void updateDynamicContentFlag(final BaseHttpResponse response) {
        final String headerValue = response.getHeaderByName("X-Eos-Dynamic-Content-Required");
        // The flag changes only when the header is present. "1" sets it to true and any other
        // value sets it to false.
        if (headerValue != null) {
            boolean isRequired = "1".equalsIgnoreCase(headerValue);
            SessionManager.setIsDynamicContentRequired(context, isRequired);
        }
    }

    /**
     * Gives back the last response.
     *
     * @return base response holding the response body in raw form
     */
    public BaseHttpResponse getResponse() {
        return lastResponse;
    }

    public void cancel() {
        // Does nothing if opening the connection failed in the constructor.
        if (null != connection) {
            connection.disconnect();
        }
    }

    protected final Context getContext() {
        return context;
    }

    /**
     * This method should handle the given response object and convert it to the specific object.
     *
     * @param response raw base HTTP response
     * @return the converted data object
     */
    protected abstract ResponseObject parseResponse(BaseHttpResponse response);

    /**
     * This method should check, if the sub-class has to execute some authentication related
     * operations before the request / response procedure or not.
     *
     * @return true, if the sub-class needs ensure something authentication related
     * , otherwise false
     */
    protected abstract boolean needsAuthentication();

    /**
     * Called only when needsAuthentication() returns true, before beforeExecute() and before
     * anything is sent.
     */
    protected abstract void ensureAuthenticated() throws AuthRequiredException;

    /**
     * This method should check, if the sub-class has to execute some task execution related
     * operations before the request / response procedure or not.
     */
    protected abstract void beforeExecute();

    /**
     * This method should configure the given http url connection in a specific way.
     *
     * @param httpUrlConnection initialized http url connection
     */
    protected abstract void configureConnection(HttpURLConnection httpUrlConnection);

    /**
     * This method should validate the raw response body data object.
     *
     * @param response httpResponse
     * @throws InvalidSignatureException
     */
    protected abstract void validateResponse(BaseHttpResponse response) throws InvalidSignatureException;

    /**
     * This method should check the status code and raw response body data object.
     *
     * @param response all information about the HTTP response
     * @throws HttpResponseStatusException
     */
    protected abstract void checkResponseStatus(BaseHttpResponse response) throws HttpResponseStatusException;
}
