package com.cynenix.network;

import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

import com.andretietz.retroauth.AuthenticationService;
import com.andretietz.retroauth.RetroauthAuthenticationService;
import com.cynenix.network.cache.Cache;

import dagger.android.AndroidInjection;

import timber.log.Timber;

/**
 * This is the MAIN Service class for the cynenix auth library.
 * To enable the service you'll have to add the <service></service> block to the manifest.
 * If you don't enable it, you won't be able to use the rest of the library!
 */
public final class CynenixAuthenticationService extends AuthenticationService {

    /* action to bind the service, looked up via string resource */
    private String action;

    /**
     * This stays null when injection fails, and the authenticator then receives null.
     */
    Cache userCache;

    @Override
    public void onCreate() {
        try {
            // Injection runs before super.onCreate and is optional. Apps without dagger get only a
            // debug log message.
            AndroidInjection.inject(this);
        } catch (Exception e) {
            Timber.d("Couldn't inject cache! If you're not using dagger, ignore this warning!");
        }
        super.onCreate();
        // The action must be a non-empty string resource. Otherwise the service fails on create
        // rather than on first bind.
        this.action = getString(R.string.com_cynenix_auth_ACTION);
        if (TextUtils.isEmpty(action)) {
            throw new RuntimeException(String.format("When using the %s you need to define an action string <string name=\"com_cynenix_auth_ACTION\" translatable=\"false\">your action</string>",
                    RetroauthAuthenticationService.class.getSimpleName()));
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // A new authenticator is created for each bind, always with the same action and cache.
        return new CynenixAccountAuthenticator(this, getLoginAction(this), userCache).getIBinder();
    }

    @Override
    public String getLoginAction(Context context) {
        return this.action;
    }
}
