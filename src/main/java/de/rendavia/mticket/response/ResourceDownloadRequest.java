/*
 * Downloads a resource by GET, streaming the response body straight into a target file instead of
 * building a response object. readResponse writes the file and records its path. Both readResponse
 * and parseResponse return null, and callers read the result through getDownloadedFilePath.
 */
package de.rendavia.mticket.response;

import android.content.Context;

import de.rendavia.mticket.exception.HttpResponseStatusException;
import de.rendavia.mticket.exception.InvalidSignatureException;
import de.rendavia.mticket.model.resource.Resource;
import de.rendavia.mticket.network.ResponseHeaders;
import de.rendavia.mticket.request.BaseHttpResponse;
import de.rendavia.mticket.request.GetRequest;
import de.rendavia.mticket.request.HttpResponseStatus;
import de.rendavia.mticket.services.resources.FileUtils;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public final class ResourceDownloadRequest extends GetRequest {

    private final File targetFile;
    /**
     * Stays null until readResponse has written the file.
     */
    private String downloadedFilePath = null;

    private ResourceDownloadRequest(final Context context, final URL url, final File targetFile) {
        super(context, url);
        this.targetFile = targetFile;
    }

    public static ResourceDownloadRequest create(final Context context,
                                                 final Resource resource, final File targetFile)
            throws MalformedURLException {
        // An unparsable resource URL throws MalformedURLException before any request is created.
        final URL url = new URL(resource.getUrl());
        return new ResourceDownloadRequest(context, url, targetFile);
    }

    /**
     * There is nothing to parse, because readResponse has already consumed the body.
     */
    @Override
    protected Void parseResponse(final BaseHttpResponse response) {
        return null;
    }

    @Override
    protected boolean needsAuthentication() {
        return true;
    }

    public final String getDownloadedFilePath() {
        return downloadedFilePath;
    }

    @Override
    protected BaseHttpResponse readResponse(final HttpURLConnection connection)
            throws InvalidSignatureException, IOException, HttpResponseStatusException {
        final HttpResponseStatus responseStatus = new HttpResponseStatus();
        responseStatus.setStatusCode(connection.getResponseCode());
        responseStatus.setStatusCodeMessage(connection.getResponseMessage());

        final ResponseHeaders headers = new ResponseHeaders(connection.getHeaderFields());

        responseStatus.getStatusCode();
        // For statuses of 400 and above, HttpURLConnection.getInputStream throws an IOException,
        // so no file is written and downloadedFilePath keeps its previous value.
        downloadedFilePath = FileUtils.writeStreamToFile(connection.getInputStream(), targetFile, true);

        // the response body has been written to the target file
        return null;
    }
}
