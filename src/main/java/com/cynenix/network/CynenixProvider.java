/*
 * Supplies the retroauth hooks for authenticated calls. Each request gets a Bearer header built
 * from the stored access token. A 401 on an early attempt triggers a blocking refresh through a
 * login service built for the same environment and version. A successful refresh stores the new
 * token pair and asks for a retry. A missing or refused refresh logs out the active account, while
 * an unreachable refresh server leaves the account in place.
 */
package com.cynenix.network;

import android.accounts.Account;
import android.app.Application;

import com.andretietz.retroauth.AndroidToken;
import com.andretietz.retroauth.AndroidTokenType;
import com.andretietz.retroauth.Provider;
import com.andretietz.retroauth.TokenStorage;
import com.cynenix.account.AccountManager;
import com.cynenix.network.environment.Environment;
import com.cynenix.network.model.Token;
import com.newrelic.agent.android.instrumentation.okhttp3.OkHttp3Instrumentation;

import okhttp3.Request;
import okhttp3.Response;

import timber.log.Timber;

public final class CynenixProvider implements Provider<Account, AndroidTokenType, AndroidToken> {

    private final CynenixLoginService retryService;
    private final AccountManager accountManager;

    public CynenixProvider(Application context, Environment environment, Version version, AccountManager accountManager) {
        this.accountManager = accountManager;
        // Built by createLoginService, so the refresh call shares the 2-second connect and read
        // timeouts and the X-UNIQUEIDENTIFIER header used by login.
        this.retryService = CynenixAuthenticationActivity.createLoginService(version, environment, context);
    }

    @Override
    public Request authenticateRequest(Request request, AndroidToken accessToken) {
        Request.Builder builder =  request.newBuilder();
        builder.header("Authorization", String.format("Bearer %s", accessToken.token));
        if (builder instanceof  Request.Builder)
            return OkHttp3Instrumentation.build( builder );
        return builder.build();
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    public boolean retryRequired(int responseCode, Response response,
                                 TokenStorage<Account, AndroidTokenType, AndroidToken> storage,
                                 Account account, AndroidTokenType tokenType, AndroidToken currentToken) {
        if (!response.isSuccessful() && response.code() == 401) {
            // A refresh is tried only when responseCode is 0 or 1; from 2 upward a 401 is returned
            // unchanged and the account is kept.
            if (responseCode < 2) {
                if (currentToken.refreshToken != null) {
                    retrofit2.Response<Token> tokenResponse;
                    try {
                        // Because refreshToken returns a Response, an HTTP error from the server
                        // arrives here as a value rather than an exception. Only transport
                        // failures reach the catch block.
                        tokenResponse = retryService.refreshToken("refresh_token", currentToken.refreshToken).blockingGet();
                    } catch (RuntimeException e) {
                        // The refresh could not be reached; the 401 is passed on and the account is kept.
                        Timber.d(e, "Token refresh NOT successful!");
                        return false;
                    }
                    if (tokenResponse.isSuccessful()) {
                        Token token = tokenResponse.body();
                        // Overwrites the stored pair so the retried request is signed with the new
                        // access token by authenticateRequest.
                        storage.storeToken(account, tokenType, new AndroidToken(token.token, token.refreshToken));
                        Timber.d("Token refresh successful!");
                        return true;
                    }
                }
                // Reached when there is no refresh token or the server refused the refresh.
                // Example: a 401, then a 400 from the refresh call, signs the user out and returns
                // false.
                accountManager.removeActiveAccount(null);
                Timber.d("Token refresh NOT successful!");
            }
        }
        return false;
    }
}
