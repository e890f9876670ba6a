package com.ixtatia.cynenix.android.utils.customchrometab;

import android.content.ComponentName;
import android.support.customtabs.CustomTabsCallback;
import android.support.customtabs.CustomTabsClient;
import android.support.customtabs.CustomTabsServiceConnection;
import android.support.customtabs.CustomTabsSession;

/**
 * Chrome tab service connection which needs to be
 * bound. Warms up the client and opens a session once connected.
 */

public class ChromeTabServiceConnection extends CustomTabsServiceConnection {
    /**
     * Set once the service connects; until then both fields are null.
     */
    private CustomTabsClient customClient;
    private CustomTabsSession customTabsSession;

    @Override
    public void onCustomTabsServiceConnected(ComponentName componentName, CustomTabsClient customTabsClient) {
        customClient = customTabsClient;
        // Set it warmup() to activate
        customClient.warmup(0L);
        // Warm-up and session creation both run only after the service connects, so
        // getCustomTabsSession returns null before that.
        customTabsSession = customClient.newSession(new CustomTabsCallback());
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        // Only the client is cleared; the session from the last connection is still returned.
        customClient = null;
    }

    protected CustomTabsSession getCustomTabsSession() {
        return customTabsSession;
    }
}
