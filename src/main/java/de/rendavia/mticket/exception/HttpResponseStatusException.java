package de.rendavia.mticket.exception;

import de.rendavia.mticket.request.BaseHttpResponse;
import de.rendavia.mticket.request.HttpResponseStatus;

/**
 * The server answered with a status the request does not accept. The response is kept in memory
 * only; it is not part of the serialized exception.
 */
public class HttpResponseStatusException extends Exception {
    private final transient BaseHttpResponse baseHttpResponse;

    public HttpResponseStatusException(BaseHttpResponse baseHttpResponse) {
        super(String.valueOf(baseHttpResponse.getHttpResponseStatus()));
        this.baseHttpResponse = baseHttpResponse;
    }

    public BaseHttpResponse getBaseHttpResponse() {
        return baseHttpResponse;
    }

    public HttpResponseStatus getHttpResponseStatus() {
        return baseHttpResponse == null ? null : baseHttpResponse.getHttpResponseStatus();
    }
}
