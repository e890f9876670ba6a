/*
 * Syncs the tickets of one host against the server on a worker thread and signals completion
 * through a shared CountDownLatch. run() posts the given ticket identifications in a SyncRequest;
 * when a response arrives, handleSyncResponse first brings the local template colors file in line
 * with the response, then deletes local tickets the server no longer lists, and finally requests
 * metadata for server tickets missing locally. Exceptions are logged and put into a result bundle,
 * and the latch is counted down in every case.
 */
package de.rendavia.mticket.services.sync.tickets;

import android.os.Bundle;

import de.rendavia.mticket.backend.BackendManager;
import de.rendavia.mticket.common.LogCat;
import de.rendavia.mticket.database.DatabaseProvider;
import de.rendavia.mticket.exception.AuthRequiredException;
import de.rendavia.mticket.exception.HttpResponseStatusException;
import de.rendavia.mticket.exception.InvalidSignatureException;
import de.rendavia.mticket.model.resource.Resource;
import de.rendavia.mticket.model.ticket.TicketIdentification;
import de.rendavia.mticket.model.ticket.TicketMeta;
import de.rendavia.mticket.model.ticketlist.SyncRequestBody;
import de.rendavia.mticket.model.ticketlist.SyncResponse;
import de.rendavia.mticket.model.ticketlist.TicketRequestBody;
import de.rendavia.mticket.peer.ticket.TicketMetaPeer;
import de.rendavia.mticket.peer.ticket.TicketPeer;
import de.rendavia.mticket.response.ResourceDownloadRequest;
import de.rendavia.mticket.response.SyncRequest;
import de.rendavia.mticket.response.TicketListRequest;
import de.rendavia.mticket.services.BaseHttpService;
import de.rendavia.mticket.services.resources.FileUtils;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

public class TicketSyncRunnable implements Runnable {

    private static final String TAG = TicketSyncRunnable.class.getSimpleName();

    /**
     * Total number of download attempts for the colors file, not retries after a first attempt.
     */
    private static final int RETRY_COUNT = 3;

    private BaseHttpService mService;
    private CountDownLatch mLatch;

    private String mHost;
    /**
     * Sent in the sync request and used again in downloadMetadata to pick the full identifications
     * for missing ids.
     */
    private List<TicketIdentification> mTicketIdentification;

    public TicketSyncRunnable(BaseHttpService service, CountDownLatch latch, String host,
                              List<TicketIdentification> ticketIdentification) {
        mService = service;
        mLatch = latch;
        mHost = host;
        mTicketIdentification = ticketIdentification;
    }

    @Override
    public void run() {
        Bundle bundle = mService.getServiceResultBundle();

        try {
            LogCat.v(TAG, "Syncing TicketTemplate for TicketIdentifier " + mTicketIdentification);
            SyncRequestBody body = new SyncRequestBody(mTicketIdentification);
            SyncRequest request = SyncRequest.create(mService, mHost, body);
            SyncResponse response = request.execute();
            // A null response leaves local tickets and the colors file unchanged.
            if (response != null) {
                handleSyncResponse(response);
            }
        } catch (Exception e) {
            LogCat.e(TAG, "Downloading TicketTemplate FAILED for TicketReference " + mTicketIdentification + ". ExceptionMsg: " + e.getMessage());
            LogCat.stackTrace(TAG, "Exception in TicketTemplateTask.run()", e);
            bundle.putSerializable("exception", e);
        } finally {
            // Counted down in finally so the waiting caller is released even when the sync fails.
            mLatch.countDown();
        }
    }

    /**
     * Order: colors file first, then deletion, then metadata. The local tickets are read once,
     * filtered by host and active backend key, and the same list feeds both later steps.
     */
    private void handleSyncResponse(SyncResponse response) throws HttpResponseStatusException, UnsupportedEncodingException, InvalidSignatureException, IOException, AuthRequiredException {
        LogCat.v(TAG, "handleSyncResponse: response=" + response);

        Resource colorResource = response.getTicketTemplateColorsResource();
        verifyTicketTemplateColorsResource(colorResource);

        List<String> serverTicketIds = response.getTickets();
        TicketMetaPeer ticketMetaPeer = new TicketMetaPeer(mService, DatabaseProvider.getInstance(mService));
        List<TicketMeta> localTickets = ticketMetaPeer.getAllTickets(mHost, BackendManager.getActiveBackend().getKey());
        deleteTickets(serverTicketIds, localTickets);

        downloadMetadata(serverTicketIds, localTickets);
    }

    private void verifyTicketTemplateColorsResource(Resource colorResource) {

        File colorFile = TicketSyncService.getTicketTemplateColorFile(mService, mHost);
        // No colors resource in the response means any local file is stale, so it is removed.
        if (colorResource == null) {
            if (colorFile.exists()) {
                colorFile.delete();
            }
            return;
        }
        if (!colorFile.exists()) {
            try {
                // A missing file is downloaded without a hash check first; download errors are
                // only logged so the ticket sync goes on.
                downloadFile(colorResource, colorFile, RETRY_COUNT);
            } catch (Exception e) {
                LogCat.stackTrace(TAG, e);
            }
            return;
        }
        String sha1 = FileUtils.getSha1(colorFile);
        // A null SHA-1 means the file could not be read, which is treated like a mismatch and
        // triggers a new download; the comparison ignores case.
        if (sha1 == null || !sha1.equalsIgnoreCase(colorResource.getHash())) {
            try {
                downloadFile(colorResource, colorFile, RETRY_COUNT);
            } catch (Exception e) {
                LogCat.stackTrace(TAG, e);
            }
        }
    }

    private boolean downloadFile(Resource resource, File file, int retryCount) throws Exception {
        boolean success;
        // Up to retryCount attempts. If the SHA-1 from getDownloadedFilePath() does not match the resource
        // hash, the file is deleted and the request repeated. After the last miss false is
        // returned and no file remains. An exception from execute() ends the retries at once.
        while (retryCount-- > 0) {
            ResourceDownloadRequest request = ResourceDownloadRequest.create(mService, resource, file);
            request.execute();
            success = resource.getHash().equalsIgnoreCase(request.getDownloadedFilePath());
            if (success) {
                return true;
            } else {
                // Removing the mismatched file keeps it from being treated as valid; the next sync
                // then finds no file and downloads it again.
                file.delete();
            }
        }
        return false;
    }

    /**
     * Example: local tickets A, B, C and server ids A, C give B to delete. Returns the count
     * reported by TicketPeer, or 0 when nothing needs deleting.
     */
    private int deleteTickets(List<String> serverTicketIds, List<TicketMeta> localTickets) {
        LogCat.v(TAG, "deleteTickets");

        List<String> ticketIdsToDelete = new ArrayList<>();

        for (TicketMeta ticketMeta : localTickets) {
            if (!serverTicketIds.contains(ticketMeta.getTicketId())) {
                ticketIdsToDelete.add(ticketMeta.getTicketId());
            }
        }

        if (ticketIdsToDelete.size() > 0) {
            TicketPeer ticketPeer = new TicketPeer(mService, DatabaseProvider.getInstance(mService));
            return ticketPeer.deleteTickets(mHost, ticketIdsToDelete, BackendManager.getActiveBackend().getKey());
        }

        return 0;
    }

    /**
     * Example: server ids A, B, C, local ticket A and a given identification for C leave id B in
     * ticketIdsToDownload and identification C in ticketIdentificationsToDownload, so the body
     * carries both and one request is sent.
     */
    private void downloadMetadata(List<String> serverTicketIds, List<TicketMeta> localTickets) throws HttpResponseStatusException, UnsupportedEncodingException, InvalidSignatureException, IOException, AuthRequiredException {
        LogCat.v(TAG, "downloadMetadata");

        List<String> ticketIdsToDownload = new ArrayList<>(serverTicketIds);
        List<TicketIdentification> ticketIdentificationsToDownload = new ArrayList<>();
        for (TicketMeta ticketMeta : localTickets) {
            if (ticketIdsToDownload.contains(ticketMeta.getTicketId())) {
                // List.remove(Object) removes only the first match, so an id listed twice by the
                // server stays in the list once.
                ticketIdsToDownload.remove(ticketMeta.getTicketId());
            }
        }
        for (TicketIdentification ticketIdentification : mTicketIdentification) {
            if (ticketIdsToDownload.contains(ticketIdentification.getTicketId())) {
                ticketIdsToDownload.remove(ticketIdentification.getTicketId());
                ticketIdentificationsToDownload.add(ticketIdentification);
            }
        }

        TicketRequestBody postBody = new TicketRequestBody();
        // Passes false here, unlike the template download in TicketDownloadService, which passes
        // true.
        postBody.setLoadDetails(mService, false);
        boolean hasTicketsToDownload = false;
        if (ticketIdsToDownload.size() > 0) {
            postBody.addTicketIds(ticketIdsToDownload);
            hasTicketsToDownload = true;
        }
        if (ticketIdentificationsToDownload.size() > 0) {
            postBody.addTicketIdentifications(ticketIdentificationsToDownload);
            hasTicketsToDownload = true;
        }
        // No request is made when every server ticket already exists locally.
        if (hasTicketsToDownload) {
            TicketListRequest request = TicketListRequest.create(mService, mHost, postBody);
            request.execute();
        }
    }
}
