/*
 * Holds a parsed result of type T together with the raw BaseHttpResponse it came from, both fixed
 * at construction and exposed through getters.
 */
package de.rendavia.ticketkauf.service;

import de.rendavia.mticket.request.BaseHttpResponse;

public class HttpTaskResult<T> {

    private final BaseHttpResponse mRawResponse;
    private final T mResultObj;

    public HttpTaskResult(T resultObj, BaseHttpResponse rawResponse) {
        mResultObj = resultObj;
        mRawResponse = rawResponse;
    }

    public BaseHttpResponse getResponse() {
        return mRawResponse;
    }

    public T getResponseObject() {
        return mResultObj;
    }
}
