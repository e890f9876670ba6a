package com.ixtatia.cynenix.android;

import android.app.Application;
import android.app.IntentService;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import de.rendavia.mobileshop.ticketmanager.TicketManagerLibrary;
import de.rendavia.mobileshop.ticketmanager.ticket.TickeosTicketActivity;
import de.rendavia.mticket.model.ticket.TicketReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;

import stubs.backend.Billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TicketLibraryTest {

    @Test
    public void probe() throws Exception {
        TestBackend.start();
        JsonObject t = bookHvvTicket("probe@example.com");
        Application app = RuntimeEnvironment.getApplication();
        String host = app.getString(R.string.app_tickeos_name_real);
        TicketReference ref = new TicketReference(host, t.get("providerTicketId").getAsString(), t.get("customerCode").getAsString());
        TicketManagerLibrary.syncTickets(app, Collections.singletonList(ref), true);
        runServices();
        runServices();
        runServices();
        TicketManagerLibrary.showTicket(app, ref);
        Intent next = shadowOf(app).getNextStartedActivity();
        TickeosTicketActivity a = Robolectric.buildActivity(TickeosTicketActivity.class, next).setup().get();
        print(a.getWindow().getDecorView(), "");
    }

    static void runServices() throws Exception {
        Intent i;
        while ((i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            Class<? extends IntentService> c = Class.forName(i.getComponent().getClassName()).asSubclass(IntentService.class);
            System.out.println("running " + c);
            Robolectric.buildService(c, i).create().startCommand(0, 1);
            Thread.sleep(3000);
            org.robolectric.shadows.ShadowLooper.idleMainLooper();
        }
    }

    static void print(View view, String indent) {
        String id = "";
        try {
            if (view.getId() > 0) id = " #" + view.getResources().getResourceEntryName(view.getId());
        } catch (Exception ignored) {
        }
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        System.out.println(indent + view.getClass().getSimpleName() + id + " v=" + view.getVisibility() + text);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i), indent + "  ");
        }
    }

    /** Books an HVV ticket for a new user straight at the backend stand-in; returns the booked ticket. */
    static JsonObject bookHvvTicket(String email) throws Exception {
        call("POST", "user/v1/registration/email", null, "application/json", "{\"email\":\"" + email + "\"}");
        String link = call("GET", "_stub/last-email-link?email=" + email, null, null, null);
        String token = link.replaceAll(".*token=([^&]+).*", "$1");
        String access = json(call("POST", "user/v1/auth/token", null, "application/x-www-form-urlencoded",
                "grant_type=email_token&email_token=" + token + "&username=" + email)).get("access_token").getAsString();
        call("PUT", "user/v1/users/me/pin", access, "application/json", "{\"pin\":1234}");
        Billing.setPaid(true);
        try {
            String profile = new JsonParser().parse(call("GET", "pay/v1/my/payment-profiles", access, null, null))
                    .getAsJsonArray().get(0).getAsJsonObject().get("id").getAsString();
            String product = new JsonParser().parse(call("GET", "book/v1/tickets/available?provider=hvv&zonesAmount=1", access, null, null))
                    .getAsJsonArray().get(0).getAsJsonObject().get("productId").getAsString();
            return json(call("POST", "book/v1/bookings", access, "application/json", "{\"provider\":\"hvv\",\"paymentProfileId\":\"" + profile
                    + "\",\"userPin\":1234,\"consent\":true,\"tickets\":[{\"productId\":\"" + product + "\",\"quantity\":1}]}"))
                    .getAsJsonArray("tickets").get(0).getAsJsonObject();
        } finally {
            Billing.setPaid(false);
        }
    }

    private static JsonObject json(String s) {
        return new JsonParser().parse(s).getAsJsonObject();
    }

    private static String call(String method, String path, String access, String type, String body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://localhost:8089/" + path).openConnection();
        c.setRequestMethod(method);
        if (access != null) c.setRequestProperty("Authorization", "Bearer " + access);
        if (body != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", type);
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; in != null && (n = in.read(buf)) > 0; ) b.write(buf, 0, n);
        assertEquals(path + ": " + b, true, c.getResponseCode() < 300);
        return b.toString("UTF-8");
    }
}
