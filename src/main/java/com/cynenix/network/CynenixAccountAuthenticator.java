/*
 * Answers the system account manager for this app's account type. Adding an account returns a
 * bundle that holds the login intent instead of a result, and so does asking for a token when none
 * is stored. The caller then starts the login activity, which replies later through the response
 * object packed into that intent. A stored token comes back directly, together with the account's
 * name and type. Removal is allowed unconditionally after the user cache is wiped, and the other
 * five operations return null.
 */
package com.cynenix.network;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.cynenix.network.cache.Cache;

/**
 * Authenticator behind {@link CynenixAuthenticationService}. New accounts and missing tokens are
 * handled by the login activity registered for the login action.
 */
final class CynenixAccountAuthenticator extends AbstractAccountAuthenticator {

    /**
     * Reaches the system AccountManager when tokens are peeked, and is also handed to the
     * superclass.
     */
    private final Context context;
    /**
     * Action of the login activity; it is passed unchanged into every intent built by loginIntent.
     */
    private final String loginAction;
    /**
     * May be null, in which case removal skips the wipe.
     */
    private final Cache userCache;

    CynenixAccountAuthenticator(Context context, String loginAction, Cache userCache) {
        super(context);
        this.context = context;
        this.loginAction = loginAction;
        this.userCache = userCache;
    }

    /**
     * KEY_INTENT tells the account manager to launch this intent rather than treat the bundle as a
     * result. The response rides along inside the intent so the activity can report the outcome to
     * the original caller.
     */
    private Bundle loginIntent(AccountAuthenticatorResponse response, String accountType, String tokenType) {
        final Intent intent = CynenixAuthenticationActivity.createLoginIntent(loginAction, accountType, tokenType)
                .putExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE, response);
        final Bundle bundle = new Bundle();
        bundle.putParcelable(AccountManager.KEY_INTENT, intent);
        return bundle;
    }

    @Override
    public Bundle addAccount(AccountAuthenticatorResponse response, String accountType, String authTokenType,
                             String[] requiredFeatures, Bundle options) {
        return loginIntent(response, accountType, authTokenType);
    }

    @Override
    public Bundle getAuthToken(AccountAuthenticatorResponse response, Account account, String authTokenType,
                               Bundle options) {
        // peekAuthToken reads only the token stored on the device and never calls the server. A
        // null or empty token falls through to the login intent, so the caller gets an activity to
        // start instead of a token.
        final String token = AccountManager.get(context).peekAuthToken(account, authTokenType);
        if (TextUtils.isEmpty(token)) {
            return loginIntent(response, account.type, authTokenType);
        }
        final Bundle bundle = new Bundle();
        bundle.putString(AccountManager.KEY_ACCOUNT_NAME, account.name);
        bundle.putString(AccountManager.KEY_ACCOUNT_TYPE, account.type);
        bundle.putString(AccountManager.KEY_AUTHTOKEN, token);
        return bundle;
    }

    @Override
    public Bundle getAccountRemovalAllowed(AccountAuthenticatorResponse response, Account account) {
        // Cached user data belongs to the account that is about to go.
        if (userCache != null) {
            userCache.clear();
        }
        final Bundle bundle = new Bundle();
        // true lets the system go ahead and delete the account.
        bundle.putBoolean(AccountManager.KEY_BOOLEAN_RESULT, true);
        return bundle;
    }

    @Override
    public Bundle editProperties(AccountAuthenticatorResponse response, String accountType) {
        return null;
    }

    @Override
    public Bundle confirmCredentials(AccountAuthenticatorResponse response, Account account, Bundle options) {
        return null;
    }

    @Override
    public String getAuthTokenLabel(String authTokenType) {
        return null;
    }

    @Override
    public Bundle updateCredentials(AccountAuthenticatorResponse response, Account account, String authTokenType,
                                    Bundle options) {
        return null;
    }

    @Override
    public Bundle hasFeatures(AccountAuthenticatorResponse response, Account account, String[] features) {
        return null;
    }
}
