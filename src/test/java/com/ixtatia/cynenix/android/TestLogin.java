package com.ixtatia.cynenix.android;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import com.cynenix.account.CynenixAccountManager;
import com.facebook.FacebookSdk;
import com.facebook.internal.FacebookInitProvider;
import com.ixtatia.cynenix.android.activities.CynenixLoginActivity;
import com.ixtatia.cynenix.android.activities.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

import static org.robolectric.Shadows.shadowOf;

/** Logs a new user in the way the app does: e-mail login, then the mailed link through checkForEmailToken. */
public final class TestLogin {

    /** Registers a new user on the backend stand-in, logs in and returns the e-mail. */
    public static String login() throws Exception {
        TestBackend.start();
        facebookInit();
        String email = "user" + System.nanoTime() + "@example.com";
        http("POST", "user/v1/registration/email", "{\"email\":\"" + email + "\"}");
        String registrationLink = http("GET", "_stub/last-email-link?email=" + email, null);
        Application app = RuntimeEnvironment.getApplication();
        ActivityController<CynenixLoginActivity> entry = Robolectric.buildActivity(CynenixLoginActivity.class, CynenixLoginActivity.Companion.createEmailIntent(app, email)).setup();
        TestBackend.await(() -> !registrationLink.equals(link(email)));
        ActivityController<CynenixLoginActivity> confirm = openLink(link(email));
        TestBackend.await(() -> new CynenixAccountManager(app).isLoggedIn());
        // Both login screens are left as the user leaves them; their Google client's dialog (this
        // device has no Play services) goes with them instead of lingering over later screens.
        entry.pause().stop().destroy();
        confirm.pause().stop().destroy();
        shadowOf(app).clearNextStartedActivities();
        return email;
    }

    /** Robolectric creates no manifest provider at start; the Facebook SDK initialises in its one. */
    public static void facebookInit() {
        if (!FacebookSdk.isInitialized())
            Robolectric.setupContentProvider(FacebookInitProvider.class, "com.ixtatia.cynenix.android.FacebookInitProvider");
    }

    /** The mailed link opens MainActivity, whose onResume hands it on; builds the login screen it starts. */
    public static ActivityController<CynenixLoginActivity> openLink(String link) {
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(link))).setup();
        for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; )
            if (i.hasExtra("email_token")) return Robolectric.buildActivity(CynenixLoginActivity.class, i).setup();
        return null;
    }

    /** The last link the backend stand-in mailed to this address. */
    public static String link(String email) {
        try {
            return http("GET", "_stub/last-email-link?email=" + email, null);
        } catch (Exception e) {
            return null;
        }
    }

    static String http(String method, String path, String json) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://localhost:8089/" + path).openConnection();
        c.setRequestMethod(method);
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
