// Stand-in for retroauth (com.andretietz.retroauth): no version of it is served.
package com.andretietz.retroauth;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;
import retrofit2.Invocation;

/** Stores tokens on the account: the refresh token under the token type plus "_refresh". */
public final class AndroidAuthenticationHandler implements TokenStorage<Account, AndroidTokenType, AndroidToken> {
    private final AccountManager accountManager;
    private final AuthAccountManager authAccountManager;
    private final Provider<Account, AndroidTokenType, AndroidToken> provider;
    private final TokenTypeFactory<AndroidTokenType> typeFactory;

    private AndroidAuthenticationHandler(Application application, Provider<Account, AndroidTokenType, AndroidToken> provider,
                                         TokenTypeFactory<AndroidTokenType> typeFactory) {
        this.accountManager = AccountManager.get(application);
        this.authAccountManager = new AuthAccountManager(application);
        this.provider = provider;
        this.typeFactory = typeFactory;
    }

    public static AndroidAuthenticationHandler create(Application application,
                                                      Provider<Account, AndroidTokenType, AndroidToken> provider,
                                                      TokenTypeFactory<AndroidTokenType> typeFactory) {
        return new AndroidAuthenticationHandler(application, provider, typeFactory);
    }

    @Override
    public AndroidToken getToken(Account account, AndroidTokenType type) {
        String token = accountManager.peekAuthToken(account, type.tokenType);
        return token == null ? null : new AndroidToken(token, accountManager.peekAuthToken(account, type.tokenType + "_refresh"));
    }

    @Override
    public void storeToken(Account account, AndroidTokenType type, AndroidToken token) {
        accountManager.setAuthToken(account, type.tokenType, token.token);
        accountManager.setAuthToken(account, type.tokenType + "_refresh", token.refreshToken);
    }

    /**
     * Requests of @Authenticated Retrofit methods go out with the active account's token, again as
     * long as the provider asks for a retry. Without an account or token they go out unchanged.
     */
    Response intercept(Interceptor.Chain chain) throws IOException {
        Request request = chain.request();
        Invocation invocation = request.tag(Invocation.class);
        if (invocation == null || !invocation.method().isAnnotationPresent(Authenticated.class)) {
            return chain.proceed(request);
        }
        // The type factory always gets an empty array here, because this stub's Authenticated
        // carries no values; in retroauth the int values given in the annotation are handed to the
        // type factory to build the token type.
        AndroidTokenType type = typeFactory.create(new int[0]);
        Account account = authAccountManager.getActiveAccount(type.accountType);
        AndroidToken token = account == null ? null : getToken(account, type);
        if (token == null) {
            return chain.proceed(request);
        }
        for (int count = 1; ; count++) {
            Response response = chain.proceed(provider.authenticateRequest(request, token));
            if (!provider.retryRequired(count, response, this, account, type, token)) {
                return response;
            }
            response.close();
            token = getToken(account, type);
        }
    }
}
