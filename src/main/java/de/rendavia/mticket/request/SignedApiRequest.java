/*
 * Adds JSON bodies, session-based authentication and HMAC signing to POST requests for the active
 * backend's API. The constructor normalises and escapes the body and sets its content headers.
 * ensureAuthenticated picks an authorization header from the session's auth type. beforeExecute
 * stamps the date header and then signs the body plus a fixed list of headers with the backend API
 * key. On the way back, validateResponse recomputes a signature over the reply, and
 * checkResponseStatus rejects any status but 200, logging session-based logins out on a 401.
 */
package de.rendavia.mticket.request;

import android.content.Context;

import de.rendavia.android.libesp.MobileShopAuthType;
import de.rendavia.android.libesp.exception.NoPasswordException;
import de.rendavia.android.libesp.exception.NoUsernameException;
import com.google.gson.JsonParseException;
import de.rendavia.mticket.backend.BackendManager;
import de.rendavia.mticket.common.GsonUtils;
import de.rendavia.mticket.common.HashAlgorithms;
import de.rendavia.mticket.common.SessionManager;
import de.rendavia.mticket.exception.AuthRequiredException;
import de.rendavia.mticket.exception.HttpResponseStatusException;
import de.rendavia.mticket.exception.InvalidSignatureException;
import de.rendavia.mticket.model.error.ErrorDialogInfo;
import de.rendavia.mticket.network.HttpUtils;

import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public abstract class SignedApiRequest<T> extends PostRequest<T> {
    protected static final String TAG2 = "c";
    protected final static String HEADER_API_SIGNATURE = "X-Api-Signature";
    protected final static String HEADER_EOS_DATE = "X-Eos-Date";
    /**
     * SimpleDateFormat is not thread-safe and this one instance is shared by all requests, so
     * beforeExecute formats under a lock on it; the GMT zone is set once in the static block
     * below.
     */
    protected final static SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
    protected final static String CONTENT_TYPE_JSON = "application/json; charset=utf-8";

    static {
        DATE_FORMAT.setTimeZone(TimeZone.getTimeZone("GMT"));
    }

    /**
     * Explicit credentials for this request. When either is null, USER_PASSWORD falls back to the
     * session's stored login, and a 401 may log the session out.
     */
    private String username = null;
    private String password = null;
    private boolean logoutOnAuthFailure = true;

    private SignedApiRequest(final Context context, final URL url) {
        super(context, url);
        setBody("{}");
    }

    public SignedApiRequest(final Context context, final URL url, String body) {
        super(context, url);
        setBody(body);
    }

    @Override
    protected void ensureAuthenticated() throws AuthRequiredException {
        // Whatever header is chosen here is covered by the request signature if it is set before
        // beforeExecute runs, since calculateRequestSignature reads Authorization and the
        // anonymous header from the connection.
        final MobileShopAuthType authType = SessionManager.getAuthType(getContext());
        switch (authType) {
            case ANONYMOUS:
                applyAnonymousHeader();
                break;

            case TCONNECT:
                final String accessToken = SessionManager.getTConnectAccessToken(getContext());
                connection.addRequestProperty("Authorization", "Bearer " + accessToken);
                break;

            case USER_PASSWORD:
                // Use credentials set on this request if present, otherwise load them from the session
                if (this.username == null || this.password == null) {
                    // A missing stored username or password arrives as NoUsernameException or
                    // NoPasswordException, and both become an AuthRequiredException naming the
                    // service path.
                    try {
                        final String storedUsername = SessionManager.getUsername(getContext());
                        final String storedPassword = SessionManager.getPassword(getContext());

                        setBasicAuth(storedUsername + ":" + storedPassword);
                    } catch (NoUsernameException e) {
                        throw new AuthRequiredException("Authentication required for Service: " + url.getPath());
                    } catch (NoPasswordException e) {
                        throw new AuthRequiredException("Authentication required for Service: " + url.getPath());
                    }
                } else {
                    applyBasicAuth(this.username, this.password);
                }
                break;

            default:
                // Any other auth type needs credentials set on this request; without both it fails
                // before any header is added.
                if (this.username == null || this.password == null) {
                    throw new AuthRequiredException("Authentication required for Service: " + url.getPath());
                }
                applyBasicAuth(this.username, this.password);
        }
    }

    private void applyBasicAuth(String username, String password) throws AuthRequiredException {
        if (username == null || password == null) {
            throw new AuthRequiredException("Username or password not specified");
        }
        setBasicAuth(username + ":" + password);
    }

    private void applyAnonymousHeader() {
        connection.addRequestProperty("X-TICKeos-Anonymous", "1");
    }

    private void setCredentials(String username, String password) {
        this.username = username;
        this.password = password;
    }

    @SuppressWarnings("unused")
    private void setLogoutOnAuthFailure(boolean logoutOnAuthFailure) {
        this.logoutOnAuthFailure = logoutOnAuthFailure;
    }

    /**
     * Signs in two steps: an HMAC-SHA512 of the body keyed with the backend API key, then an
     * HMAC-SHA512 over a pipe-joined string of that digest, host, port, path and six request
     * headers. Absent headers become empty, so the field count stays fixed; for example, an
     * anonymous request has an empty Authorization field just before its anonymous value.
     */
    private static String calculateRequestSignature(final HttpURLConnection conn, final String requestBody) {
        final String apiKey = BackendManager.getActiveBackend().getAPIKey();
        final String bodySignature = HashAlgorithms.getHmacSha512(requestBody, apiKey);

        final URL url = conn.getURL();
        // An implicit port is replaced by the scheme default, so an https URL without a port is
        // signed with 443 rather than -1.
        final int port = url.getPort() != -1 ? url.getPort() : url.getDefaultPort();
        final String headerString = bodySignature + "|" + conn.getURL().getHost() + "|" + port + "|" + conn.getURL().getPath() + "|" +
                nullToEmpty(conn.getRequestProperty(HEADER_EOS_DATE)) + "|" + nullToEmpty(conn.getRequestProperty("Content-Type")) + "|" +
                nullToEmpty(conn.getRequestProperty("Authorization")) + "|" + nullToEmpty(conn.getRequestProperty("X-TICKeos-Anonymous"))
                + "|" + nullToEmpty(conn.getRequestProperty("X-EOS-SSO")) + "|" +
                nullToEmpty(conn.getRequestProperty("User-Agent"));

        return HashAlgorithms.getHmacSha512(headerString, BackendManager.getActiveBackend().getAPIKey());
    }

    /**
     * Mirrors the request scheme for the reply: an HMAC of the body, then an HMAC of
     * digest|date|content type with the same key.
     */
    private static String calculateResponseSignature(final BaseHttpResponse response) {
        final String apiKey = BackendManager.getActiveBackend().getAPIKey();
        final String bodySignature = HashAlgorithms.getHmacSha512(response.getBody(), apiKey);

        final String headerString = bodySignature + "|" + nullToEmpty(response.getHeaderByName(HEADER_EOS_DATE)) + "|" +
                nullToEmpty(response.getHeaderByName("Content-Type"));

        return HashAlgorithms.getHmacSha512(headerString, BackendManager.getActiveBackend().getAPIKey());
    }

    @Override
    protected void validateResponse(BaseHttpResponse response) throws InvalidSignatureException {
        String calculatedSignature = calculateResponseSignature(response);
        String serverSignature = response.getHeaderByName(HEADER_API_SIGNATURE);

        // Hex letter case is ignored. A missing signature header gives null, which never matches,
        // so the reply is rejected.
        if (!calculatedSignature.equalsIgnoreCase(serverSignature)) {
            throw new InvalidSignatureException("API-Signature " + serverSignature + " of Server response is invalid");
        }
    }

    @Override
    protected void checkResponseStatus(BaseHttpResponse response) throws HttpResponseStatusException {
        HttpResponseStatus status = response.getHttpResponseStatus();
        int statusCode = status.getStatusCode();

        // username == null means the request relied on the session, so a 401 points at the stored
        // login or token. Requests with explicit credentials leave the session alone.
        if (statusCode == HttpURLConnection.HTTP_UNAUTHORIZED && username == null && logoutOnAuthFailure) {
            MobileShopAuthType authType = SessionManager.getAuthType(getContext());
            if ((authType == MobileShopAuthType.USER_PASSWORD || authType == MobileShopAuthType.TCONNECT) && SessionManager.isAuthenticated(getContext())) {
                SessionManager.logout(getContext());
            }
        }

        // Every status but 200 fails, including other 2xx codes such as 204. A non-empty body is
        // first parsed as an error dialog and attached to the status; unparsable JSON is dropped,
        // and the exception is still thrown.
        if (statusCode != HttpURLConnection.HTTP_OK) {
            String strResponse = response.getBody();
            if (strResponse != null && strResponse.length() > 0) {
                try {
                    ErrorDialogInfo errorDialog = GsonUtils.getGson().fromJson(strResponse, ErrorDialogInfo.class);
                    status.setErrorDialog(errorDialog);
                } catch (JsonParseException e) {
                    // error dialog could not be parsed, ignore it
                }
            }
            throw new HttpResponseStatusException(response);
        }
    }

    /**
     * Called from the public constructor, so it needs connection to exist once the superclass
     * constructor returns. A null or empty body is sent as {}.
     */
    private void setBody(String body) {
        // Escape non-ASCII chars in body
        if (body == null || body.length() == 0) {
            body = "{}";
        }
        body = HttpUtils.escapeNonASCIIChars(body);
        setRequestBody(body, CONTENT_TYPE_JSON);
        connection.setRequestProperty("Content-Type", CONTENT_TYPE_JSON);
        // The length is taken from the escaped string, which is the same text stored in
        // requestBody and signed.
        connection.setRequestProperty("Content-Length", String.valueOf(body.getBytes().length));

        requestBody = body;
    }

    @Override
    final protected void beforeExecute() {
        Date now = new Date();
        String formattedDate;
        synchronized (DATE_FORMAT) {
            formattedDate = DATE_FORMAT.format(now);
        }
        connection.setRequestProperty(HEADER_EOS_DATE, formattedDate);

        String signature = calculateRequestSignature(connection, requestBody);
        connection.setRequestProperty(HEADER_API_SIGNATURE, signature);
    }

    private static String nullToEmpty(String in) {
        return (in == null) ? "" : in;
    }
}
