/*
 * Captures one HTTP exchange as status, headers and raw body string, either read from a connection
 * or mapped from a thrown exception to one of the negative or small network pseudo codes in
 * HttpResponseStatus. Status is always set before the body is applied, because applyBody reads the
 * status code. For any code other than 200 it takes a top-level JSON "message" string as the
 * server message. It also derives the client-server clock offset from the Date header. It is
 * Parcelable, so a response can be written to and rebuilt from a Parcel.
 */
package de.rendavia.mticket.request;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import de.rendavia.mticket.common.DeviceUtils;
import de.rendavia.mticket.common.LogCat;
import de.rendavia.mticket.exception.HttpResponseStatusException;
import de.rendavia.mticket.exception.InvalidSignatureException;
import de.rendavia.mticket.network.HttpUtils;
import de.rendavia.mticket.network.ResponseHeaders;

import java.io.IOException;
import java.io.InputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import javax.net.ssl.SSLException;

/**
 * A class for getting a parsed HTTP response with status and header information
 * and the raw body as String.
 */
public class BaseHttpResponse implements Parcelable {
    private final static String TAG = BaseHttpResponse.class.getSimpleName();

    /**
     * Pattern for the HTTP Date header: day name, day of month, abbreviated month, four-digit
     * year, 24-hour time and zone. It is parsed with Locale.ENGLISH so day and month names match
     * on any device locale.
     */
    private static final String DATE_FORMAT = "EEE, d MMM yyyy HH:mm:ss z";

    private String body;
    private HttpResponseStatus status;
    private ResponseHeaders headers;

    /**
     * Reads fields in the exact order writeToParcel writes them (status, header bundle, body), so
     * the two methods must change together.
     */
    private BaseHttpResponse(Parcel in) {
        status = in.readParcelable(HttpResponseStatus.class.getClassLoader());
        headers = new ResponseHeaders(in.readBundle());
        body = in.readString();
    }

    /**
     * Status and headers are read first, because the status code picks which stream to read and
     * applyBody needs the status.
     */
    public BaseHttpResponse(HttpURLConnection httpUrlConnection) throws
            IOException {
        updateStatus(httpUrlConnection);
        updateHeaders(httpUrlConnection);

        String resultMessage = null;
        try {
            final InputStream in;

            // HttpURLConnection throws from getInputStream for codes of 400 and up, so those
            // bodies are read from the error stream instead.
            if (status.getStatusCode() < 400) {
                in = httpUrlConnection.getInputStream();
            } else {
                in = httpUrlConnection.getErrorStream();
            }

            resultMessage = HttpUtils.convertInputStreamToString(in);
        } catch (IOException e) {
            // A read failure on a success response is passed on to the caller. For an error
            // response it leaves the body null, but the response is still built with its status
            // and headers.
            LogCat.stackTrace(TAG, e.getClass().getSimpleName() + " while reading input stream. "
                    + e.getMessage(), e);
            if (status.getStatusCode() < 400) {
                throw e;
            }
        }

        // For an error response whose read failed, resultMessage is still null here, so the body
        // stays null.
        applyBody(resultMessage);
    }

    /**
     * The status must not be null, because applyBody reads its code straight away.
     */
    public BaseHttpResponse(HttpResponseStatus responseStatus, ResponseHeaders httpResponseHeaders, String body) {
        status = responseStatus;
        headers = httpResponseHeaders;
        applyBody(body);
    }

    /**
     * Used when no HTTP response object exists. An HttpResponseStatusException copies its carried
     * response and returns early without attaching the exception. Every other branch builds a
     * pseudo status, leaves headers and body null, and attaches the exception.
     */
    public BaseHttpResponse(Context context, Throwable e) {
        if (e instanceof HttpResponseStatusException) {
            HttpResponseStatusException httpResponseStatusException = (HttpResponseStatusException) e;
            status = httpResponseStatusException.getBaseHttpResponse().getHttpResponseStatus();
            headers = httpResponseStatusException.getBaseHttpResponse().getHttpHeaderList();
            body = httpResponseStatusException.getBaseHttpResponse().getBody();
            return;
        } else if (e instanceof ConnectException) {
            status = new HttpResponseStatus(HttpResponseStatus.NETWORK_CONNECTION_TIMEOUT);
        } else if (e instanceof SocketTimeoutException) {
            status = new HttpResponseStatus(HttpResponseStatus.NETWORK_SOCKET_TIMEOUT);
        } else if (e instanceof SSLException) {
            // SSL failures are reported with the same code as a socket timeout.
            status = new HttpResponseStatus(HttpResponseStatus.NETWORK_SOCKET_TIMEOUT);
        } else if (e instanceof InvalidSignatureException) {
            status = new HttpResponseStatus(HttpResponseStatus.INVALID_SIGNATURE);
        } else if (e instanceof UnknownHostException) {
            // An unresolvable host while the device reports connectivity means the host is
            // unreachable. Without connectivity it is reported as no internet.
            if (DeviceUtils.isConnectedToInternet(context)) {
                status = new HttpResponseStatus(HttpResponseStatus.NETWORK_UNREACHABLE);
            } else {
                status = new HttpResponseStatus(HttpResponseStatus.NETWORK_NO_INTERNET);
            }
        } else {
            status = new HttpResponseStatus(HttpResponseStatus.UNKNOWN_ERROR);
        }
        // Attaching the exception lets callers read it back through hasException and
        // getExceptionMessage.
        status.setException(e);
    }

    private void updateStatus(HttpURLConnection httpUrlConnection) throws IOException {
        status = new HttpResponseStatus(httpUrlConnection);
    }

    private void updateHeaders(HttpURLConnection httpUrlConnection) {
        headers = new ResponseHeaders(httpUrlConnection.getHeaderFields());
    }

    /**
     * Any code other than exactly 200, including 201 or 204, triggers message parsing. For
     * example, a 404 with a JSON body {"message":"x"} gets server message "x" and a warning log. A
     * null result overwrites the status's default empty message.
     */
    private void applyBody(String body) {
        this.body = body;

        if (status.getStatusCode() != HttpURLConnection.HTTP_OK) {
            status.setServerMessage(parseServerMessage());

            if (status.hasServerMessage()) {
                LogCat.w(TAG, "Server responds with: " + status.getServerMessage());
            }
        }
    }

    /**
     * Gets the server time offset by reading the 'Date' HTTP Header.
     * This value will be saved locally and used to check the token time validity
     *
     * @param requestTimeMillis holds the time at which the request was made
     * @return server offset time in milliseconds
     */
    public long getServerTimeOffset(long requestTimeMillis) {
        // A missing Date header gives an offset of 0, so server and device clocks are treated as
        // in sync.
        String dateHeader = getHeaderByName("Date");
        long timeOffsetMillis = 0;

        if (dateHeader == null) {
            return timeOffsetMillis;
        }

        try {
            // A new formatter is made on each call, so no SimpleDateFormat instance, which is not
            // thread-safe, is shared.
            DateFormat serverDateFormatter = new SimpleDateFormat(DATE_FORMAT,
                    Locale.ENGLISH);

            Date serverDate = serverDateFormatter.parse(dateHeader);
            // Positive when the server clock is ahead: a server date 1500 ms after
            // requestTimeMillis gives +1500. Network delay between the request and the server
            // stamping the header is included in the result.
            timeOffsetMillis = serverDate.getTime() - requestTimeMillis;
        } catch (IllegalArgumentException e) {
            LogCat.stackTrace(TAG, e.getClass().getSimpleName() + " in getServerTimeOffset: "
                    + e.getMessage(), e);
        } catch (ParseException e) {
            LogCat.stackTrace(TAG, e.getClass().getSimpleName() + " in getServerTimeOffset: "
                    + e.getMessage(), e);
        }

        // A header that cannot be parsed is logged, and the offset stays 0.
        return timeOffsetMillis;
    }

    /**
     * Gives back the raw response body as String.
     *
     * @return response body
     */
    public String getBody() {
        return body;
    }

    /**
     * Can be used to check if the body is empty.
     *
     * @return false if not empty
     */
    public boolean isBodyEmpty() {
        // Only exact matches count as empty: "", "{}" and "[]". A body such as "{ }" is reported
        // as not empty. A null body counts as empty.
        if (null != body) {
            return body.length() == 0
                    || body.equals("{}")
                    || body.equals("[]");
        }

        return true;
    }

    /**
     * Gives back the parsed status code of the HTTP response.
     *
     * @return HTTP status code
     */
    public HttpResponseStatus getHttpResponseStatus() {
        return status;
    }

    /**
     * Gets a specific HTTP response header.
     *
     * @param headerField header name
     * @return header value, or null if the header is not present
     */
    public String getHeaderByName(String headerField) {
        // Headers are null for responses built from a non-HTTP exception, so this returns null
        // there.
        if (null != headers && headers.hasHeader(headerField)) {
            return headers.getHeader(headerField);
        }

        return null;
    }

    public ResponseHeaders getHttpHeaderList() {
        return headers;
    }

    /**
     * Returns null unless the body is non-empty, the Content-Type starts with "application/json"
     * (so "application/json; charset=utf-8" also qualifies) and the top level is an object with a
     * string "message". Numeric or nested messages also give null.
     */
    private String parseServerMessage() {
        String contentType = getHeaderByName("Content-Type");

        String message = null;

        if (body != null && body.length() > 0 && contentType != null
                && contentType.startsWith("application/json")) {
            try {
                JsonElement responseElement = new JsonParser().parse(body);

                if (responseElement.isJsonObject()) {
                    JsonObject jsonObject = responseElement.getAsJsonObject();
                    JsonPrimitive primitive;

                    if (jsonObject.has("message")) {
                        JsonElement messageElement = jsonObject.get("message");

                        if (messageElement.isJsonPrimitive()) {
                            primitive = (JsonPrimitive) messageElement;

                            if (primitive.isString()) {
                                message = primitive.getAsString();
                            }
                        }
                    }
                }
            } catch (Exception e) {
                LogCat.stackTrace(TAG, "getErrorMessageFromServer() parsing of json body failed", e);
            }
        }

        return message;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(status, 0);
        // Null headers are written as an empty Bundle, so after a round trip headers is a
        // non-null, empty ResponseHeaders.
        dest.writeBundle(headers != null ? headers.getBundle() : new Bundle());
        dest.writeString(body);
    }

    @SuppressWarnings("unused")
    public static final Parcelable.Creator<BaseHttpResponse> CREATOR
            = new Parcelable.Creator<BaseHttpResponse>() {
        // Delegates to the private Parcel constructor.
        public BaseHttpResponse createFromParcel(Parcel in) {
            return new BaseHttpResponse(in);
        }

        public BaseHttpResponse[] newArray(int size) {
            return new BaseHttpResponse[size];
        }
    };
}
