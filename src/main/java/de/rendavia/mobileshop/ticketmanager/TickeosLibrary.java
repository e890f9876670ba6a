package de.rendavia.mobileshop.ticketmanager;

import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.webkit.CookieSyncManager;

import de.rendavia.mobileshop.ticketmanager.ticket.TickeosTicketActivity;
import de.rendavia.mticket.backend.Backend;
import de.rendavia.mticket.backend.BackendLoader;
import de.rendavia.mticket.backend.BackendManager;
import de.rendavia.mticket.common.LogCat;
import de.rendavia.mticket.common.ServiceUtils;
import de.rendavia.mticket.database.DatabaseProvider;
import de.rendavia.mticket.model.ticket.Ticket;
import de.rendavia.mticket.model.ticket.TicketIdentification;
import de.rendavia.mticket.peer.ticket.TicketPeer;
import de.rendavia.mticket.request.HttpResponseStatus;
import de.rendavia.mticket.services.ServiceResultReceiver;
import de.rendavia.mticket.services.sync.tickets.TicketDownloadService;
import de.rendavia.mticket.services.sync.tickets.TicketSyncService;

import java.util.List;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Static entry point to the library. All state lives in static fields, so it is shared by every
 * caller in the process and starts over when the process restarts.
 */
public abstract class TickeosLibrary {
    /**
     * Name of the intent extra containing the data for processing by the library.
     */
    public static final String DATA = "data";

    /**
     * Activity start intent request code to be used when starting the library intent.
     */
    public static final int LIBRARY_REQUEST_CODE = 8425;

    public static enum LibraryAction {
        SHOW_PRODUCT_SCREEN, SHOW_INFO_SCREEN, SHOW_LOGIN_SCREEN, SHOW_PRODCUT_LIST_SCREEN, SHOW_TICKET_LIST_SCREEN
    };

    public static final String TAG = TickeosLibrary.class.getSimpleName();
    public static final String LIBRARY_ACTION_NAME = LibraryAction.class.getName();

    private static boolean sHasSyncedTickets = false;
    private static boolean sHasSyncedProducts = false;

    /**
     * Copy-on-write sets: notification loops iterate over a snapshot, so a listener may remove
     * itself while being notified. Registering the same listener twice keeps a single entry.
     */
    private static CopyOnWriteArraySet<TickeosLibraryTicketSyncEventListener> sTicketSyncEventListeners = new CopyOnWriteArraySet<TickeosLibraryTicketSyncEventListener>();
    private static CopyOnWriteArraySet<TickeosLibraryTicketDownloadEventListener> sTicketDownloadEventListener = new CopyOnWriteArraySet<TickeosLibraryTicketDownloadEventListener>();

    /**
     * Set only after every init step has returned, so if a step throws, the next call to init runs
     * all steps again.
     */
    private static boolean sInitDone = false;

    /**
     * Initializes all important resources for the library
     * <p>
     * This call is not mandatory; most methods of the library call it themselves.
     * </p>
     *
     * @param context The current Application context
     */
    public static void init(Context context) {
        if (!sInitDone) {
            try {
                // Loads AsyncTask's class now, on the thread that calls init, instead of on
                // whichever thread first uses it. A missing class is ignored.
                Class.forName("android.os.AsyncTask");
            } catch (ClassNotFoundException ignored) {
            }
            // CookieSyncManager.getInstance throws until createInstance has run, so this has to
            // come before any cookie syncing.
            CookieSyncManager.createInstance(context);
            initBackends(context);
            sInitDone = true;
        }
    }

    /**
     * Initialize backends and load currently active backend if none is active
     *
     * @param context The current Application context
     */
    private static void initBackends(Context context) {
        // Load Backends if necessary
        if (!BackendLoader.hasLoadedBackends()) {
            // Backends are loaded before the active one is restored. Each step is skipped when
            // already done, so an earlier getBackendKeys or setBackend call does not cause a
            // second load.
            BackendLoader.loadBackends(context);
        }

        // Load backend if not present
        if (!BackendManager.isBackendInitialized()) {
            BackendManager.loadActiveBackend(context);
        }
    }

    /**
     * Registers a new listener for TicketSync events.
     * ( {@link TickeosLibrary#removeLibraryEventListener(TickeosLibraryTicketSyncEventListener)} to unregister)
     *
     * @param listener The new listener to register, can not be null.
     */
    public static boolean addLibraryEventListener(TickeosLibraryTicketSyncEventListener listener) {
        if (listener == null) {
            return false;
        }
        // Returns false both for null and for a listener that is already registered.
        return sTicketSyncEventListeners.add(listener);
    }

    /**
     * Registers a new listener for TicketDownload events.
     * ( {@link TickeosLibrary#removeLibraryEventListener(TickeosLibraryTicketDownloadEventListener)} to unregister)
     *
     * @param listener The new listener to register, can not be null.
     */
    public static boolean addLibraryEventListener(TickeosLibraryTicketDownloadEventListener listener) {
        if (listener == null) {
            return false;
        }
        return sTicketDownloadEventListener.add(listener);
    }

    /**
     * Unregisters a listener for TicketSync events.
     *
     * @param listener The new listener to unregister.
     * @return true if the Listener was registered and removed, false if the listener was not registered.
     */
    public static boolean removeLibraryEventListener(TickeosLibraryTicketSyncEventListener listener) {
        return sTicketSyncEventListeners.remove(listener);
    }

    /**
     * Unregisters a listener for TicketDownload events.
     *
     * @param listener The new listener to unregister.
     * @return true if the Listener was registered and removed, false if the listener was not registered.
     */
    public static boolean removeLibraryEventListener(TickeosLibraryTicketDownloadEventListener listener) {
        return sTicketDownloadEventListener.remove(listener);
    }

    /**
     * Returns the timezone of the current selected backend
     *
     * @param context The current Application context
     * @return the current time zone which is used by the backend
     */
    public static TimeZone getTimezone(Context context) {
        // init makes sure an active backend is loaded before getActiveBackend is read.
        init(context);
        return BackendManager.getActiveBackend().getTimeZone();
    }

    /**
     * Starts the ticket sync service with the given tickets (empty means "sync all")
     *
     * @param context instance to get the handler for the receiver
     * @param tickets List of normal tickets (completely empty means "sync all")
     * @param silent  do not show any dialogs
     *
     * @return <code>true</code> if everything could be initiated, <code>false</code> if there was an error
     */
    public static boolean syncTickets(final Context context, List<TicketIdentification> tickets, final boolean silent, final boolean downloadTicketTemplates) {
        init(context);
        // new Handler() binds to the calling thread's Looper, so this must be called from a thread
        // that has one, and every callback below runs on that thread. An empty list requests a
        // sync of all tickets.
        return TicketSyncService.start(context, new ServiceResultReceiver(new Handler(), new ServiceResultReceiver.SyncServiceListener() {

            @Override
            public void onServiceFinished(String statusMessage) {
                LogCat.v(TAG, "syncTickets finished");
                for (TickeosLibraryTicketSyncEventListener listener : sTicketSyncEventListeners) {
                    listener.onTicketSyncFinished();
                }
                // Listeners run before the flag is set, so hasSyncedTickets() still returns false
                // inside onTicketSyncFinished of the first successful sync. The flag is set after
                // any successful sync, whichever tickets were requested.
                sHasSyncedTickets = true;
                if (downloadTicketTemplates) {
                    // Runs only after a successful sync and passes null ids. Its results reach the
                    // download listeners, not the sync listeners.
                    TickeosLibrary.downloadTicketTemplates(context, null);
                }
            }

            @Override
            public void onServiceFailed(HttpResponseStatus errorStatus) {
                LogCat.v(TAG, "syncTickets failed: " + errorStatus);

                // A failure leaves sHasSyncedTickets unchanged and skips the template download.
                // The dialog is shown before the listeners are told.
                if (!silent) {
                    CustomErrorDialog.build(context, errorStatus).show();
                }

                for (TickeosLibraryTicketSyncEventListener listener : sTicketSyncEventListeners) {
                    listener.onTicketSyncFailed(errorStatus);
                }
            }

        }), tickets);
    }

    /**
     * One listener is shared by all downloads. Each start call wraps it in its own receiver, whose
     * Handler is bound to the calling thread.
     */
    private static final ServiceResultReceiver.DownloadServiceListener sTicketDownloadListener = new ServiceResultReceiver.DownloadServiceListener() {

        @Override
        public void onDownloadStarted(TicketIdentification ticketIdentification) {
            LogCat.v(TAG, "downloadTicket started " + ticketIdentification);
            for (TickeosLibraryTicketDownloadEventListener listener : sTicketDownloadEventListener) {
                listener.onTicketDownloadStarted(ticketIdentification);
            }
        }

        @Override
        public void onDownloadFinished(TicketIdentification ticketIdentification) {
            LogCat.v(TAG, "downloadTicket finished " + ticketIdentification);
            for (TickeosLibraryTicketDownloadEventListener listener : sTicketDownloadEventListener) {
                listener.onTicketDownloadFinished(ticketIdentification);
            }
        }

        @Override
        public void onDownloadFailed(TicketIdentification ticketIdentification, HttpResponseStatus errorStatus) {
            LogCat.v(TAG, "downloadTicket failed " + ticketIdentification + ": " + errorStatus);
            for (TickeosLibraryTicketDownloadEventListener listener : sTicketDownloadEventListener) {
                listener.onTicketDownloadFailed(ticketIdentification, errorStatus);
            }
        }
    };

    /**
     * Starts the ticket download service in the background without any completion callback
     *
     * @param context the context for starting the intent
     *
     * @return <code>true</code> if everything could be initiated, <code>false</code> if there was an error
     */
    public static boolean downloadTicketTemplates(Context context) {
        init(context);
        return TicketDownloadService.start(context, new ServiceResultReceiver(new Handler(), sTicketDownloadListener));
    }

    /**
     * Starts the ticket download service in the background without any completion callback
     *
     * @param context instance to start the intent
     * @param templateIds ticket identifications where template should be downloaded
     *
     * @return <code>true</code> if everything could be initiated, <code>false</code> if there was an error
     */
    public static boolean downloadTicketTemplates(Context context, List<TicketIdentification> templateIds) {
        init(context);
        return TicketDownloadService.start(context, new ServiceResultReceiver(new Handler(), sTicketDownloadListener), templateIds);
    }

    /**
     * Whether at least one full ticket sync has succeeded since the library has started.
     * <p/>
     * This flag is just a normal class variable, so it will change to <code>false</code> if we come back to
     * the library after it has been stopped in the background (and thus the flag cleared).
     *
     * @return <code>true</code> if at least one full ticket sync has been made successfully in the current session.
     */
    public static boolean hasSyncedTickets() {
        return sHasSyncedTickets;
    }

    /**
     * @param context Currently applicable context
     * @return true if it just started syncing tickets for the first time.  Returns false if it has previously
     *         loaded tickets from a sync.
     */
    public static boolean isFirstTicketSync(Context context) {
        return ServiceUtils.isFirstTicketSync(context);
    }

    /**
     * Returns the time of the last ticket sync
     *
     * @param context Currently applicable context
     * @return lastRunTime epoch time in milliseconds
     */
    public static long getLastTicketSyncDate(Context context) {
        return ServiceUtils.getLastTicketSyncDate(context);
    }

    /**
     * Returns all tickets from the database for the current backend
     *
     * @param context
     * @return all the tickets
     */
    public static List<Ticket> getTickets(Context context) {
        init(context);
        TicketPeer ticketPeer = new TicketPeer(context, DatabaseProvider.getInstance(context));
        // Only tickets stored under the active backend's key are returned.
        return ticketPeer.getAllTickets(BackendManager.getActiveBackend().getKey());
    }

    /**
     * Displays a ticket inside {@link TickeosTicketActivity}
     *
     * @param context
     * @param ticketIdentification
     * @throws TickeosTicketActivity.TicketNotFoundException
     */
    public static void showTicket(Context context, TicketIdentification ticketIdentification)
            throws TickeosTicketActivity.TicketNotFoundException {
        init(context);
        TickeosTicketActivity.showTicket(context, ticketIdentification);
    }

    /**
     * Returns a list of all available Backendsnames
     *
     * @param context
     * @return list of Backend names
     */
    public static Set<String> getBackendKeys(Context context) {
        // Loads the backend list only. Unlike init, this restores no active backend and does not
        // create the CookieSyncManager.
        if (!BackendLoader.hasLoadedBackends()) {
            BackendLoader.loadBackends(context);
        }
        return BackendManager.getBackendKeys();
    }

    /**
     * Sets the currently active Backend for the library and saves it
     *
     * @param context
     * @param backendKey Key of the Backend to use
     * @return true if the new Backend has been set
     */
    public static boolean setBackend(Context context, String backendKey) {
        if (!BackendLoader.hasLoadedBackends()) {
            BackendLoader.loadBackends(context);
        }
        // Check if the backendKey exists
        if (BackendManager.isBackendKeyValid(backendKey)) {
            // Only a key known to BackendManager is activated. The application context is passed
            // on, whatever context the caller gave.
            Log.w(TAG, "setBackend " + backendKey);

            // Activate backend
            BackendManager.saveActiveBackend(context.getApplicationContext(),
                                             BackendManager.getBackend(backendKey));

            return true;
        } else {
            // An unknown key changes nothing and returns false.
            Log.e(TAG, "Invalid BackendKey " + backendKey);
        }
        return false;
    }

    /**
     * Stores the app name and API key for the given backend.
     *
     * @param context
     * @param backendKey   a valid Backend key
     * @param appName      the name of the mobile shop application
     * @param apiKey       the API key of the mobile shop application
     * @return true if the Backend has been updated
     */
    public static boolean updateBackend(Context context, String backendKey, String appName, String apiKey) {
        if (!BackendLoader.hasLoadedBackends()) {
            BackendLoader.loadBackends(context);
        }

        Backend backend = BackendManager.getBackend(backendKey);

        // An unknown key returns false with nothing changed. Otherwise the name and API key are
        // set on the backend object returned for that key.
        if (backend != null) {
            backend.setAppName(appName);

            backend.setAPIKey(apiKey);

            return true;
        }

        return false;
    }

}
