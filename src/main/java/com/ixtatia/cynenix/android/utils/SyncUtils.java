/*
 * Schedules Android sync for the connections authority and clears stored user data when the
 * signed-in user changes or logs out. setupSyncAccount chooses between two paths. If the same user
 * is still logged in, it turns periodic sync on or off depending on Wi-Fi. Otherwise it wipes four
 * content provider tables, stops periodic sync and deletes the saved username. The static helpers
 * look up accounts of the app's account type, act only on the first one, and do nothing when there
 * is none.
 */
package com.ixtatia.cynenix.android.utils;

import android.accounts.Account;
import android.content.ContentResolver;
import android.content.Context;
import android.os.Bundle;

import com.ixtatia.cynenix.android.CynenixApp;
import com.ixtatia.cynenix.android.R;
import com.ixtatia.cynenix.android.provider.ConnectionsProvider;
import com.ixtatia.cynenix.android.provider.TicketImageProvider;
import com.ixtatia.cynenix.android.provider.UserDataProvider;
import com.cynenix.account.AccountManager;

public class SyncUtils {

    private Context context;

    public SyncUtils(Context context) {
        this.context = context;
    }

    public void setupSyncAccount(AccountManager manager) {
        // Data is kept only when the user is logged in and AccountUtils reports the same account;
        // a logout or a different user falls through to the wipe below.
        if (manager.isLoggedIn() && AccountUtils.isSameAccount(manager)) {

            // Wi-Fi is checked only at the time of this call, so periodic sync stays as set until
            // setupSyncAccount runs again.
            if (NetworkUtils.isWifiConnected()) {
                SyncUtils.addPeriodicSync("com.ixtatia.cynenix.android.provider.connections");
            } else {
                SyncUtils.removePeriodicSync("com.ixtatia.cynenix.android.provider.connections");
            }
            AccountUtils.saveCurrentUser();
        } else {
            // Delete old data when logged out or new user logged in
            CynenixApp.Companion.getAppContext().getContentResolver().delete(ConnectionsProvider.CONNECTIONS_URI, null, null);
            CynenixApp.Companion.getAppContext().getContentResolver().delete(UserDataProvider.PAYMENT_PROFILES_URI, null, null);
            CynenixApp.Companion.getAppContext().getContentResolver().delete(UserDataProvider.VALUES_URI, null, null);
            CynenixApp.Companion.getAppContext().getContentResolver().delete(TicketImageProvider.TICKETS_URI, null, null);

            // Periodic sync is stopped along with the wipe so that no sync for the old user runs
            // on the emptied tables.
            SyncUtils.removePeriodicSync("com.ixtatia.cynenix.android.provider.connections");
            AccountUtils.deleteUsername();
        }
    }

    public static void requestSync(String authority) {
        Account[] accounts = android.accounts.AccountManager.get(CynenixApp.Companion.getAppContext()).getAccountsByType(CynenixApp.Companion.getAppContext().getString(R.string.ACCOUNT_TYPE));
        if (accounts.length > 0) {
            Bundle settingsBundle = new Bundle();
            // Expedited asks the framework to start the sync soon, and manual marks it as
            // user-requested, which lets it run even when automatic sync is turned off.
            settingsBundle.putBoolean(ContentResolver.SYNC_EXTRAS_EXPEDITED, true);
            settingsBundle.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);
            ContentResolver.requestSync(accounts[0], authority, settingsBundle);
        }

    }

    public static void addPeriodicSync(String authority) {
        Account[] accounts = android.accounts.AccountManager.get(CynenixApp.Companion.getAppContext()).getAccountsByType(CynenixApp.Companion.getAppContext().getString(R.string.ACCOUNT_TYPE));

        if (accounts.length > 0) {
            // The poll frequency is given in seconds, so 600 schedules a sync about every ten
            // minutes.
            ContentResolver.addPeriodicSync(
                    accounts[0],
                    authority,
                    Bundle.EMPTY,
                    600);
        }
    }

    public static void removePeriodicSync(String authority) {
        Account[] accounts = android.accounts.AccountManager.get(CynenixApp.Companion.getAppContext()).getAccountsByType(CynenixApp.Companion.getAppContext().getString(R.string.ACCOUNT_TYPE));
        if (accounts.length > 0) {
            // Periodic syncs are identified by account, authority and extras, so the empty Bundle
            // here must match the one used in addPeriodicSync for the removal to take effect.
            ContentResolver.removePeriodicSync(accounts[0], authority, Bundle.EMPTY);
        }
    }

    public static void removeAllSync() {
        if (AccountUtils.getAccount() != null) {
            // This cancels a sync already in progress as well as the schedule, using AccountUtils'
            // account rather than the account-type lookup the other helpers use.
            ContentResolver.cancelSync(AccountUtils.getAccount(), "com.ixtatia.cynenix.android.provider.connections");
            ContentResolver.removePeriodicSync(AccountUtils.getAccount(),
                    "com.ixtatia.cynenix.android.provider.connections",
                    Bundle.EMPTY);
        }
    }

}
