// Stand-in for retroauth (com.andretietz.retroauth): no version of it is served.
package com.andretietz.retroauth;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

/** Accounts live in the Android AccountManager; the active account's name per type in preferences. */
public class AuthAccountManager {
    private final AccountManager accountManager;
    private final SharedPreferences preferences;

    public interface AccountCallback {
    }

    public AuthAccountManager(Application application) {
        accountManager = AccountManager.get(application);
        preferences = application.getSharedPreferences("retroauth", Context.MODE_PRIVATE);
    }

    public Account getActiveAccount(String accountType) {
        String name = preferences.getString(accountType, null);
        return name == null ? null : getAccountByName(accountType, name);
    }

    public Account getAccountByName(String accountType, String accountName) {
        for (Account account : accountManager.getAccountsByType(accountType)) {
            if (account.name.equals(accountName)) {
                return account;
            }
        }
        return null;
    }

    public int accountAmount(String accountType) {
        return accountManager.getAccountsByType(accountType).length;
    }

    public void setActiveAccount(String accountType, String accountName) {
        preferences.edit().putString(accountType, accountName).apply();
    }

    public void resetActiveAccount(String accountType) {
        preferences.edit().remove(accountType).apply();
    }

    /**
     * The callback is ignored and never called in this stub, whose AccountCallback declares no
     * method; in retroauth it is told when the removal has finished.
     */
    public void removeActiveAccount(String accountType, AccountCallback callback) {
        Account account = getActiveAccount(accountType);
        if (account != null) {
            accountManager.removeAccountExplicitly(account);
        }
        resetActiveAccount(accountType);
    }
}
