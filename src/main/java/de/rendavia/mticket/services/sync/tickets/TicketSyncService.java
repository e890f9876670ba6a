package de.rendavia.mticket.services.sync.tickets;

import android.content.Context;
import android.content.Intent;
import android.os.ResultReceiver;

import de.rendavia.android.libesp.MobileShopPrefKey;
import de.rendavia.mticket.common.DeviceUtils;
import de.rendavia.mticket.common.HashAlgorithms;
import de.rendavia.mticket.common.ListUtils;
import de.rendavia.mticket.common.LogCat;
import de.rendavia.mticket.exception.AuthRequiredException;
import de.rendavia.mticket.exception.HttpResponseStatusException;
import de.rendavia.mticket.exception.InvalidSignatureException;
import de.rendavia.mticket.model.ticket.TicketIdentification;
import de.rendavia.mticket.model.ticket.TicketReference;
import de.rendavia.mticket.peer.ticket.TicketMetaPeer;
import de.rendavia.mticket.services.ServiceResultReceiver;
import de.rendavia.mticket.services.sync.SyncService;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * This service syncs the given tickets together with all locally stored
 * anonymous tickets, one sync runnable per ticket host.
 * 
 */
public class TicketSyncService extends SyncService
{

    /**
     * Doubles as the service name and the log tag.
     */
    public static final String TAG = TicketSyncService.class.getSimpleName();

    /**
     * Intent of the most recent start() call. getResultReceiver() reads it and onDestroy() clears
     * it, so it is non-null only between a start and the service's destruction.
     */
    private static Intent sIntent;

    private static final String TICKETS_TO_SYNC = "tickets_to_sync";

    private static final String COLOR_FILE_NAME = "ticket_template_colors";
    /**
     * Sub directory in the files dir where the ticket template color files are kept
     */
    private static final String PATH_PREFIX = "tick";

    private CountDownLatch mSyncLatch;

    /**
     * Set in start() and read when handleIntent finishes, so the logged time covers both queueing
     * and sync.
     */
    private static long start_timestamp;

    /**
     * Returns null before any start, after onDestroy, or when start() was given a null receiver.
     */
    public static ServiceResultReceiver getResultReceiver()
    {
        if (sIntent != null && sIntent.getExtras() != null && sIntent.getExtras().containsKey("result_receiver"))
        {
            return (ServiceResultReceiver) sIntent.getExtras().get("result_receiver");
        }
        return null;
    }

    /**
     * Starts a tickets synchronization service and returns whether it has been
     * started
     * 
     * @param context Context of the calling {@link Activity} or {@link Service}
     * @param resultReceiver If not null, is used as result receiver for callback
     *        communication
     * @param ticketIdentifications
     *            list of TicketIdentifications to load; may be null or empty
     * @return Whether the service was started
     */
    public static boolean start(Context context, ResultReceiver resultReceiver, List<TicketIdentification> ticketIdentifications)
    {
        // Only one sync runs at a time. A second call while running returns false, and its ticket
        // list is not merged into the running sync.
        if (!isRunning(context))
        {
            LogCat.v(TAG, TAG + " starting now");
            // The timestamp and sIntent are replaced only on a real start, never by a rejected
            // call.
            start_timestamp = System.currentTimeMillis();
            sIntent = new Intent(context, TicketSyncService.class);
            sIntent.putExtra("result_receiver", resultReceiver);

            // The extra is added only for a non-empty list, so handleIntent's hasExtra check also
            // covers the null and empty cases.
            if (ticketIdentifications != null && ticketIdentifications.size() > 0)
            {
                sIntent.putParcelableArrayListExtra(TICKETS_TO_SYNC, ListUtils.getAsTicketReferenceList(ticketIdentifications));
            }

            context.startService(sIntent);
            return true;
        }
        else
        {
            LogCat.v(TAG, TAG + " already running");
            return false;
        }
    }

    public static boolean isRunning(Context context)
    {
        return SyncService.isRunning(context, TicketSyncService.class.getName());
    }

    /**
     * Stops any running TicketSyncService
     * 
     * @param context Context of the calling {@link Activity} or {@link Service}
     */
    public static void stop(Context context)
    {
        Intent intent = new Intent(context, TicketSyncService.class);
        context.stopService(intent);
    }

    public TicketSyncService()
    {
        super(TAG, MobileShopPrefKey.LAST_TICKET_SYNC);
    }

    @Override
    protected String getServiceName()
    {
        return TAG;
    }

    @Override
    protected void handleIntent(Intent intent) throws HttpResponseStatusException, UnsupportedEncodingException, InvalidSignatureException, IOException, AuthRequiredException
    {
        // Explicitly requested tickets come first. Stored anonymous tickets are then appended,
        // with duplicates skipped as decided by TicketReference equality via contains().
        List<TicketReference> ticketReferences = new ArrayList<TicketReference>();

        // if necessary use list of tickets to sync, which has been given as
        // extra
        if (intent.hasExtra(TICKETS_TO_SYNC))
        {
            ticketReferences.addAll(intent.<TicketReference> getParcelableArrayListExtra(TICKETS_TO_SYNC));
        }

        // always sync remaining tickets
        for (TicketReference ref : ListUtils.getAsTicketReferenceList((new TicketMetaPeer(getApplicationContext(), mDatabaseProvider)).getAnonymousTickets()))
        {
            if (!ticketReferences.contains(ref))
            {
                ticketReferences.add(ref);
            }
        }

        // sort tickets by their hosts
        Map<String, List<TicketReference>> clusteredTicketReferences = ListUtils.clusterByHost(ticketReferences);

        // create thread pool executor and run all sync runnables
        mSyncLatch = new CountDownLatch(clusteredTicketReferences.size());
        // The latch count is the number of host clusters, and each runnable gets the latch. With
        // no tickets at all the count is zero and await() returns at once.
        ExecutorService threadPool = Executors.newFixedThreadPool(DeviceUtils.getMaxThreadPoolSize(this)); // TODO:
                                                                                                           // check
                                                                                                           // thread
                                                                                                           // pool
                                                                                                           // size
        for (Map.Entry<String, List<TicketReference>> e : clusteredTicketReferences.entrySet())
        {
            threadPool.execute(new TicketSyncRunnable(this, mSyncLatch, e.getKey(), new ArrayList<TicketIdentification>(e.getValue())));
        }
        threadPool.shutdown();

        // wait for finalization of sync thread pool
        try
        {
            // Blocks the handling thread until the latch is counted down once per host.
            mSyncLatch.await();
            LogCat.v(TAG, TAG + " finished. Required time: " + (System.currentTimeMillis() - start_timestamp) + "ms");
        }
        catch (InterruptedException e)
        {
            // On interruption the wait ends with only a log entry. Runnables already handed to the
            // pool are not cancelled here.
            LogCat.v(TAG, "Ticket " + e.getClass().getSimpleName() + ": " + e.getMessage());
        }
        super.handleIntent(intent);
    }

    /**
     * Builds the path filesDir/tick/<SHA-1 of ticketRole>/ticket_template_colors, so each role
     * gets its own directory and the same file name.
     */
    public static File getTicketTemplateColorFile(Context context, String ticketRole)
    {
        return new File(context.getFilesDir() + File.separator + PATH_PREFIX + File.separator + HashAlgorithms.getSha1(ticketRole) + File.separator + COLOR_FILE_NAME);
    }

    @Override
    public void onDestroy()
    {
        // Clears the static intent so getResultReceiver() stops handing out the receiver of a
        // finished run.
        sIntent = null;
        super.onDestroy();
    }
}
