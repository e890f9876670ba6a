/*
 * Runs as a started Android service that clears expired ticket templates and then downloads
 * missing templates in parallel. start() builds one Intent kept in a static field, refuses a
 * second run while isRunning reports true, and stores the caller's ResultReceiver as an extra so
 * getResultReceiver can hand it out later; onDestroy clears that field again. handleIntent reads
 * all ticket metadata, clears the template flags of expired tickets, may delete their Aztec
 * content, and then takes the tickets to fetch either from the intent or from the local list. Each
 * ticket becomes a TicketTemplateTask on a fixed thread pool, and a CountDownLatch holds
 * handleIntent until every task has reported.
 */
package de.rendavia.mticket.services.sync.tickets;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;

import de.rendavia.mticket.backend.BackendManager;
import de.rendavia.mticket.common.DeviceUtils;
import de.rendavia.mticket.common.ListUtils;
import de.rendavia.mticket.common.LogCat;
import de.rendavia.mticket.common.NfcHelper;
import de.rendavia.mticket.model.ticket.TicketIdentification;
import de.rendavia.mticket.model.ticket.TicketMeta;
import de.rendavia.mticket.model.ticket.TicketReference;
import de.rendavia.mticket.model.ticketlist.TicketRequestBody;
import de.rendavia.mticket.peer.ticket.TicketMetaPeer;
import de.rendavia.mticket.peer.ticket.TicketPeer;
import de.rendavia.mticket.peer.ticket.TicketStorageHelper;
import de.rendavia.mticket.response.TicketListRequest;
import de.rendavia.mticket.services.BaseHttpService;
import de.rendavia.mticket.services.ServiceResultReceiver;
import de.rendavia.mticket.services.log.LogService;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class TicketDownloadService extends BaseHttpService {

    public static final String TAG = TicketDownloadService.class.getSimpleName();

    /**
     * Intent parameter
     */
    public static final String TICKET_IDENTIFICATION = "ticket_identification";

    /**
     * Extra key for the tickets to fetch; start() only writes it for a non-empty list, and
     * handleIntent falls back to the local ticket list when it is absent.
     */
    private static final String TICKETS_TO_DOWNLOAD = "ticket_to_download";

    /**
     * Static so the value set in start() is still there when handleIntent logs the total run time
     * at its end.
     */
    private static long sTimestampStart;

    /**
     * Intent last passed to startService; stop() and getResultReceiver read it, and onDestroy sets
     * it back to null.
     */
    private static Intent sIntent;

    /**
     * Recreated for each downloadTicketTemplates call with one count per task; the tasks count it
     * down from their finally blocks.
     */
    private CountDownLatch mLatch;
    private TicketMetaPeer mMetaPeer;

    public TicketDownloadService() {
        super(TAG);
    }

    /**
     * Returns true only when the service was not yet running; a call during a run returns false
     * and its receiver and list are dropped. A null or empty list leaves the extra out, so
     * handleIntent then chooses the tickets itself.
     */
    public static boolean start(Context context, ResultReceiver resultReceiver, List<TicketIdentification> ticketsToDownload) {
        if (!isRunning(context)) {
            LogCat.v(TAG, TAG + " starting now");
            sTimestampStart = System.currentTimeMillis();

            sIntent = new Intent(context, TicketDownloadService.class);
            sIntent.putExtra("result_receiver", resultReceiver);
            if (ticketsToDownload != null && ticketsToDownload.size() > 0) {
                sIntent.putParcelableArrayListExtra(TICKETS_TO_DOWNLOAD, ListUtils.getAsTicketReferenceList(ticketsToDownload));
            }
            context.startService(sIntent);
            return true;
        } else {
            LogCat.v(TAG, TAG + " already running");
        }

        return false;
    }

    public static boolean start(Context context, ResultReceiver resultReceiver) {
        return start(context, resultReceiver, null);
    }

    /**
     * Returns null when no run was started or the intent carries no receiver; the cast expects the
     * receiver given to start() to be a ServiceResultReceiver.
     */
    public static ServiceResultReceiver getResultReceiver() {
        if (sIntent != null &&
                sIntent.getExtras() != null &&
                sIntent.getExtras().containsKey("result_receiver")) {
            return (ServiceResultReceiver) sIntent.getExtras().get("result_receiver");
        }
        return null;
    }

    public static boolean isRunning(Context context) {
        return isRunning(context, TicketDownloadService.class.getName());
    }

    public static void stop(Context context) {
        if (sIntent != null) {
            context.stopService(sIntent);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Built once per service instance, since handleIntent reads the whole ticket list through
        // it.
        mMetaPeer = new TicketMetaPeer(getApplicationContext(), mDatabaseProvider);
    }

    @Override
    protected String getServiceName() {
        return TAG;
    }

    @Override
    protected void handleIntent(Intent intent) throws Exception {
        LogCat.v(TAG, "handleIntent");

        // Get all Tickets
        List<TicketMeta> ticketList = mMetaPeer.getAllTickets();

        // Get all expired TicketTemplates for clearing purpose
        List<TicketMeta> ticketsTemplatesToDelete = getExpiredTicketTemplates(ticketList);

        // Delete expired TicketTemplates
        TicketStorageHelper.clearTemplateFlags(TicketDownloadService.this, ticketsTemplatesToDelete);

        // Delete Aztec content if NFC is available
        if (BackendManager.getActiveBackend().hasFeatureTicketControlNfc() &&
                NfcHelper.isNfcCapable(TicketDownloadService.this)) {
            // Aztec content is removed only when the active backend has NFC ticket control and the
            // device is NFC capable; otherwise only the template flags are cleared.
            deleteAztecContent(ticketsTemplatesToDelete);
        }

        List<TicketIdentification> ticketsToDownload;
        if (intent.hasExtra(TICKETS_TO_DOWNLOAD)) {
            // The extra was written by start() as a list of TicketReference objects and is read as
            // a raw List, then copied into a fresh list of TicketIdentification.
            List parcelableArrayListExtra = intent.getParcelableArrayListExtra(TICKETS_TO_DOWNLOAD);
            ticketsToDownload = new ArrayList<>(parcelableArrayListExtra.size());
            ticketsToDownload.addAll(parcelableArrayListExtra);
        } else {
            // Without the extra, only tickets lacking a template whose template is not expired are
            // fetched.
            ticketsToDownload = getTicketsToDownload(ticketList);
        }

        // Download all TicketTemplates
        downloadTicketTemplates(ticketsToDownload, intent);

        LogCat.v(TAG, TAG + " finished. Required time: " + (System.currentTimeMillis() - sTimestampStart) + "ms");
    }

    /**
     * Gets all the expired TicketTemplates of the TicketList
     *
     * @param ticketList TicketList
     * @return Ticket List of the expired tickets
     */
    private List<TicketMeta> getExpiredTicketTemplates(List<TicketMeta> ticketList) {
        // A null list gives an empty result, so the clearing steps in handleIntent then have
        // nothing to do.
        List<TicketMeta> ticketsTemplateToDelete = new ArrayList<>();

        if (ticketList == null) {
            return ticketsTemplateToDelete;
        }

        for (TicketMeta ticket : ticketList) {
            // Both checks are needed: a ticket without a template has nothing to clear even when
            // it reports as expired.
            if (ticket.hasTemplate() && ticket.isTemplateExpired(TicketDownloadService.this)) {
                ticketsTemplateToDelete.add(ticket);
            }
        }

        return ticketsTemplateToDelete;
    }

    /**
     * Deletes the list of TicketTemplates from the local stroage
     *
     * @param ticketsTemplatesToDelete List of expired TicketTemplates
     */
    private void deleteTicketTemplates(List<TicketMeta> ticketsTemplatesToDelete) {
        // Same call that handleIntent makes directly, with this service as the context.
        TicketStorageHelper.clearTemplateFlags(this, ticketsTemplatesToDelete);
    }

    /**
     * Deletes all AztecCodes of the expired TicketTemplates
     *
     * @param ticketsTemplatesToDelete List of expired TicketTemplates
     */
    private void deleteAztecContent(List<TicketMeta> ticketsTemplatesToDelete) {
        // A null list returns at once; an empty list creates the peer but deletes nothing.
        if (ticketsTemplatesToDelete == null) {
            return;
        }

        TicketPeer ticketPeer = new TicketPeer(getApplicationContext(), mDatabaseProvider);
        for (TicketMeta ticket : ticketsTemplatesToDelete) {
            LogCat.v(TAG, "Deleting TicketTemplate of TicketId " + ticket.getTicketId());
            // Content is keyed by host, ticket id and backend key, so all three are taken from the
            // same ticket.
            ticketPeer.deleteAztecContent(ticket.getHost(), ticket.getTicketId(), ticket.getBackendKey());
        }
    }

    /**
     * Search for all tickets, which has no Template yet and creates a new List.
     *
     * @param ticketList List of all Tickets
     * @return List of the Tickets which need a downloaded Template
     */
    private List<TicketIdentification> getTicketsToDownload(List<TicketMeta> ticketList) {
        List<TicketIdentification> ticketIdentifications = new ArrayList<>();

        if (ticketList == null) {
            return ticketIdentifications;
        }

        for (TicketMeta ticketIdentification : ticketList) {
            // Example: a ticket with a template is skipped, a ticket without a template but
            // already expired is skipped, and only one without a template that is not expired is
            // added, as the TicketMeta itself.
            if (!ticketIdentification.hasTemplate() &&
                    !ticketIdentification.isTemplateExpired(TicketDownloadService.this)) {
                ticketIdentifications.add(ticketIdentification);
            }
        }
        return ticketIdentifications;
    }

    /**
     * Starts the downloading of TicketTemplates by creating multiple threads.
     *
     * @param ticketIdentifications List of TicketTemplates to download
     * @param rootIntent            Intent with the requested resultReceiver
     */
    private void downloadTicketTemplates(List<TicketIdentification> ticketIdentifications, Intent rootIntent) {
        // An empty list gives a count of zero, so await returns at once and no LogService is
        // started.
        mLatch = new CountDownLatch(ticketIdentifications.size());

        // Pool size comes from DeviceUtils; further tasks wait in the executor queue until a
        // thread is free.
        ExecutorService executorService = Executors.newFixedThreadPool(DeviceUtils.getMaxThreadPoolSize(this));
        for (TicketIdentification ticketIdentification : ticketIdentifications) {
            executorService.execute(new TicketTemplateTask(ticketIdentification, rootIntent));
        }

        try {
            // Blocks the handleIntent thread until every task has counted down, whether it
            // succeeded or failed.
            mLatch.await();
            LogCat.v(TAG, "downloadTicketTemplates finished.");
            // The log upload starts only when at least one template download was attempted.
            if (ticketIdentifications.size() > 0) {
                LogService.start(getApplicationContext());
            }
        } catch (InterruptedException e) {
            // On interruption the method stops waiting and returns while tasks may still be
            // running.
            LogCat.v(TAG, "downloadTicketTemplates() " + e.getClass().getSimpleName() + ": " + e.getMessage());
        } finally {
            // shutdown lets queued and running tasks finish but accepts no new ones, so the pool
            // threads end once the work is done.
            executorService.shutdown();
        }
    }

    @Override
    public void onDestroy() {
        // After this, getResultReceiver returns null and stop() does nothing until the next
        // start().
        sIntent = null;
        super.onDestroy();
    }

    /**
     * Downloads one ticket's template and reports PROGRESS before the request, then OK or ERROR,
     * each through sendResult with the root intent that holds the receiver.
     */
    private class TicketTemplateTask implements Runnable {

        private Intent mIntent;
        private TicketIdentification mTicketIdentification;

        public TicketTemplateTask(TicketIdentification ticketIdentification, Intent rootIntent) {
            mTicketIdentification = ticketIdentification;
            mIntent = rootIntent;
        }

        @Override
        public void run() {
            Bundle bundle = getServiceResultBundle();
            if (mTicketIdentification != null) {
                // A TicketReference copy of the identification goes into the bundle so the
                // receiver can tell which ticket a result belongs to.
                bundle.putParcelable(TICKET_IDENTIFICATION, new TicketReference(mTicketIdentification));
            }

            try {
                LogCat.v(TAG, "Downloading TicketTemplate for TicketIdentifier " + mTicketIdentification);
                TicketRequestBody postBody = new TicketRequestBody();
                postBody.addTicket(mTicketIdentification);
                // Passes true here, whereas TicketSyncRunnable passes false for its metadata
                // request.
                postBody.setLoadDetails(getApplicationContext(), true);

                TicketListRequest request = TicketListRequest.create(getApplicationContext(), mTicketIdentification.getHost(), postBody);
                sendResult(mIntent, BaseHttpService.ServiceResult.PROGRESS, bundle);

                request.execute();

                // OK is sent only when execute() returned without an exception.
                sendResult(mIntent, BaseHttpService.ServiceResult.OK, bundle);
            } catch (Exception e) {
                LogCat.e(TAG, "Downloading TicketTemplate FAILED for TicketReference " + mTicketIdentification + ". ExceptionMsg: " + e.getMessage());
                LogCat.stackTrace(TAG, "Exception in TicketTemplateTask.run()", e);
                // The exception itself goes into the bundle under "exception" so the receiver can
                // read the cause of the ERROR result.
                bundle.putSerializable("exception", e);
                sendResult(mIntent, BaseHttpService.ServiceResult.ERROR, bundle);
            } finally {
                // In finally so each task counts down exactly once, even after an exception.
                mLatch.countDown();
            }
        }
    }
}
