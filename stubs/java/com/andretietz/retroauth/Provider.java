// Stand-in for retroauth (com.andretietz.retroauth): no version of it is served.
package com.andretietz.retroauth;

import okhttp3.Request;
import okhttp3.Response;

public interface Provider<OWNER, TYPE, TOKEN> {
    Request authenticateRequest(Request request, TOKEN token);

    /** count is the number of times the request has been sent. */
    boolean retryRequired(int count, Response response, TokenStorage<OWNER, TYPE, TOKEN> storage,
                          OWNER owner, TYPE type, TOKEN token);
}
