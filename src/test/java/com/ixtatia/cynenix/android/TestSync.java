package com.ixtatia.cynenix.android;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.*;
import android.content.*;
import android.content.pm.*;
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

import stubs.backend.Billing;

import static org.robolectric.Shadows.shadowOf;

/** Plays the system's SyncManager for the connections sync, and calls the backend as the logged-in user. */
public final class TestSync {
    public static final String AUTHORITY = "com.ixtatia.cynenix.android.provider.connections";

    /** A device has an ANDROID_ID (the SDK sends it as X-UNIQUEIDENTIFIER); Robolectric's has none. */
    public static void device() {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef");
    }

    /**
     * A phone that runs this app has the Play Store and Play services; here both carry the Android
     * test-keys certificate (testkey.der) of a test-keys build, which play-services-basement accepts.
     */
    public static void playServices() throws Exception {
        Signature testKey = new Signature(com.google.common.io.ByteStreams.toByteArray(TestSync.class.getResourceAsStream("/testkey.der")));
        for (String name : new String[]{"com.android.vending", "com.google.android.gms"}) {
            PackageInfo info = new PackageInfo();
            info.packageName = name;
            info.versionCode = 12451000;
            info.signatures = new Signature[]{testKey};
            info.applicationInfo = new ApplicationInfo();
            info.applicationInfo.packageName = name;
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        }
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

    /**
     * Sets the billing stand-in paid and stores a card and a payment profile "Privat" with it for the
     * logged-in user through the stand-in's payment endpoints; returns the profile's id.
     */
    public static String paying() throws Exception {
        Billing.setPaid(true);
        String card = http("POST", "pay/v1/my/payment-methods", "{\"braintree\":{\"paymentMethodNonce\":\"card-nonce-1111\"}}")
                .replaceAll(".*?\"id\":\"([^\"]+)\".*", "$1");
        return http("POST", "pay/v1/my/payment-profiles", "{\"name\":\"Privat\",\"paymentMethodId\":\"" + card + "\"}")
                .replaceAll(".*?\"id\":\"(pp-[^\"]+)\".*", "$1");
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
