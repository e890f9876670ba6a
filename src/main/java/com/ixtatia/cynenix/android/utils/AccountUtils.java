package com.ixtatia.cynenix.android.utils;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationManagerCompat;

import com.ixtatia.cynenix.android.CynenixApp;
import com.ixtatia.cynenix.android.R;
import com.ixtatia.cynenix.android.provider.ConnectionsProvider;
import com.ixtatia.cynenix.android.provider.UserDataProvider;
import com.ixtatia.cynenix.android.services.Car2goCountdownService;
import com.cynenix.account.CynenixAccountManager;
import com.cynenix.network.model.UserInfo;

/**
 * Various utility methods for the user account.
 * <p>
 */
public class AccountUtils {

    /**
     * Returns the global application account (android.account.Account).
     * Only the first account of the sync account type is returned.
     *
     * @return Account, or null if not logged in
     */
    public static Account getAccount() {

        // Being logged in is taken to mean at least one account of the sync account type exists,
        // and the first one is returned.
        com.cynenix.account.AccountManager accountManager = new CynenixAccountManager(CynenixApp.Companion.getApp());
        if (accountManager.isLoggedIn()) {

            String accountType = CynenixApp.Companion.getAppContext().getString(R.string.sync_account_type);
            return AccountManager.get(CynenixApp.Companion.getAppContext()).getAccountsByType(accountType)[0];
        }
        return null;
    }

    /**
     * Compares stored and current user ids and returns the boolean value.
     *
     * @return Boolean
     */
    public static Boolean isSameAccount(com.cynenix.account.AccountManager accountManager) {

        // An empty string stands in when no id was saved, so a missing id never matches a real
        // user id.
        String storedUserId = PreferenceManager.getDefaultSharedPreferences(CynenixApp.Companion.getAppContext()).getString("account_user_id", "");
        // A missing user info counts as a different account. The result is always true or false,
        // never null.
        if (accountManager.getUserInfo() != null && storedUserId.equals(accountManager.getUserInfo().userId)) {
            return true;
        }
        return false;
    }

    /**
     * Takes current user id and saves it into shared preferences
     *
     */
    static void saveCurrentUser() {

        // This does nothing when logged out or when no user info is available, so the previously
        // stored id stays in place.
        com.cynenix.account.AccountManager accountManager = new CynenixAccountManager(CynenixApp.Companion.getApp());
        if (!accountManager.isLoggedIn()) {
            return;
        }

        if (accountManager.getUserInfo() != null) {

            String userId = accountManager.getUserInfo().userId;
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(CynenixApp.Companion.getAppContext()).edit();
            editor.putString("account_user_id", userId);
            // apply() writes in the background. A read right after sees the new value in memory,
            // but it may not be on disk yet.
            editor.apply();
        }
    }

    /**
     * Returns user's concatenated first and last name
     * @param accountManager
     * @return first name + last name
     */
    public static String getUserFirstAndLastName(com.cynenix.account.AccountManager accountManager) {

        // An empty string is returned when logged out, when there is no user info, or when either
        // name is null, so callers never get null or "null". For example, "Jane" and "Doe" give
        // "Jane Doe".
        if (accountManager.isLoggedIn()) {

            if (accountManager.getUserInfo() != null) {
                String firstname = accountManager.getUserInfo().firstname;
                String lastname = accountManager.getUserInfo().lastname;
                if (firstname != null && lastname != null) {

                    return firstname + " " + lastname;
                }
            }
            return "";
        }
        return "";
    }

    /**
     * Sets user's first and last name
     *
     * @param accountManager
     * @param firstName
     * @param lastName
     */
    public static void setUserFirstAndLastName(com.cynenix.account.AccountManager accountManager, String firstName, String lastName) {

        if (accountManager.isLoggedIn()) {

            if (accountManager.getUserInfo() != null) {
                UserInfo oldUser = accountManager.getUserInfo();

                // A new UserInfo is built rather than changing the old one. Only the fields listed
                // here are carried over, so a field added to UserInfo must be added here as well.
                UserInfo newUser = new UserInfo.Builder()
                    .userID(oldUser.userId)
                    .address(oldUser.address)
                    .birthDate(oldUser.birthDate)
                    .email(oldUser.email)
                    .phoneNumber(oldUser.phoneNumber)
                    .profileImageURL(oldUser.imageUrl)
                    .firstname(firstName)
                    .lastname(lastName)
                    .build();

                accountManager.updateUserInfo(newUser);
            }
        }
    }

    /**
     * Replaces only the birth date and copies every other listed field. Does nothing when logged
     * out or when there is no user info.
     */
    public static void setUserBirthdate(com.cynenix.account.AccountManager accountManager, String birthDate) {

        if (accountManager.isLoggedIn()) {

            if (accountManager.getUserInfo() != null) {
                UserInfo oldUser = accountManager.getUserInfo();

                UserInfo newUser = new UserInfo.Builder()
                    .userID(oldUser.userId)
                    .address(oldUser.address)
                    .birthDate(birthDate)
                    .email(oldUser.email)
                    .phoneNumber(oldUser.phoneNumber)
                    .profileImageURL(oldUser.imageUrl)
                    .firstname(oldUser.firstname)
                    .lastname(oldUser.lastname)
                    .build();

                accountManager.updateUserInfo(newUser);
            }
        }
    }

    /**
     * Deletes the user id from shared preferences
     */
    public static void deleteUsername() {

        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(CynenixApp.Companion.getAppContext()).edit();
        // This key is the same one written by saveCurrentUser and read by isSameAccount. After
        // removal, isSameAccount returns false until the id is saved again.
        editor.remove("account_user_id");
        editor.apply();
    }

    /**
     * Removes all content syncs & content providers
     */
    public static void logout(Context context) {

        // removes ALL syncs being scheduled from the device
        SyncUtils.removeAllSync();

        // delete all connections from CP
        context.getContentResolver().delete(ConnectionsProvider.CONNECTIONS_URI, null, null);

        // Delete personal data: payment profiles and stored values
        context.getContentResolver().delete(UserDataProvider.PAYMENT_PROFILES_URI, null, null);
        // This clears local data only. Nothing here signs the user out of the account manager.
        context.getContentResolver().delete(UserDataProvider.VALUES_URI, null, null);

        // Delete username
        AccountUtils.deleteUsername();

        // delete all Car2Go countdown and countdown notification upon logout
        Car2goCountdownService.Companion.stopCountdown();
        // Cancels every notification of this app, not only the countdown ones.
        NotificationManagerCompat.from(CynenixApp.Companion.getAppContext()).cancelAll();
    }
}
