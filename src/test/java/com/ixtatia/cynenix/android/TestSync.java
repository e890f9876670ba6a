package com.ixtatia.cynenix.android;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.*;
import android.content.*;
import android.os.Process;
import android.provider.Settings;

import com.ixtatia.cynenix.android.services.ConnectionsSyncService;

import org.robolectric.*;
import org.robolectric.shadows.*;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

/** Plays the system's SyncManager for the connections sync, and calls the backend as the logged-in user. */
public final class TestSync {
    public static final String AUTHORITY = "com.ixtatia.cynenix.android.provider.connections";

    /** A device has an ANDROID_ID (the SDK sends it as X-UNIQUEIDENTIFIER); Robolectric's has none. */
    public static void device() {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef");
    }

    static Account account() {
        Application app = RuntimeEnvironment.getApplication();
        Account[] accounts = AccountManager.get(app).getAccountsByType(app.getString(R.string.ACCOUNT_TYPE));
        return accounts.length == 0 ? null : accounts[0];
    }

    /** Runs the sync the app requested last (SyncUtils.requestSync), binding ConnectionsSyncService as the system does. */
    public static boolean run() throws Exception {
        Account account = account();
        ShadowContentResolver.Status status = account == null ? null : ShadowContentResolver.getStatus(account, AUTHORITY);
        if (status == null || status.syncRequests == 0) return false;
        status.syncRequests = 0;
        // The service keeps one adapter per process: drop the one of an earlier test's application first.
        Robolectric.buildService(ConnectionsSyncService.class, new Intent().putExtra("destroy_sync_adapter", true)).create().startCommand(0, 1);
        ConnectionsSyncService service = Robolectric.buildService(ConnectionsSyncService.class).create().get();
        ShadowBinder.setCallingUid(Process.SYSTEM_UID);
        ISyncAdapter.Stub.asInterface(service.onBind(new Intent("android.content.SyncAdapter")))
                .startSync(null, AUTHORITY, account, status.syncExtras);
        ShadowBinder.reset();
        return true;
    }

    /** The logged-in user's access token, as the app stored it. */
    public static String token() {
        Application app = RuntimeEnvironment.getApplication();
        return AccountManager.get(app).peekAuthToken(account(), app.getString(R.string.com_cynenix_auth_TOKEN_TYPE));
    }

    /** As http, for conditions: an error answer gives "". */
    public static String call(String method, String path) {
        try {
            return http(method, path, null);
        } catch (Exception e) {
            return "";
        }
    }

    /** A backend call with the user's token; returns the body. */
    public static String http(String method, String path, String json) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://localhost:8089/" + path).openConnection();
        c.setRequestMethod(method);
        c.setRequestProperty("Authorization", "Bearer " + token());
        if (json != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = c.getOutputStream()) {
                out.write(json.getBytes(StandardCharsets.UTF_8));
            }
        }
        if (c.getResponseCode() >= 400) throw new IllegalStateException(method + " " + path + " -> " + c.getResponseCode());
        try (InputStream in = c.getInputStream(); Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
            return s.hasNext() ? s.next() : "";
        }
    }
}
