/*
 * Makes a request a POST with output enabled. A subclass sets the body and content type through
 * setRequestBody before execute, which writes the body only for POST with a non-null body. Only
 * status 200 is accepted. validateResponse and beforeExecute are overridable no-ops;
 * needsAuthentication, ensureAuthenticated and parseResponse stay abstract.
 */
package de.rendavia.mticket.request;

import android.content.Context;

import de.rendavia.mticket.exception.HttpResponseStatusException;
import de.rendavia.mticket.exception.InvalidSignatureException;

import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URL;

/**
 * Abstract base class for building simple HTTP POST requests.
 * 
 * @param <ResponseObject> The raw response data object class
 */
public abstract class PostRequest<ResponseObject> extends
  BaseHttpRequest<ResponseObject> {

  public PostRequest(final Context context, final URL url) {
    super(context, url);
  }

  /**
   * super must run first, because setRequestBody writes headers onto the connection created by the
   * base constructor.
   */
  private PostRequest(Context context, URL url, String requestBody,
      String contentType) {
    super(context, url);
    setRequestBody(requestBody, contentType);
  }

  @Override
  protected final void configureConnection(
      HttpURLConnection httpUrlConnection) {
    try {
      httpUrlConnection.setRequestMethod("POST");
      // Output must be enabled, or execute cannot obtain the connection's output stream to write
      // the body.
      httpUrlConnection.setDoOutput(true);
    } catch (ProtocolException e) {
      e.printStackTrace();
    }
  }
  /**
   * Must be called before execute, because request properties cannot be set once the connection is
   * open. Content-Length is the byte count of getBytes(), so "abc" gives "3". A null body throws
   * NullPointerException here.
   */
  protected final void setRequestBody(String requestBody, final String contentType) {
    connection.setRequestProperty("Content-Type", contentType);
    connection.setRequestProperty("Content-Length",
      String.valueOf(requestBody.getBytes().length));
    this.requestBody = requestBody;
  }

  @Override
  protected void checkResponseStatus(BaseHttpResponse response)
  throws HttpResponseStatusException {
    // Anything but exactly 200 throws. For example, a 201 or 204 reply becomes an
    // HttpResponseStatusException carrying the response.
    if (response.getHttpResponseStatus().getStatusCode() != HttpURLConnection.HTTP_OK) {
      throw new HttpResponseStatusException(response);
    }
  }

  @Override
  protected void validateResponse(BaseHttpResponse response)
  throws InvalidSignatureException {
  }

  @Override
  protected void beforeExecute() {
    return;
  }
}
