package de.rendavia.mticket.request;

import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import de.rendavia.mticket.common.LogCat;
import de.rendavia.mticket.model.error.ErrorDialogInfo;

import java.io.IOException;
import java.net.HttpURLConnection;

/**
 * Helper class for getting detailed HTTP status information.
 */
public class HttpResponseStatus implements Parcelable {
	/**
	 * Codes 0 to 5 and -1 are local client-side conditions. Codes of 200 and above are real HTTP
	 * status codes.
	 */
	private final static String TAG = HttpResponseStatus.class.getSimpleName();
	
	/**
	 * Unspecific communications error.
	 */
	public final static int UNKNOWN_ERROR = -1;

	/**
	 * Host could not be reached although the device is connected.
	 */
	public final static int NETWORK_UNREACHABLE = 0;

	/**
	 * In most cases HttpHostConnectException.
	 * @deprecated No http response was returned
	 */
	@Deprecated
	public final static int NETWORK_NO_HTTP_RESPONSE = 1;

	/**
	 * Socket connection timeout. In most cases a ConnectException.
	 */
	public final static int NETWORK_CONNECTION_TIMEOUT = 2;

	/**
	 * Timeout duing socket (read) operation.
	 */
	public final static int NETWORK_SOCKET_TIMEOUT = 3;

	/**
	 * Device is not connected to the internet.
	 */
	public final static int NETWORK_NO_INTERNET = 4;
	
	/**
	 * Digital signature cannot be verified.
	 */
	public final static int INVALID_SIGNATURE = 5;

	/** HTTP statuscode: <i>OK</i> */
	public final static int OK = 200;

	/**
	 * HTTP statuscode: <i>Bad Request</i>
	 */
	public final static int BAD_REQUEST = 400;

	/** HTTP statuscode: <i>Unauthorized</i> */
	public final static int UNAUTHORIZED = 401;

	/**
	 * HTTP statuscode: <i>Forbidden</i>
	 */
	public final static int FORBIDDEN = 403;

	/** HTTP statuscode: <i>Not found</i> */
	public final static int NOT_FOUND = 404;

	/**
	 * HTTP statuscode: <i>Outdated OS Version</i>
	 */
	public final static int OUTDATED_OS_VERSION = 410;

	/**
	 * HTTP statuscode: Outdated client version <i>Conflict</i>
	 */
	public final static int OUTDATED_APP_VERSION = 409;

	/** HTTP statuscode: <i>Internal Server Error</i> */
	public final static int INTERNAL_SERVER_ERROR = 500;

	/**
	 * HTTP statuscode: <i>System Maintenance</i>
	 */
	public final static int SYSTEM_MAINTENANCE = 503;

	private int statusCode;
	/**
	 * These defaults can be replaced by null through the setters or when restored from a Parcel.
	 */
	private String statusCodeMessage = "";
	private String serverMessage = "";
	private ErrorDialogInfo errorDialog;
    private Throwable exception;

	/**
	 * The read order must match writeToParcel() exactly: int, two strings, serializable,
	 * parcelable.
	 */
	private HttpResponseStatus(Parcel in) {
		statusCode = in.readInt();
		statusCodeMessage = in.readString();
		serverMessage = in.readString();
		exception = (Throwable) in.readSerializable();
		errorDialog = in.readParcelable(ErrorDialogInfo.class.getClassLoader());
	}

	/**
	 * Initializes HTTP response status by an unspecific error.
	 */
	public HttpResponseStatus() {
		setStatusCode(UNKNOWN_ERROR);
	}

	/**
	 * Can be used to init HTTP response status for example by HTTP status codes
	 * returned by the server.
	 * 
	 * @see HttpResponseStatus#OK for example
	 * @param statusCode
	 * Returned status code.
	 */
	public HttpResponseStatus(int statusCode) {
		setStatusCode(statusCode);
	}

	/**
	 * Can be used to init HTTP response status for example by HTTP status codes
	 * returned by the server.
	 *
	 * @param httpUrlConnection
	 * @throws IOException 
	 */
	public HttpResponseStatus(HttpURLConnection httpUrlConnection)
			throws IOException {
		try {
			setStatusCode(httpUrlConnection.getResponseCode());
		} catch (IOException e) {
			// Below API 19, an IOException whose message mentions an authentication challenge is
			// taken as a 401. Any other IOException, or any IOException on API 19 and above,
			// propagates.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT
					&& e.getMessage() != null
					&& e.getMessage().contains("authentication challenge")) {
				LogCat.w(TAG,
						"getResponseStatus(): Response header \"WWW-Authenticate\" is missing");
				setStatusCode(UNAUTHORIZED);
			} else {
				throw e;
			}
		}

		// This still runs after the 401 fallback and can itself throw IOException.
		setStatusCodeMessage(httpUrlConnection.getResponseMessage());
	}

	/**
	 * Gets the current stored HTTP status code.
	 * 
	 * @return API specific HTTP status code (<0 or default HTTP status code)
	 */
	public int getStatusCode() {
		return statusCode;
	}

	public void setStatusCode(int statusCode) {
		this.statusCode = statusCode;
	}

	/**
	 * Gets the origin HTTP status code message if any is given.
	 * 
	 * @return null or zero length on failure
	 */
	public String getStatusCodeMessage() {
		return statusCodeMessage;
	}

	public void setStatusCodeMessage(String statusCodeMessage) {
		this.statusCodeMessage = statusCodeMessage;
	}

	/**
	 * Checks if an optional HTTP server message is attached.
	 * 
	 * @return false on some problem
	 */
	public boolean hasServerMessage() {
		// isGraphic() is false for empty or whitespace-only text, so "   " counts as no message.
		return serverMessage != null && TextUtils.isGraphic(serverMessage);
	}

	/**
	 * Gets the HTTP server message. May be null!
	 * 
	 * @return null or zero length on failure
	 * @see HttpResponseStatus#hasServerMessage()
	 */
	public String getServerMessage() {
		return serverMessage;
	}

	public void setServerMessage(String msg) {
		serverMessage = msg;
	}

	/**
	 * Checks if an Exception is attached to this HTTP Response.
	 * @return false on none exception
	 */
	public boolean hasException() {
		return exception != null;
	}

	public void setException(Throwable exception) {
		this.exception = exception;
	}

	public Throwable getException() {
		return exception;
	}

	public boolean hasExceptionMessage() {
		// Like hasServerMessage(), a whitespace-only exception message counts as absent.
		return hasException() && exception.getMessage() != null
				&& TextUtils.isGraphic(exception.getMessage());
	}

	public String getExceptionMessage() {
		// There is no null check here, so call hasException() first.
		return exception.getMessage();
	}

	/**
	 * Adds error information to provide a detailed dialog.
	 * 
	 * @param errorDialogInfo
	 */
	public void setErrorDialog(ErrorDialogInfo errorDialogInfo) {
		errorDialog = errorDialogInfo;
	}

	/**
	 * Gets related error dialog if set.
	 * 
	 * @return null on failure
	 */
	public ErrorDialogInfo getErrorDialog() {
		return errorDialog;
	}

    @Override
    public String toString() {
        String statusInfo = HttpResponseStatus.class.getSimpleName() + "{status_code = " + statusCode;
        statusInfo += ", status_code_msg = " + statusCodeMessage;
        // A blank server message and a missing exception are left out of the string.
        if (hasServerMessage()) {
            statusInfo += ", server_message = " + serverMessage;
        }
        if (hasException()) {
            statusInfo += ", exception = " + exception.getClass().getSimpleName() + ": " + exception.getMessage();
        }
        statusInfo += "}";
        return statusInfo;
    }
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(statusCode);
		dest.writeString(statusCodeMessage);
		dest.writeString(serverMessage);
		dest.writeSerializable(exception);
		// The exception must be serializable as a whole, causes included, for the write to work.
		dest.writeParcelable(errorDialog, flags);
	}

	public static final Parcelable.Creator<HttpResponseStatus> CREATOR = new Parcelable.Creator<HttpResponseStatus>() {
		public HttpResponseStatus createFromParcel(Parcel in) {
			return new HttpResponseStatus(in);
		}

		public HttpResponseStatus[] newArray(int size) {
			return new HttpResponseStatus[size];
		}
	};
}
