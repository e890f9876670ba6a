/*
 * Keeps app-wide time and sync bookkeeping in preferences, and clears stored tickets when the
 * device language, backend host or backend API version changes. Current time is device time plus a
 * server offset that is cached in a static field, filled lazily from preferences and updated with
 * them on save. clearDataIfNecessary stores the new values and, on any change, deletes all tickets
 * and the ticket sync time.
 */
package de.rendavia.mticket.common;

import android.content.Context;

import de.rendavia.android.libesp.MobileShopPrefKey;
import de.rendavia.mticket.backend.BackendManager;
import de.rendavia.mticket.database.DatabaseProvider;
import de.rendavia.mticket.peer.ticket.TicketPeer;

import java.util.Calendar;
import java.util.Locale;

public class ServiceUtils {
    private static final String TAG = "ServiceUtils";

    /**
     * Null until the first read or save. After that, reads skip preferences, so the offset must be
     * changed through saveServerTimeOffset for the getters to see it.
     */
    private static Long cachedServerTimeOffset = null;

    private ServiceUtils() {
        // restrict instantiation of this class.
    }

    public static Calendar getCurrentCalendar(final Context context) {
        final Calendar ret = Calendar.getInstance();
        ret.setTimeInMillis(getCurrentTimestamp(context));
        return ret;
    }

    /**
     * With device time 1000 ms and a stored offset of 250, the result is 1250. With no stored
     * offset it is plain device time.
     */
    public static long getCurrentTimestamp(final Context context) {
        return System.currentTimeMillis() + getServerTimeOffset(context);
    }


    public static long getServerTimeOffset(final Context context) {
        if (cachedServerTimeOffset == null) {
            cachedServerTimeOffset = SharedPrefs.readLong(context, MobileShopPrefKey.SERVER_TIME_OFFSET, 0L);
        }
        return cachedServerTimeOffset;
    }

    public static void saveServerTimeOffset(final Context context, final long value) {
        cachedServerTimeOffset = value;
        SharedPrefs.saveLong(context, MobileShopPrefKey.SERVER_TIME_OFFSET, value);
    }


    public static boolean hasUnacknowledgedPurchaseAttempt(final Context context) {
        return SharedPrefs.readBoolean(context, MobileShopPrefKey.PURCHASE_IN_PROGRESS, false);
    }

    /**
     * Sync times default to -1 when never stored, so a negative value means no sync has been
     * recorded.
     */
    public static boolean isFirstManifestSync(final Context context) {
        return getLastManifestSyncDate(context) < 0;
    }

    public static long getLastManifestSyncDate(final Context context) {
        return SharedPrefs.readLong(context, MobileShopPrefKey.LAST_MANIFEST_SYNC, -1L);
    }

    public static String getAnonymousType(final Context context) {
        return SharedPrefs.readString(context, MobileShopPrefKey.ANONYMOUS_TYPE, "none");
    }

    public static boolean isDefaultPaymentMethodSettable(final Context context) {
        return SharedPrefs.readBoolean(context, MobileShopPrefKey.DEFAULT_PAYMENT_METHOD_SETTABLE, true);
    }

    public static boolean isFirstTicketSync(final Context context) {
        return getLastTicketSyncDate(context) < 0;
    }

    public static long getLastTicketSyncDate(final Context context) {
        return SharedPrefs.readLong(context, MobileShopPrefKey.LAST_TICKET_SYNC, -1L);
    }

    /**
     * Returns true and stores the current display language when it differs from the stored one. An
     * unstored language compares as empty, so a first call reports a change unless the display
     * language is empty.
     */
    private static boolean syncCustomerLanguage(final Context context) {
        final String newCustomerLanguage = Locale.getDefault().getDisplayLanguage();
        if (!SharedPrefs.readString(context, MobileShopPrefKey.CUSTOMER_LANGUAGE, "").equals(newCustomerLanguage)) {
            SharedPrefs.saveString(context, MobileShopPrefKey.CUSTOMER_LANGUAGE, newCustomerLanguage);
            return true;
        }
        return false;
    }

    /**
     * Same pattern as the language check, using the active backend's host.
     */
    private static boolean syncTickeosInstance(final Context context) {
        final String newHostname = BackendManager.getActiveBackend().getHost();

        if (!SharedPrefs.readString(context, MobileShopPrefKey.TICKEOS_INSTANCE, "").equals(newHostname)) {
            SharedPrefs.saveString(context, MobileShopPrefKey.TICKEOS_INSTANCE, newHostname);
            return true;
        }
        return false;
    }

    /**
     * Checks if API version in SharedPreferences matches the API version we can get from backend.
     *
     * @param context Any context.
     * @return true if version strings in SharedPreferences and in backend do not match.
     */
    private static boolean isApiVersionChanged(final Context context) {
        // A missing stored version counts as a change. The stored value is only updated later, by
        // clearDataIfNecessary, after any clearing.
        final String oldApiVersion = SharedPrefs.readString(context, MobileShopPrefKey.TICKEOS_VERSION, null);
        if (oldApiVersion == null) {
            return true;
        }
        return !oldApiVersion.equals(BackendManager.getActiveBackend().getAPIVersion());
    }

    public static void clearDataIfNecessary(final Context context) {
        final boolean shouldClearData;
        // All three checks run here rather than inside the condition below. The first two write
        // the new values as a side effect, and a short-circuiting || would skip them once an
        // earlier check reported a change.
        final boolean languageChanged = syncCustomerLanguage(context);
        final boolean tickeosInstanceChanged = syncTickeosInstance(context);
        final boolean apiVersionChanged = isApiVersionChanged(context);

        if (languageChanged || tickeosInstanceChanged || apiVersionChanged) {
            shouldClearData = true;
        } else {
            shouldClearData = false;
        }

        if (shouldClearData) {
            final DatabaseProvider databaseProvider = DatabaseProvider.getInstance(context);
            final TicketPeer ticketPeer = new TicketPeer(context, databaseProvider);
            ticketPeer.deleteAll();
            // Removing the ticket sync time makes getLastTicketSyncDate fall back to -1, so
            // isFirstTicketSync reports true.
            SharedPrefs.removeValue(context, MobileShopPrefKey.LAST_TICKET_SYNC);

            // Only a host change ends the session; language or API version changes keep the user
            // logged in.
            if (tickeosInstanceChanged) {
                SessionManager.logout(context);
            }
        }

        if (apiVersionChanged) {
            SharedPrefs.saveString(context, MobileShopPrefKey.TICKEOS_VERSION, BackendManager.getActiveBackend().getAPIVersion());
        }
    }
}
