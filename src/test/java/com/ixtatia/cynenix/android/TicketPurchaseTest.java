/*
 * Drives the ticket purchase screen end to end under Robolectric against the test backend. Each
 * test finds a trip by parsing the streamed trip search, logs in with PIN 1234, fetches booking
 * prerequisites for the first leg that is not walking, and opens the purchase screen with them.
 * buy() clicks through selection and checkout, runs the PIN screen itself and hands its result
 * back to the purchase screen. The ResultReceiver shadow posts results to the receiver's handler,
 * and services() starts the ticket library's services by hand, because Robolectric records started
 * services but does not run them. After each test the paid flag is reset and any purchase screen
 * is destroyed.
 */
package com.ixtatia.cynenix.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.IntentService;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.ResultReceiver;
import android.widget.CheckBox;
import android.widget.EditText;

import com.ixtatia.cynenix.android.activities.MainActivity;
import com.ixtatia.cynenix.android.activities.SSBTicketDetailsActivity;
import com.ixtatia.cynenix.android.activities.TicketPurchaseActivity;
import com.ixtatia.cynenix.android.activities.booking.EnterPinActivity;
import com.ixtatia.cynenix.android.models.booking.BookingPrerequisitesResponse;
import com.ixtatia.cynenix.android.models.v9.Leg;
import com.ixtatia.cynenix.android.models.v9.Route;
import com.ixtatia.cynenix.android.models.v9.TravelMode;
import com.ixtatia.cynenix.android.models.v9.Trip;
import com.ixtatia.cynenix.android.utils.CustomMoshiInstance;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.UUID;

import de.rendavia.mobileshop.ticketmanager.ticket.TickeosTicketActivity;
import stubs.backend.Billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 21 (with the consent of job 22): tickets for a trip's public-transport route, bought through to the ticket. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TicketPurchaseTest.PostingResultReceiver.class)
public class TicketPurchaseTest {

    /** As on a device, a ResultReceiver made with a Handler gets its results on that Handler's thread. */
    @Implements(ResultReceiver.class)
    public static class PostingResultReceiver {
        /**
         * The ResultReceiver this shadow stands for; its private handler field and onReceiveResult
         * are reached through reflection.
         */
        @RealObject ResultReceiver real;

        /**
         * With no handler, the result is delivered at once on the calling thread. With a handler,
         * it is posted and only arrives when that looper runs, for example when the main looper is
         * idled.
         */
        @Implementation
        protected void send(int code, Bundle data) {
            Handler h = ReflectionHelpers.getField(real, "mHandler");
            Runnable r = () -> ReflectionHelpers.callInstanceMethod(real, "onReceiveResult",
                    ClassParameter.from(int.class, code), ClassParameter.from(Bundle.class, data));
            if (h == null) r.run();
            else h.post(r);
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void backend() throws Exception {
        // Every login, sync and trip search in the helpers below needs the backend to be running
        // first.
        TestBackend.start();
    }

    /**
     * Kept only so that the teardown can destroy the screen; it stays null in any test that never
     * calls purchase(Trip).
     */
    private ActivityController<TicketPurchaseActivity> purchase;

    @After
    public void unpaid() {
        // Clears a paid state left by the test, so a later test does not start paid.
        Billing.setPaid(false);
        // onDestroy takes the screen off the ticket library's (static) listeners.
        if (purchase != null) purchase.pause().stop().destroy();
    }

    /**
     * setup() creates, starts and resumes the activity. Idling the main looper then runs posted
     * work, such as handler-delivered results, before the activity is returned.
     */
    static <T extends Activity> T open(Class<T> cls, Intent intent) {
        T a = Robolectric.buildActivity(cls, intent).setup().visible().get();
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }

    /** A trip between two stations with a route of the provider, as the trip search streams it. */
    static Trip trip(String from, String to, String provider) throws Exception {
        // The search answers as server-sent events, and each "data: " line carries a JSON array of
        // trips. Only lines whose text contains "providerId":"<provider>" are parsed; substring(6)
        // drops the "data: " prefix. The first trip whose provider equals the argument is
        // returned. If none matches, the AssertionError fails the test.
        String sse = TestLogin.http("GET", "app/v1/trips/search?originPlaceId=station-" + from + "&destPlaceId=station-" + to + "&departure=true", null);
        for (String line : sse.split("\n"))
            if (line.startsWith("data: ") && line.contains("\"providerId\":\"" + provider + "\""))
                for (Trip t : new CustomMoshiInstance().getMoshi().adapter(Trip[].class).fromJson(line.substring(6)))
                    if (provider.equals(t.getProvider())) return t;
        throw new AssertionError("no " + provider + " trip");
    }

    /** A logged-in user with PIN 1234 opens the purchase as the trip details' buy button does. */
    TicketPurchaseActivity purchase(Trip trip) throws Exception {
        // Login comes first, because paying and the PIN update both act on the logged-in user.
        TestLogin.login();
        TestSync.paying();
        TestSync.http("PUT", "user/v1/users/me/pin", "{\"pin\":1234}");
        Route route = trip.getBookableOrReservableRoute();
        Leg leg = null;
        // The ticket is for the first non-walking leg. Its start point is both the location sent
        // for the prerequisites and the start handed to the purchase screen.
        for (Leg l : route.legs) if (leg == null && l.travelMode != TravelMode.WALKING) leg = l;
        BookingPrerequisitesResponse pre = StationTicketsTest.sdk().getBookingService()
                .getPrerequisites(trip.getProvider(), leg.start.geoPoint.lat, leg.start.geoPoint.lng).blockingFirst();
        // The backend must report the prerequisites as met before the screen is opened.
        assertTrue(pre.status);
        // A new random UUID string is passed for each purchase as the last intent argument.
        purchase = Robolectric.buildActivity(TicketPurchaseActivity.class, TicketPurchaseActivity.Companion.createIntent(app, trip,
                route.uuid, leg.start, pre.paymentProfiles, UUID.randomUUID().toString())).setup().visible();
        TicketPurchaseActivity a = purchase.get();
        // The ticket selection loads asynchronously, so the test waits until its container is
        // shown.
        TestBackend.await(() -> a.findViewById(R.id.tickets_select_container).isShown());
        return a;
    }

    /**
     * Clicks OK only if the latest dialog is still showing, so calling this with no dialog open
     * does nothing. Idling afterwards runs whatever the click posted.
     */
    static void ok() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        if (d != null && d.isShowing()) d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Takes the preselected ticket to checkout (unless there already), buys it and enters PIN 1234, ticking the consent or not. */
    static void buy(TicketPurchaseActivity a, boolean asked, boolean consent) throws Exception {
        // Once a purchase has reached checkout, the select button is gone. A second buy on the
        // same screen therefore goes straight to the buy button.
        if (a.findViewById(R.id.tickets_select) != null) {
            a.findViewById(R.id.tickets_select).performClick();
            ok();
        }
        TestBackend.await(() -> a.findViewById(R.id.tickets_buy) != null);
        a.findViewById(R.id.tickets_buy).performClick();
        // The buy click starts the PIN screen for a result with request code 98. The same start is
        // also queued among the plain started activities, so it is taken off there too; a later
        // peek then sees the screen that follows the purchase.
        ShadowActivity.IntentForResult req = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(98, req.requestCode);
        shadowOf(a).getNextStartedActivity();
        EnterPinActivity enter = open(EnterPinActivity.class, req.intent);
        // The legal box holding the consent checkbox shows only for some providers; asked says
        // whether this one must show it.
        assertEquals(asked, enter.findViewById(R.id.container_hvv_legal).isShown());
        ((CheckBox) enter.findViewById(R.id.check_hhv_agb)).setChecked(consent);
        ((EditText) enter.findViewById(R.id.view_pin_hidden_input)).setText("1234");
        // Typing four digits makes the PIN screen finish by itself. Its result code and intent are
        // then delivered to the purchase screen as onActivityResult would receive them.
        TestBackend.await(enter::isFinishing);
        shadowOf(a).receiveResult(req.intent, shadowOf(enter).getResultCode(), shadowOf(enter).getResultIntent());
    }

    /** Plays the system for the ticket library's services. */
    void services() {
        // Drains every recorded service start and skips starts outside the ticket library's
        // package. Each remaining start is built from its class name, which must name an
        // IntentService subclass or asSubclass throws, and is run through create and one
        // startCommand.
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
            if (i.getComponent() == null || !i.getComponent().getClassName().startsWith("de.rendavia.mticket")) continue;
            try {
                Robolectric.buildService(Class.forName(i.getComponent().getClassName()).asSubclass(IntentService.class), i).create().startCommand(0, 1);
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /**
     * Returns the latest dialog's message, or null when none is showing, so await(() -> alert() !=
     * null) waits for a dialog.
     */
    static String alert() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        return d == null || !d.isShowing() ? null : String.valueOf(shadowOf(d).getMessage());
    }

    @Test
    public void hvvTicketIsBoughtWithPinAndConsentThenShownFromTheTicketLibrary() throws Exception {
        TicketPurchaseActivity a = purchase(trip("hbf", "sternschanze", "hvv"));
        assertEquals(a.getString(R.string.title_ticket_selection_hvv), a.getSupportActionBar().getTitle());
        // Between the chosen and the other tickets, HVV shows a blank spacer row.
        assertEquals("", ((android.widget.TextView) StationTicketsTest.row(a.findViewById(R.id.tickets_list), 2)).getText().toString());
        // Consent is required and ticked here, so the booking goes through.
        buy(a, true, true);
        // Each poll first runs any services the library has started since the last poll. The wait
        // ends only when a queued start is for some screen other than MainActivity.
        TestBackend.await(() -> {
            services();
            Intent i = shadowOf(a).peekNextStartedActivity();
            return i != null && !MainActivity.class.getName().equals(i.getComponent().getClassName());
        });
        assertEquals(TickeosTicketActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void refusedBookingsShowTheMappedAnswer() throws Exception {
        TicketPurchaseActivity a = purchase(trip("hbf", "sternschanze", "hvv"));
        // With consent left unticked, the refusal arrives as a dialog with the
        // ticket_puchase_error_3 text.
        buy(a, true, false);
        TestBackend.await(() -> alert() != null);
        assertEquals(a.getString(R.string.ticket_puchase_error_3), alert());
        ok();

        // With consent but no payment, the payment error shows and no further screen is started.
        Billing.setPaid(false);
        buy(a, true, true);
        TestBackend.await(() -> alert() != null);
        assertEquals(a.getString(R.string.ticket_payment_error), alert());
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void vvsTripTicketLeadsToTheSsbTicket() throws Exception {
        // A trip whose route belongs to provider "vvs"; the PIN screen must not show the legal box
        // for it.
        TicketPurchaseActivity a = purchase(trip("nettelnburg", "lohbruegge", "vvs"));
        // With the preselected ticket removed, going on asks for a ticket; adding one back goes on.
        StationTicketsTest.row(a.findViewById(R.id.tickets_list), 1).findViewById(R.id.ticket_img).performClick();
        // The ticket in row 1 has just been removed, so going on asks for a ticket instead.
        a.findViewById(R.id.tickets_select).performClick();
        assertEquals("Please choose a ticket.", alert());
        ok();
        // Tapping the image in row 4 adds a ticket, and buy() can then reach checkout.
        StationTicketsTest.row(a.findViewById(R.id.tickets_list), 4).findViewById(R.id.ticket_img).performClick();
        buy(a, false, false);
        // The purchase queues the ticket details screen first and MainActivity after it, and both
        // are checked in that order.
        TestBackend.await(() -> shadowOf(a).peekNextStartedActivity() != null);
        assertEquals(SSBTicketDetailsActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertEquals(MainActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }
}
