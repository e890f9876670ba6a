package com.ixtatia.cynenix.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.github.salomonbrys.kodein.KodeinAware;
import com.google.gson.JsonParser;
import com.ixtatia.cynenix.android.activities.DirectTicketPurchaseActivity;
import com.ixtatia.cynenix.android.activities.MainActivity;
import com.ixtatia.cynenix.android.activities.PlacesActivity;
import com.ixtatia.cynenix.android.activities.SSBTicketDetailsActivity;
import com.ixtatia.cynenix.android.activities.StationMonitorDirectPurchaseActivity;
import com.ixtatia.cynenix.android.activities.ZoneSelectionActivity;
import com.ixtatia.cynenix.android.activities.booking.BookingPrerequisitesActivity;
import com.ixtatia.cynenix.android.activities.booking.EnterPinActivity;
import com.ixtatia.cynenix.android.activities.user.CynenixClassicSdkTypeReference;
import com.ixtatia.cynenix.android.activities.user.PersonalDataActivity;
import com.ixtatia.cynenix.android.adapters.ZoneSelectionAdapter;
import com.ixtatia.cynenix.android.models.v9.MobilitygroupType;
import com.ixtatia.cynenix.android.models.v9.Mobilitypoint;
import com.ixtatia.cynenix.android.models.v9.Ticket;
import com.ixtatia.cynenix.android.navigation.MobilityPointDetailsController;
import com.ixtatia.cynenix.android.realm.BookingRealm;
import com.ixtatia.cynenix.android.networking.CynenixClassicSdk;
import com.ixtatia.cynenix.android.views.TicketView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import io.realm.Realm;
import stubs.backend.Billing;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 16-18 and 24 (station monitor, zone selection, direct purchase, SSB tickets) and the booking prerequisites. */
@RunWith(RobolectricTestRunner.class)
public class StationTicketsTest {

    @Before
    public void backend() throws Exception {
        // Every call also sets the ANDROID_ID and the ButterKnife click flag; the server itself is
        // started only once per JVM.
        TestBackend.start();
    }

    @After
    public void unpaid() {
        // paying() and zoneTicketIsBoughtAtTheStationAndShown set the flag to paid, so each test
        // must start from unpaid.
        Billing.setPaid(false);
    }

    static CynenixClassicSdk sdk() {
        // Looks up the SDK in the application's Kodein container; this only works while the test
        // application implements KodeinAware, otherwise the cast throws.
        return ((KodeinAware) RuntimeEnvironment.getApplication()).getKodein().getTyped().instance(new CynenixClassicSdkTypeReference());
    }

    /** The public-transport point of a station as the map gets it, by its provider. */
    static Mobilitypoint station(String provider) {
        // blockingFirst waits for the service's first emission over this fixed area; the first
        // public-transport point whose providerId matches wins.
        for (Mobilitypoint p : sdk().getMobilityService().getMobilitypoints(53.3, 9.7, 53.8, 10.3).blockingFirst())
            if (p.mobilitygroupType == MobilitygroupType.PUBLIC_TRANSPORT && provider.equals(p.providerId)) return p;
        // Returns null when nothing matches; monitor turns that into an assertion failure.
        return null;
    }

    static <T extends Activity> T open(Class<T> cls, Intent intent) {
        // setup drives the activity through create, start and resume, and visible attaches its
        // window so views get laid out.
        T a = Robolectric.buildActivity(cls, intent).setup().visible().get();
        // Runs the tasks the screen posted while starting, so its first state is on screen before
        // the caller looks.
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }

    /** The monitor of a station, opened as a tap on its map marker opens it. */
    static StationMonitorDirectPurchaseActivity monitor(String provider) {
        Mobilitypoint point = station(provider);
        // Fails here with a clear message instead of an NPE inside getMobilitypointDetailsIntent.
        assertNotNull(point);
        StationMonitorDirectPurchaseActivity m = open(StationMonitorDirectPurchaseActivity.class,
                MobilityPointDetailsController.getMobilitypointDetailsIntent(RuntimeEnvironment.getApplication(), point));
        // Only the prefix is checked, so extra text after the point's name in the title still
        // passes; this proves that the intended point was opened.
        assertTrue(((TextView) m.findViewById(R.id.tv_station_name)).getText().toString().startsWith(point.name));
        return m;
    }

    static View row(RecyclerView list, int i) {
        // In a test window nothing lays the list out, so it has no children; an exact 1080×1920
        // measure plus layout makes the adapter bind its visible rows.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        // Returns null when row i is not among the laid-out children; callers re-run this after
        // every adapter change.
        return list.getChildAt(i);
    }

    static Intent next(Activity a, Class<?> expected) throws Exception {
        // Peek leaves the queue as it is, so the wait does not consume the start it waits for.
        TestBackend.await(() -> shadowOf(a).peekNextStartedActivity() != null);
        // getNextStartedActivity removes the intent, so two calls in a row check two starts in the
        // order the screen made them.
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(expected.getName(), i.getComponent().getClassName());
        return i;
    }

    /** TestBackend.await with room for downloads on a busy machine. */
    static void slowly(java.util.function.BooleanSupplier condition) throws Exception {
        // Up to five rounds of TestBackend.await (about 400×25 ms each) swallow the failure, and a
        // sixth await reports it, giving roughly a minute in total.
        for (int i = 0; i < 5 && !condition.getAsBoolean(); i++) {
            try {
                TestBackend.await(condition);
            } catch (AssertionError again) {
            }
        }
        TestBackend.await(condition);
    }

    /** Buy on the checkout, then the PIN 1234 on the PIN screen. */
    static void pay(Activity buy) throws Exception {
        // The buy button starts the PIN screen for a result.
        buy.findViewById(R.id.tickets_buy).performClick();
        ShadowActivity.IntentForResult req = shadowOf(buy).getNextStartedActivityForResult();
        // Robolectric records a start for result in the plain started queue as well; this discards
        // that copy so a later next() sees only the starts after the PIN.
        shadowOf(buy).getNextStartedActivity();
        EnterPinActivity enter = open(EnterPinActivity.class, req.intent);
        // 1234 matches the PIN that the tests store with PUT user/v1/users/me/pin.
        PinTest.type(enter, R.id.pin_view, "1234");
        TestBackend.await(enter::isFinishing);
        // Delivers the PIN screen's result to the checkout as the system would, and that delivery
        // triggers the payment.
        shadowOf(buy).receiveResult(req.intent, shadowOf(enter).getResultCode(), shadowOf(enter).getResultIntent());
    }

    @Test
    public void stationMonitorShowsDeparturesAndOpensPlaceSearch() throws Exception {
        StationMonitorDirectPurchaseActivity monitor = monitor("hvv");
        RecyclerView rows = monitor.findViewById(R.id.rv_upcoming_connections);
        // Departures arrive from the network on other threads, so the test waits for the adapter
        // to have rows.
        TestBackend.await(() -> rows.getAdapter().getItemCount() > 0);
        // The line and destination end where the departure time begins.
        assertEquals(row(rows, 0).findViewById(R.id.tv_monitor_scheduled_departure).getLeft(), row(rows, 0).findViewById(R.id.tv_monitor_line).getRight());
        // Tapping a departure row opens the place search, which next checks.
        row(rows, 0).findViewById(R.id.cont_station_monitor_row).performClick();
        next(monitor, PlacesActivity.class);
        // For this hvv station the direct-purchase button stays hidden.
        assertEquals(View.INVISIBLE, monitor.findViewById(R.id.fab_direct_purchase).getVisibility());
    }

    @Test
    public void buyWithoutLoginPinOrPaymentLeadsToThePrerequisites() throws Exception {
        StationMonitorDirectPurchaseActivity monitor = monitor("vvs");
        // With no user logged in, the purchase goes to the prerequisites screen instead of zone
        // selection.
        monitor.findViewById(R.id.fab_direct_purchase).performClick();
        BookingPrerequisitesActivity pre = open(BookingPrerequisitesActivity.class, next(monitor, BookingPrerequisitesActivity.class));
        RecyclerView rows = pre.findViewById(R.id.rv_prerequisites);
        // Logged out, login is the only missing prerequisite listed.
        assertEquals(1, rows.getAdapter().getItemCount());
        assertEquals(pre.getString(R.string.lt_login), ((TextView) row(rows, 0).findViewById(R.id.tv_prerequisiste_name)).getText().toString());

        TestLogin.login();
        monitor.findViewById(R.id.fab_direct_purchase).performClick();
        pre = open(BookingPrerequisitesActivity.class, next(monitor, BookingPrerequisitesActivity.class));
        rows = pre.findViewById(R.id.rv_prerequisites);
        // Once logged in, the list grows to two rows, with PIN creation first.
        assertEquals(2, rows.getAdapter().getItemCount());
        assertEquals(pre.getString(R.string.title_create_pin), ((TextView) row(rows, 0).findViewById(R.id.tv_prerequisiste_name)).getText().toString());
        // Done moves on to personal data and closes the prerequisites screen.
        pre.findViewById(R.id.btn_prerequisites_done).performClick();
        next(pre, PersonalDataActivity.class);
        assertTrue(pre.isFinishing());
    }

    @Test
    public void zoneTicketIsBoughtAtTheStationAndShown() throws Exception {
        TestLogin.login();
        // With a login, a payment profile and a PIN, every prerequisite is met, so the purchase
        // button leads to zone selection.
        TestSync.paying();
        TestSync.http("PUT", "user/v1/users/me/pin", "{\"pin\":1234}");
        StationMonitorDirectPurchaseActivity monitor = monitor("vvs");
        monitor.findViewById(R.id.fab_direct_purchase).performClick();

        ZoneSelectionActivity zones = open(ZoneSelectionActivity.class, next(monitor, ZoneSelectionActivity.class));
        RecyclerView zoneRows = zones.findViewById(R.id.rv_zones);
        // The screen's list settles at exactly two zones.
        TestBackend.await(() -> zoneRows.getAdapter().getItemCount() == 2);
        // the zones given twice in a row are still listed once each
        ZoneSelectionAdapter zoneAdapter = (ZoneSelectionAdapter) zoneRows.getAdapter();
        // The same tickets the screen got in its intent are fed to the adapter again, twice.
        List<Ticket> tickets = zones.getIntent().getParcelableArrayListExtra("com.ixtatia.cynenix.android.activities.PARAM_TICKETS");
        zoneAdapter.addItems(tickets);
        zoneAdapter.addItems(tickets);
        shadowOf(Looper.getMainLooper()).idle();
        // Still two, so addItems keeps each ticket once.
        assertEquals(2, zoneAdapter.getItemCount());
        assertEquals("Nahbereich", ((TextView) row(zoneRows, 0).findViewById(R.id.tv_zone_selection)).getText().toString());
        row(zoneRows, 0).findViewById(R.id.cont_row_zone_selection).performClick();

        DirectTicketPurchaseActivity buy = open(DirectTicketPurchaseActivity.class, next(zones, DirectTicketPurchaseActivity.class));
        buy.findViewById(R.id.tickets_select).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // paying() left the flag paid; clearing it makes the first payment fail.
        Billing.setPaid(false);
        pay(buy);
        TestBackend.await(() -> TicketPurchaseTest.alert() != null);
        // The alert shows the payment-failed text; ok dismisses it so the second attempt can show
        // its own dialogs.
        assertEquals(buy.getString(R.string.payment_failed_description), TicketPurchaseTest.alert());
        TicketPurchaseTest.ok();
        Billing.setPaid(true);
        // With billing paid again, the same checkout pays successfully.
        pay(buy);

        SSBTicketDetailsActivity ticket = open(SSBTicketDetailsActivity.class, next(buy, SSBTicketDetailsActivity.class));
        // The details screen is started before MainActivity, and next checks that order.
        next(buy, MainActivity.class);
        assertEquals("Einzelkarte", ((TextView) ticket.findViewById(R.id.ticket_name)).getText().toString());
        ImageView image = ticket.findViewById(R.id.ticket_image);
        // The ticket image is downloaded after the screen opens, so the test waits for the
        // drawable.
        TestBackend.await(() -> image.getDrawable() != null);
    }

    @Test
    public void storedBookingIsShownFromItsConnection() throws Exception {
        TestLogin.login();
        TestSync.http("PUT", "user/v1/users/me/pin", "{\"pin\":1234}");
        String profile = TestSync.paying();
        // The booking is made on the backend directly, with two tickets for station Bergedorf, so
        // only the sync brings it to the app.
        String booking = TestSync.http("POST", "book/v1/bookings", "{\"provider\":\"vvs\",\"paymentProfileId\":\"" + profile + "\",\"userPin\":\"1234\","
                + "\"station\":\"Bergedorf\",\"tickets\":[{\"productId\":\"vvs:Nahbereich:Einzelkarte\",\"quantity\":2}]}");
        // Opens MainActivity with the arguments 0 and 1, which show myconnections_list.
        MainActivity main = open(MainActivity.class, MainActivity.createIntent(RuntimeEnvironment.getApplication(), 0, 1));
        // True only if the login made the app request a sync, which run then performs.
        assertTrue(TestSync.run());
        RecyclerView list = main.findViewById(R.id.myconnections_list);
        // The booking's id from the POST answer is used to find its Realm record.
        String id = new JsonParser().parse(booking).getAsJsonObject().get("id").getAsString();
        // the sync stores the booking with its ticket images once both are downloaded
        slowly(() -> TicketLibraryTest.first(list, TicketView.class) != null
                && Realm.getDefaultInstance().where(BookingRealm.class).equalTo("bookingId", id).findFirst() != null);
        // The connection row opens the stored booking's details.
        TicketLibraryTest.first(list, TicketView.class).performClick();

        SSBTicketDetailsActivity ticket = open(SSBTicketDetailsActivity.class, next(main, SSBTicketDetailsActivity.class));
        ViewPager pages = ticket.findViewById(R.id.viewpager);
        // Two pages, one per ticket of quantity 2.
        TestBackend.await(() -> pages.getAdapter().getCount() == 2);
        TestBackend.await(() -> ((ImageView) ticket.findViewById(R.id.ticket_image)).getDrawable() != null);
        // The origin line is the ticket_from_format string filled with the booked station.
        assertEquals(ticket.getString(R.string.ticket_from_format, "Bergedorf"), ((TextView) ticket.findViewById(R.id.ticket_from)).getText().toString());
    }
}
