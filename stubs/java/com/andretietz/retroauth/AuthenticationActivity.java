// Stand-in for retroauth (com.andretietz.retroauth): no version of it is served.
package com.andretietz.retroauth;

import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * Login screen behind the authenticator. The account type comes from the "accountType" extra; an
 * AccountAuthenticatorResponse passed in the intent gets the account, or a cancel on finish.
 */
public abstract class AuthenticationActivity extends AppCompatActivity {
    private AccountManager accountManager;
    private AccountAuthenticatorResponse response;
    private Bundle result;
    private String accountType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        accountManager = AccountManager.get(this);
        accountType = getIntent().getStringExtra("accountType");
        response = getIntent().getParcelableExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE);
        if (response != null) {
            response.onRequestContinued();
        }
    }

    protected Account createOrGetAccount(String accountName) {
        Account account = new Account(accountName, accountType);
        accountManager.addAccountExplicitly(account, null, null);
        return account;
    }

    protected void storeToken(Account account, String tokenType, String token, String refreshToken) {
        accountManager.setAuthToken(account, tokenType, token);
        accountManager.setAuthToken(account, tokenType + "_refresh", refreshToken);
    }

    protected void storeUserData(Account account, String key, String value) {
        accountManager.setUserData(account, key, value);
    }

    protected void finalizeAuthentication(Account account) {
        new AuthAccountManager(getApplication()).setActiveAccount(account.type, account.name);
        result = new Bundle();
        result.putString(AccountManager.KEY_ACCOUNT_NAME, account.name);
        result.putString(AccountManager.KEY_ACCOUNT_TYPE, account.type);
        finish();
    }

    @Override
    public void finish() {
        if (response != null) {
            if (result != null) {
                response.onResult(result);
            } else {
                response.onError(AccountManager.ERROR_CODE_CANCELED, "canceled");
            }
            response = null;
        }
        super.finish();
    }
}
