/*
 * Uploads a batch of log messages to the active backend as one signed POST whose body is {"logs":
 * [...]}. The request reports needsAuthentication false and skips the status and signature checks.
 * It hands the original message list back inside a LogResponse together with the HTTP status, so
 * the reply carries the batch it answers.
 */
package de.rendavia.mticket.response;

import android.content.Context;

import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import de.rendavia.mticket.backend.Backend;
import de.rendavia.mticket.backend.BackendManager;
import de.rendavia.mticket.common.GsonUtils;
import de.rendavia.mticket.exception.HttpResponseStatusException;
import de.rendavia.mticket.exception.InvalidSignatureException;
import de.rendavia.mticket.model.log.LogMessage;
import de.rendavia.mticket.model.log.LogResponse;
import de.rendavia.mticket.request.BaseHttpResponse;
import de.rendavia.mticket.request.SignedApiRequest;

import java.lang.reflect.Type;
import java.net.URL;
import java.util.List;

/**
 * Signing still applies: beforeExecute is final in SignedApiRequest, so the body and headers are
 * signed even though the reply is not checked.
 */
public final class LogUploadRequest extends SignedApiRequest<LogResponse> {

    /**
     * Kept so parseResponse can return the same list that was sent.
     */
    private List<LogMessage> logMessages;

    private LogUploadRequest(final Context context,
                             final URL url,
                             final String body,
                             final List<LogMessage> logMessages) {
        super(context, url, body);
        this.logMessages = logMessages;
    }

    public static LogUploadRequest create(final Context context,
                                          final String key,
                                          final List<LogMessage> logMessages) {
        // The TypeToken keeps the LogMessage element type, so toJsonTree serializes each element
        // as a LogMessage.
        final Type logMessageType = new TypeToken<List<LogMessage>>() {
        }.getType();
        final JsonObject jsonBody = new JsonObject();
        jsonBody.add("logs", GsonUtils.getGson().toJsonTree(logMessages, logMessageType));

        final URL url = BackendManager.getActiveBackend().getURL(key,
                Backend.webservice_path_log);

        return new LogUploadRequest(context, url, jsonBody.toString(), logMessages);
    }

    @Override
    protected void checkResponseStatus(final BaseHttpResponse response) throws HttpResponseStatusException {
        // the status is passed on in the LogResponse instead
    }

    @Override
    protected void validateResponse(final BaseHttpResponse response) throws InvalidSignatureException {
        // the response signature is not checked for log uploads
    }

    @Override
    protected LogResponse parseResponse(final BaseHttpResponse response) {
        final LogResponse logResponse = new LogResponse();
        logResponse.setLogMessages(logMessages);
        // With a null response the status stays unset and only the messages are returned.
        if (response != null) {
            logResponse.setStatus(response.getHttpResponseStatus());
        }
        return logResponse;
    }

    @Override
    protected boolean needsAuthentication() {
        return false;
    }
}
