/*
 * Makes a request a plain GET with no authentication step, no pre-execute work and no response
 * validation, all fixed as final. Subclasses supply only needsAuthentication and parseResponse.
 * Status 200 and 401 both reach parseResponse; every other code throws.
 */
package de.rendavia.mticket.request;

import android.content.Context;

import de.rendavia.mticket.exception.HttpResponseStatusException;
import de.rendavia.mticket.exception.InvalidSignatureException;

import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URL;

/**
 * Abstract base class for building simple HTTP GET requests.
 *
 * @param <ResponseObject>
 * The raw response data object class
 */
public abstract class GetRequest<ResponseObject> extends BaseHttpRequest<ResponseObject> {
	public GetRequest(Context context, URL url) {
		super(context, url);
	}

	@Override
	protected final void ensureAuthenticated() {
		return;
	}

	@Override
	protected final void beforeExecute() {
		return;
	}

	/**
	 * Runs inside the base constructor, before any subclass fields are set. On a ProtocolException
	 * the connection keeps its default method, which for HttpURLConnection is GET.
	 */
	@Override
	protected final void configureConnection(
			HttpURLConnection httpUrlConnection) {
		try {
			httpUrlConnection.setRequestMethod("GET");
		} catch (ProtocolException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected final void validateResponse(BaseHttpResponse response)
            throws InvalidSignatureException {
	}

	@Override
	protected final void checkResponseStatus(BaseHttpResponse response)
            throws HttpResponseStatusException {
		// A 401 passes without an exception, so parseResponse must handle an unauthorized body.
		// Any other code, including other 2xx codes such as 204, throws with the full response
		// attached.
		switch (response.getHttpResponseStatus().getStatusCode()) {
		case java.net.HttpURLConnection.HTTP_OK:
			break;
		case java.net.HttpURLConnection.HTTP_UNAUTHORIZED:
			break;
		default:
			throw new HttpResponseStatusException(response);
		}
	}
}
