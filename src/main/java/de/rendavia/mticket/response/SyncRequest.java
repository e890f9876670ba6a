/*
 * Sends a SyncRequestBody, serialized by Gson, as a signed POST to the active backend's sync path
 * and parses the reply into a SyncResponse. Authentication follows the session as in
 * SignedApiRequest. The exception is a body that holds anonymous tickets: when no credentials are
 * available, it goes out with the anonymous header instead.
 */
package de.rendavia.mticket.response;

import android.content.Context;

import de.rendavia.mticket.backend.Backend;
import de.rendavia.mticket.backend.BackendManager;
import de.rendavia.mticket.common.GsonUtils;
import de.rendavia.mticket.exception.AuthRequiredException;
import de.rendavia.mticket.model.ticketlist.SyncRequestBody;
import de.rendavia.mticket.model.ticketlist.SyncResponse;
import de.rendavia.mticket.request.BaseHttpResponse;
import de.rendavia.mticket.request.SignedApiRequest;

import java.net.URL;

public final class SyncRequest extends SignedApiRequest<SyncResponse> {

    /**
     * Kept after serialization so ensureAuthenticated can ask whether it holds anonymous tickets.
     */
    private SyncRequestBody syncRequestBody;

    private SyncRequest(final Context context,
                        final URL url,
                        final String body,
                        final SyncRequestBody syncRequestBody) {
        super(context, url, body);
        this.syncRequestBody = syncRequestBody;
    }

    public static SyncRequest create(final Context context,
                                     final String key,
                                     final SyncRequestBody syncRequestBody) {
        final String jsonBody = GsonUtils.getGson().toJson(syncRequestBody);
        final URL url = BackendManager.getActiveBackend().getURL(key,
                Backend.webservice_path_sync);
        return new SyncRequest(context, url, jsonBody, syncRequestBody);
    }

    @Override
    protected SyncResponse parseResponse(final BaseHttpResponse response) {
        // Gson returns null for an empty or null body, so callers may receive null.
        return GsonUtils.getGson().fromJson(response.getBody(), SyncResponse.class);
    }

    @Override
    protected void ensureAuthenticated() throws AuthRequiredException {
        // The anonymous header added on the fallback path is one of the fields
        // calculateRequestSignature signs. The rethrown exception carries the original message but
        // not its cause.
        try {
            super.ensureAuthenticated();
        } catch (AuthRequiredException e) {
            // anonymous tickets can still be synced without credentials
            if (!syncRequestBody.hasAnonymousTickets()) {
                throw new AuthRequiredException(e.getMessage());
            }
            connection.addRequestProperty("X-TICKeos-Anonymous", "1");
        }
    }

    @Override
    protected boolean needsAuthentication() {
        return true;
    }

}
