package com.ixtatia.cynenix.android;

import android.app.Application;
import android.app.IntentService;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ixtatia.cynenix.android.activities.MainActivity;
import com.ixtatia.cynenix.android.views.TicketView;

import de.rendavia.android.libesp.MobileShopPrefKey;
import de.rendavia.android.libesp.MobileShopPrefs;
import de.rendavia.mobileshop.ticketmanager.TickeosLibrary;
import de.rendavia.mobileshop.ticketmanager.TickeosLibraryTicketDownloadEventListener;
import de.rendavia.mobileshop.ticketmanager.TickeosLibraryTicketSyncEventListener;
import de.rendavia.mobileshop.ticketmanager.TicketManagerLibrary;
import de.rendavia.mobileshop.ticketmanager.ticket.TickeosTicketActivity;
import de.rendavia.mobileshop.ticketmanager.view.clock.TickeosTicketClock;
import de.rendavia.mobileshop.ticketmanager.view.ticket.AnimationView;
import de.rendavia.mobileshop.ticketmanager.view.ticket.CircularAnimationView;
import de.rendavia.mobileshop.ticketmanager.view.ticket.CountDownView;
import de.rendavia.mobileshop.ticketmanager.view.ticket.CountUpView;
import de.rendavia.mobileshop.ticketmanager.view.ticket.SecurityDotsView;
import de.rendavia.mticket.common.GsonUtils;
import de.rendavia.mticket.common.ServiceUtils;
import de.rendavia.mticket.database.DatabaseProvider;
import de.rendavia.mticket.model.ticket.TicketIdentification;
import de.rendavia.mticket.model.ticket.TicketMeta;
import de.rendavia.mticket.model.ticket.TicketReference;
import de.rendavia.mticket.request.HttpResponseStatus;
import de.rendavia.mticket.response.LogMessageTable;
import de.rendavia.mticket.services.log.LogService;
import de.rendavia.mticket.services.sync.tickets.TicketSyncService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import stubs.backend.Billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 25 and 67-72: the HVV ticket library (show, facade, sync, template download, log upload, signatures). */
@RunWith(RobolectricTestRunner.class)
public class TicketLibraryTest implements TickeosLibraryTicketSyncEventListener, TickeosLibraryTicketDownloadEventListener {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Event order matters: one test checks that "started" directly precedes "finished".
     */
    private final List<String> events = new ArrayList<>();

    public void onTicketSyncFinished() { events.add("synced"); }
    public void onTicketSyncFailed(HttpResponseStatus s) { events.add("sync failed"); }
    public void onTicketDownloadStarted(TicketIdentification t) { events.add("started " + id(t)); }
    public void onTicketDownloadFinished(TicketIdentification t) { events.add("finished " + id(t)); }
    /**
     * Only events that name the ticket's id are checked for by the tests.
     */
    public void onTicketDownloadFailed(TicketIdentification t, HttpResponseStatus s) { events.add("failed " + id(t)); }

    private static String id(TicketIdentification t) {
        // Null-safe, since a callback can pass no identification.
        return t == null ? null : t.getTicketId();
    }

    private void listen() {
        // The casts pick each listener overload, so both interfaces are registered; reset removes
        // the same two.
        TickeosLibrary.addLibraryEventListener((TickeosLibraryTicketSyncEventListener) this);
        TickeosLibrary.addLibraryEventListener((TickeosLibraryTicketDownloadEventListener) this);
    }

    @After
    public void reset() {
        Billing.setPaid(false);
        TickeosLibrary.removeLibraryEventListener((TickeosLibraryTicketSyncEventListener) this);
        TickeosLibrary.removeLibraryEventListener((TickeosLibraryTicketDownloadEventListener) this);
        // Restores the app's own name and key after
        // requestSignedWithAnotherKeyIsRefusedAndNothingIsStored replaced them.
        TicketManagerLibrary.updateBackendCredentials(app, app.getString(R.string.ticket_backend_app_name),
                app.getString(R.string.ticket_backend_api_key));
        // Several tests shift the library's clock with this offset; zero puts it back.
        ServiceUtils.saveServerTimeOffset(app, 0);
    }

    @Test
    public void connectionsRowShowsTheBoughtHvvTicketWithHeaderAndPage() throws Exception {
        TicketReference ref = bookHvv();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, MainActivity.createIntent(app, 0, 1)).setup().visible().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The login requested a sync; running it lists the booked ticket in the connections list.
        assertTrue(TestSync.run());
        RecyclerView list = main.findViewById(R.id.myconnections_list);
        TestBackend.await(() -> first(list, TicketView.class) != null);
        // Runs queued library services, logs included, until the ticket is stored with its
        // template, because the row click needs it.
        TestBackend.await(() -> services(true) && meta(ref) != null && meta(ref).hasTemplate());

        first(list, TicketView.class).performClick();
        // The row hands the ticket to the library's ticket screen.
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(TickeosTicketActivity.class.getName(), open.getComponent().getClassName());
        TickeosTicketActivity ticket = Robolectric.buildActivity(TickeosTicketActivity.class, open).setup().visible().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The header shows the product name on top and the stored description below.
        assertEquals("HVV Einzelkarte", text(ticket.findViewById(R.id.tickeos_ticket_header_top)));
        assertEquals(meta(ref).getDescription(), text(ticket.findViewById(R.id.tickeos_ticket_header_buttom)));
        assertNotNull(first(ticket.findViewById(R.id.tickeos_ticket_header_right), SecurityDotsView.class));
        // The ticket page is HTML loaded into the pager's WebView; its data must carry the ticket
        // number and today's colour from the backend file.
        String page = shadowOf(first(ticket.findViewById(R.id.tickeos_ticket_view_pager), WebView.class)).getLastLoadDataWithBaseURL().data;
        assertTrue(page.contains("Nr. " + ref.getTicketId()));
        assertTrue(page.contains("background:" + todaysColour()));
    }

    @Test
    public void headerFollowsTheTicketStateFromFutureToExpired() throws Exception {
        TicketReference ref = bookHvv();
        // A forced sync of just this ticket, outside the app's own sync.
        TicketManagerLibrary.syncTickets(app, Collections.singletonList(ref), true);
        // the log upload after the download is over too: every answer resets the server time offset
        TestBackend.await(() -> services(true) && confirmationUploaded(ref));
        // showTicket only starts the screen; the test builds it from that intent.
        TicketManagerLibrary.showTicket(app, ref);
        ActivityController<TickeosTicketActivity> c = Robolectric.buildActivity(TickeosTicketActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().visible();
        View left = c.get().findViewById(R.id.tickeos_ticket_header_left), right = c.get().findViewById(R.id.tickeos_ticket_header_right);
        // Before any shift, the left header holds the circular animation.
        assertNotNull(first(left, CircularAnimationView.class));

        ServiceUtils.saveServerTimeOffset(app, 10 * 60_000L);
        // Pause and resume make the screen work out the ticket state again with the new offset.
        c.pause().resume();
        // With the clock shifted by +10 min the right side counts up; with −1 h it counts down and
        // the left animation is gone; with +5 h it shows a clock.
        assertNotNull(first(right, CountUpView.class));
        ServiceUtils.saveServerTimeOffset(app, -3_600_000L);
        c.pause().resume();
        assertNotNull(first(right, CountDownView.class));
        assertNull(first(left, AnimationView.class));
        ServiceUtils.saveServerTimeOffset(app, 5 * 3_600_000L);
        c.pause().resume();
        assertNotNull(first(right, TickeosTicketClock.class));
        View background = ((ViewGroup) c.get().findViewById(R.id.tickeos_ticket_header_background)).getChildAt(0);
        // At +5 h the header background turns grey.
        assertEquals(0xFF999999, ((ColorDrawable) background.getBackground()).getColor());
    }

    @Test
    public void syncReplacesAStaleColourFileStoresTheTicketAndTellsTheListeners() throws Exception {
        TicketReference ref = bookHvv();
        // A colour file holding only one date in 2000 is stored first, so the sync must replace
        // it.
        File colours = TicketSyncService.getTicketTemplateColorFile(app, ref.getHost());
        colours.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(colours)) {
            out.write("{\"2000-01-01\":\"#000000\"}".getBytes("UTF-8"));
        }
        listen();
        assertTrue(TicketManagerLibrary.syncTickets(app, Collections.singletonList(ref), true));
        // Waits until this ticket's download is done and reported.
        TestBackend.await(() -> services(true) && events.contains("finished " + ref.getTicketId()));

        assertEquals("started " + ref.getTicketId(), events.get(events.indexOf("finished " + ref.getTicketId()) - 1));
        // After the sync the stored file equals the backend's colour file.
        assertEquals(TestLogin.http("GET", "tickeos/resources/ticket_template_colors.json", null),
                new String(Files.readAllBytes(colours.toPath()), "UTF-8"));
        assertEquals(ref.getCustomerCode(), meta(ref).getCustomerCode());
        assertTrue(meta(ref).hasTemplate());
        // The sync clears the first-sync flag and records a sync date from the last minute.
        assertFalse(TickeosLibrary.isFirstTicketSync(app));
        assertTrue(System.currentTimeMillis() - TickeosLibrary.getLastTicketSyncDate(app) < 60_000);
    }

    @Test
    public void expiredTemplateIsClearedAndTheTicketCanNoLongerBeShown() throws Exception {
        TicketReference ref = bookHvv();
        TicketManagerLibrary.syncTickets(app, Collections.singletonList(ref), true);
        // the log upload after the download is over too: every answer resets the server time offset
        TestBackend.await(() -> services(true) && confirmationUploaded(ref));

        // Two days ahead of the server clock the ticket's template is expired, and a new template
        // download clears it.
        ServiceUtils.saveServerTimeOffset(app, 2 * 86_400_000L);
        TicketManagerLibrary.downloadTicketTemplates(app, null);
        TestBackend.await(() -> services(true) && !meta(ref).hasTemplate());
        try {
            TicketManagerLibrary.showTicket(app, ref);
            // showTicket throws TicketNotFoundException for a ticket without a template; reaching
            // fail means it did not throw.
            fail("an expired ticket was shown");
        } catch (TickeosTicketActivity.TicketNotFoundException expected) {
        }
    }

    @Test
    public void downloadConfirmationWaitsForTheConnectionThenIsUploadedAndPurged() throws Exception {
        TicketReference ref = bookHvv();
        TicketManagerLibrary.syncTickets(app, Collections.singletonList(ref), true);
        // services(false) holds LogService back, so the download confirmation stays pending and
        // the backend has not yet received it.
        TestBackend.await(() -> services(false) && meta(ref) != null && meta(ref).hasTemplate() && pendingLogs().contains(ref.getTicketId()));
        assertFalse(TestLogin.http("GET", "_stub/ticket-logs", null).contains(ref.getTicketId()));

        // A connectivity broadcast makes the library queue its log upload, which services(true)
        // then runs.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        TestBackend.await(() -> services(true) && !pendingLogs().contains(ref.getTicketId()));
        String uploaded = TestLogin.http("GET", "_stub/ticket-logs", null);
        // The uploaded log carries the download confirmation for this ticket, and nothing of it is
        // pending any more.
        assertTrue(uploaded.contains("ticket_download_confirm") && uploaded.contains(ref.getTicketId()));
    }

    @Test
    public void requestSignedWithAnotherKeyIsRefusedAndNothingIsStored() throws Exception {
        TicketReference ref = bookHvv();
        // The library now signs requests with a key the backend does not expect.
        TicketManagerLibrary.updateBackendCredentials(app, "CynenixTickets", "not-the-key");
        listen();
        TicketManagerLibrary.syncTickets(app, Collections.singletonList(ref), true);
        // The sync still reports "synced".
        TestBackend.await(() -> services(true) && events.contains("synced"));
        // Late services are given half a second and one more run, so a delayed download could
        // still show up.
        Thread.sleep(500);
        services(true);
        assertNull(meta(ref));
        // No ticket is stored and no event names it.
        assertFalse(events.toString().contains(ref.getTicketId()));
    }

    @Test
    public void bodyWithAPersonalTicketIsNotSyncedWithoutTheCredentials() throws Exception {
        TicketReference ref = bookHvv();
        // a username kept without its password, and a personal ticket (no customer code) beside the anonymous one
        MobileShopPrefs.saveString(app, MobileShopPrefKey.CUSTOMER_USERNAME, "kunde");
        listen();
        TicketManagerLibrary.syncTickets(app, Arrays.asList(ref, new TicketReference(ref.getHost(), "personal-1", null)), true);
        TestBackend.await(() -> services(true) && events.contains("synced"));
        // The whole body is held back, so even the anonymous ticket is not stored.
        assertNull(meta(ref));
    }

    /** Logs a new user in, books one HVV ticket as the purchase screen does and returns its reference. */
    private TicketReference bookHvv() throws Exception {
        TestLogin.login();
        TestSync.http("PUT", "user/v1/users/me/pin", "{\"pin\":1234}");
        String profile = TestSync.paying();
        // Takes the first product the backend offers for hvv with one zone.
        String product = new JsonParser().parse(TestSync.http("GET", "book/v1/tickets/available?provider=hvv&zonesAmount=1", null))
                .getAsJsonArray().get(0).getAsJsonObject().get("productId").getAsString();
        JsonObject t = new JsonParser().parse(TestSync.http("POST", "book/v1/bookings", "{\"provider\":\"hvv\",\"paymentProfileId\":\""
                + profile + "\",\"userPin\":1234,\"consent\":true,\"tickets\":[{\"productId\":\"" + product + "\",\"quantity\":1}]}"))
                .getAsJsonObject().getAsJsonArray("tickets").get(0).getAsJsonObject();
        // The reference pairs the library's host name from app_tickeos_name_real with the booked
        // ticket's provider id and customer code.
        return new TicketReference(app.getString(R.string.app_tickeos_name_real), t.get("providerTicketId").getAsString(),
                t.get("customerCode").getAsString());
    }

    /** Plays the system: runs the ticket library's services that the app started (the log upload only if logs). */
    private boolean services(boolean logs) {
        // getNextStartedService removes each intent, so skipped intents are dropped too.
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
            // String.valueOf turns a missing component into "null", which fails the prefix test,
            // so such intents are skipped.
            String name = String.valueOf(i.getComponent() == null ? null : i.getComponent().getClassName());
            // Only the library's services are run; LogService is also skipped when logs is false.
            if (!name.startsWith("de.rendavia.mticket") || !logs && LogService.class.getName().equals(name)) continue;
            try {
                // Each service is built from its own intent and given one start, running its work
                // on the spot.
                Robolectric.buildService(Class.forName(name).asSubclass(IntentService.class), i).create().startCommand(0, 1);
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
        // Always true, so a wait condition can put it first in an && chain.
        return true;
    }

    private TicketMeta meta(TicketReference ref) {
        // Linear scan of the stored tickets by id; null if the ticket is not stored.
        for (TicketMeta m : TicketManagerLibrary.getTickets(app)) if (m.getTicketId().equals(ref.getTicketId())) return m;
        return null;
    }

    /** The ticket's download confirmation has reached the backend stand-in and nothing of it is pending. */
    private boolean confirmationUploaded(TicketReference ref) {
        // True when the backend has a log naming the ticket and none of its messages are still
        // pending.
        return TestSync.call("GET", "_stub/ticket-logs").contains(ref.getTicketId()) && !pendingLogs().contains(ref.getTicketId());
    }

    private String pendingLogs() {
        // Pending messages as JSON, so a plain contains finds a ticket id.
        return GsonUtils.getGson().toJson(new LogMessageTable(app, DatabaseProvider.getInstance(app)).getPendingMessages());
    }

    /** The colour of today (device time zone, as the ticket screen picks it) in the backend's colour file. */
    private static String todaysColour() throws Exception {
        JsonObject colours = new JsonParser().parse(TestLogin.http("GET", "tickeos/resources/ticket_template_colors.json", null)).getAsJsonObject();
        // The date key is formatted in the JVM's default time zone; Locale.US gives ASCII digits,
        // so the key matches the backend file's yyyy-MM-dd keys.
        return colours.get(new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date())).getAsString();
    }

    private static String text(View area) {
        // Each header area holds its text as the first child TextView.
        return ((TextView) ((ViewGroup) area).getChildAt(0)).getText().toString();
    }

    static <T extends View> T first(View root, Class<T> cls) {
        // Depth-first search in pre-order, the root included; returns the first view of the class,
        // or null.
        if (cls.isInstance(root)) return cls.cast(root);
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T v = first(((ViewGroup) root).getChildAt(i), cls);
                if (v != null) return v;
            }
        return null;
    }
}
