/*
 * Tests where the trip details screen, its leg rows and taps on map points lead, building on the
 * search helpers in TripSearchTest. Search results are tapped only to capture the details intent.
 * Tests read its serialized trip, or edit it, before opening screens with that intent. next()
 * waits for the next started activity and returns its class name. Assertions on that name check
 * routing by login, PIN, phone number, payment profile, provider and mobility group. Frames are
 * paused before screens open, so looping animations do not keep the main looper busy.
 */
package com.ixtatia.cynenix.android;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixtatia.cynenix.android.activities.DBOrderActivity;
import com.ixtatia.cynenix.android.activities.LegDetailsActivity;
import com.ixtatia.cynenix.android.activities.LegMapActivity;
import com.ixtatia.cynenix.android.activities.MainActivity;
import com.ixtatia.cynenix.android.activities.MobilityPointActivity;
import com.ixtatia.cynenix.android.activities.SearchResultsActivity;
import com.ixtatia.cynenix.android.activities.StationMonitorDirectPurchaseActivity;
import com.ixtatia.cynenix.android.activities.TripDetailsActivity;
import com.ixtatia.cynenix.android.activities.UnsupportedMobilitypointActivity;
import com.ixtatia.cynenix.android.activities.booking.BookingPrerequisitesActivity;
import com.ixtatia.cynenix.android.activities.car2go.Car2goLegActivity;
import com.ixtatia.cynenix.android.activities.car2go.Car2goMobilitypointActivity;
import com.ixtatia.cynenix.android.activities.payment.AddPaymentProfileActivity;
import com.ixtatia.cynenix.android.fragments.MspMapFragment;
import com.ixtatia.cynenix.android.fragments.OEPNVLegDetailsFragment;
import com.ixtatia.cynenix.android.fragments.map.FootPathFragment;
import com.ixtatia.cynenix.android.fragments.provider.mytaxi.MyTaxiBookingFragment;
import com.ixtatia.cynenix.android.fragments.provider.nextbike.NextbikeDetailsFragment;
import com.ixtatia.cynenix.android.models.PlaceMobilityPointAndTripSearch;
import com.ixtatia.cynenix.android.models.PlaceType;
import com.ixtatia.cynenix.android.models.v9.Mobilitypoint;
import com.ixtatia.cynenix.android.models.v9.MobilitygroupType;
import com.ixtatia.cynenix.android.models.v9.Route;
import com.ixtatia.cynenix.android.models.v9.SerializableLatLng;
import com.ixtatia.cynenix.android.models.v9.Trip;
import com.ixtatia.cynenix.android.navigation.LegDetailsController;
import com.ixtatia.cynenix.android.views.LegDetailsView;
import com.ixtatia.cynenix.android.views.TicketView;
import com.ixtatia.cynenix.android.views.TripView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;

import stubs.backend.Billing;

import static com.ixtatia.cynenix.android.TripSearchTest.child;
import static com.ixtatia.cynenix.android.TripSearchTest.open;
import static com.ixtatia.cynenix.android.TripSearchTest.texts;
import static com.ixtatia.cynenix.android.TripSearchTest.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 11 to 15: trip details and the buy routes, leg details, the walking map, the mobility point router. */
@RunWith(RobolectricTestRunner.class)
public class TripDetailsTest {
    final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // Runs the search test's setup on a throwaway instance, so these tests start from the same
        // state as the search tests.
        new TripSearchTest().setUp();
    }

    @After
    public void tearDown() {
        // Clears the paid state that TestSync.paying() may have left in the routing test.
        Billing.setPaid(false);
    }

    /**
     * Frames wait for the clock, which step() moves a frame at a time: loading animations loop and
     * fragment fade-outs end on a drawn frame, so frames run at once never let the looper idle.
     */
    static void paused() {
        ShadowChoreographer.setPaused(true);
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
    }

    /** Taps the first result that shows the text; returns the details screen's intent. */
    static Intent tap(SearchResultsActivity results, String shown) throws Exception {
        // Walks the TripViews by index until one's text contains shown. The loop has no limit of
        // its own, so the caller relies on some result showing that text.
        ViewGroup trips = TripSearchTest.trips(results);
        for (int i = 0; ; i++) {
            TripView v = child(trips, TripView.class, i);
            if (texts(v).contains(shown)) {
                v.performClick();
                // The details screen is only captured, not opened, so callers can read or change
                // its trip first.
                return shadowOf(results).getNextStartedActivity();
            }
        }
    }

    static Trip trip(Intent details) {
        // The trip travels as the "trip_outbound" serializable extra. The first test edits a trip
        // got this way and then reopens the details with the same intent.
        return (Trip) details.getSerializableExtra("trip_outbound");
    }

    static Route route(Trip trip, MobilitygroupType group) {
        // Returns the first route of the group, or null if the trip has none.
        for (Route r : trip.routes) if (r.mobilityGroupType == group) return r;
        return null;
    }

    /** The screen the activity starts next, by class name. */
    static String next(Activity a) throws Exception {
        // Polls until a start is queued, then takes it off the queue, so consecutive calls see
        // consecutive screens.
        until(() -> shadowOf(a).peekNextStartedActivity() != null);
        return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
    }

    static String buy(Intent details) throws Exception {
        TripDetailsActivity d = open(TripDetailsActivity.class, details);
        // Opens the details, presses buy and reports which screen the buy button started.
        d.findViewById(R.id.trip_buy_tickets).performClick();
        return next(d);
    }

    static Fragment fragment(Activity a) {
        // Leg details show their content as the fragment in R.id.container; the cast fails for any
        // other activity.
        return ((LegDetailsActivity) a).getSupportFragmentManager().findFragmentById(R.id.container);
    }

    Activity legScreen(Trip trip, Route route) {
        // Opens the leg details for the route's first leg, with null passed for the two arguments
        // that follow the context.
        return open(LegDetailsActivity.class, LegDetailsController.getLegDetailsIntent(app, null, null, trip, route, route.legs.get(0)));
    }

    @Test
    public void tripDetailsShowLegsAndPriceAndBuyAsksANewUserToLogIn() throws Exception {
        // Frames must be paused before the search opens its screens.
        paused();
        Intent s1 = tap(TripSearchTest.hbfToAltona(), "S1");
        TripDetailsActivity details = open(TripDetailsActivity.class, s1);
        ViewGroup legs = details.findViewById(R.id.containerLegs);
        assertTrue(child(legs, LegDetailsView.class, 0) != null && texts(legs).contains("Hauptbahnhof") && texts(legs).contains("Altona"));
        // The header price for the S1 trip must contain 1.90.
        assertTrue(((TextView) details.findViewById(R.id.trip_header_price)).getText().toString().contains("1.90"));
        assertEquals(details.getString(R.string.btn_buy_tickets), ((TextView) details.findViewById(R.id.trip_buy_tickets)).getText().toString());
        details.findViewById(R.id.trip_buy_tickets).performClick();
        // No user is logged in, so buy goes to the prerequisites screen.
        assertEquals(BookingPrerequisitesActivity.class.getName(), next(details));
        // A provider outside the button's list keeps the layout's text.
        route(trip(s1), MobilitygroupType.PUBLIC_TRANSPORT).providerId = "other";
        // Reopening with the changed provider still shows btn_buy_tickets, the same text as
        // before.
        assertEquals(details.getString(R.string.btn_buy_tickets), ((TextView) open(TripDetailsActivity.class, s1).findViewById(R.id.trip_buy_tickets)).getText().toString());
    }

    @Test
    public void buyIsRoutedByProviderPrerequisitesAndPaymentProfile() throws Exception {
        // The user is logged in but has no PIN yet.
        TestLogin.login();
        paused();
        SearchResultsActivity results = TripSearchTest.hbfToAltona();
        // The taxi details intent is kept so that it can be reopened after the user's data
        // changes.
        Intent taxi = tap(results, "Taxi");
        // Buy on the RE result opens the order screen, without any prerequisites check.
        assertEquals(DBOrderActivity.class.getName(), buy(tap(results, "RE")));
        // car2go without PIN, driver's licence and personal data: the prerequisites screen.
        assertEquals(BookingPrerequisitesActivity.class.getName(), buy(tap(results, "car2go")));

        // With a PIN and a phone number but no payment profile, buy on the taxi trip shows the
        // NO_PPDIALOG dialog, whose OK leads to adding a payment profile.
        TestSync.http("PUT", "user/v1/users/me/pin", "{\"pin\":1234}");
        TestSync.http("PUT", "user/v1/users/me", "{\"phoneNumber\":\"0401234567\"}");
        TripDetailsActivity unpaid = open(TripDetailsActivity.class, taxi);
        unpaid.findViewById(R.id.trip_buy_tickets).performClick();
        // This dialog lives in the platform fragment manager, not the support one, so it is looked
        // up and cast as android.app.DialogFragment.
        until(() -> unpaid.getFragmentManager().findFragmentByTag("NO_PPDIALOG") != null);
        ((android.app.DialogFragment) unpaid.getFragmentManager().findFragmentByTag("NO_PPDIALOG")).getDialog().findViewById(R.id.action_ok).performClick();
        assertEquals(AddPaymentProfileActivity.class.getName(), next(unpaid));

        // Once a payment profile exists, buy opens leg details hosting the taxi booking fragment.
        TestSync.paying();
        TripDetailsActivity paid = open(TripDetailsActivity.class, taxi);
        paid.findViewById(R.id.trip_buy_tickets).performClick();
        until(() -> shadowOf(paid).peekNextStartedActivity() != null);
        assertTrue(fragment(open(LegDetailsActivity.class, shadowOf(paid).getNextStartedActivity())) instanceof MyTaxiBookingFragment);
    }

    @Test
    public void legDetailsPickTheScreenByLegAndPublicTransportLegShowsStopsAndBuy() throws Exception {
        paused();
        SearchResultsActivity results = TripSearchTest.hbfToAltona();
        // Both details intents come from the same results screen, so two taps yield two trips.
        Trip pt = trip(tap(results, "S1")), car = trip(tap(results, "car2go"));

        // A public-transport leg gets the stop list, with all three stations, and a line label
        // starting with S1.
        Activity oepnv = legScreen(pt, route(pt, MobilitygroupType.PUBLIC_TRANSPORT));
        assertTrue(fragment(oepnv) instanceof OEPNVLegDetailsFragment);
        String stops = texts(oepnv.findViewById(R.id.oepnvlegdetails_stepslist));
        assertTrue(stops, stops.contains("Hauptbahnhof") && stops.contains("Jungfernstieg") && stops.contains("Altona"));
        assertTrue(((TextView) oepnv.findViewById(R.id.oepnvlegdetails_linedetails)).getText().toString().startsWith("S1"));
        // Book also ends at the prerequisites screen, because this test never logs in.
        oepnv.findViewById(R.id.btnBook).performClick();
        assertEquals(BookingPrerequisitesActivity.class.getName(), next(oepnv));

        // The walking route of the car2go trip is shown with the foot path map fragment.
        assertTrue(fragment(legScreen(car, route(car, MobilitygroupType.WALKING))) instanceof FootPathFragment);
        Route drive = route(car, MobilitygroupType.CAR_SHARING);
        // Car-sharing legs are routed to their own activity; the intent is only inspected, never
        // opened.
        assertEquals(Car2goLegActivity.class.getName(), LegDetailsController.getLegDetailsIntent(app, null, null, car, drive, drive.legs.get(0)).getComponent().getClassName());
        // A route without a group has no screen: the activity closes.
        drive.mobilityGroupType = null;
        // With both the group and the provider cleared, the leg screen finds nothing to show and
        // finishes while it is being created.
        drive.providerId = null;
        assertTrue(legScreen(car, drive).isFinishing());
    }

    @Test
    public void orderOfARentalOpensItsDetails() throws Exception {
        // The bike rental is made on the backend, and the sync then brings it into the connections
        // tab.
        ConnectionsTest.rentBike("nb-schanzenpark");
        MainActivity main = ConnectionsTest.connectionsTab();
        // The sync must report success before the list is checked.
        assertTrue(TestSync.run());
        RecyclerView list = main.findViewById(R.id.myconnections_list);
        TestBackend.await(() -> ConnectionsTest.first(list, TicketView.class) != null);
        ConnectionsTest.first(list, TicketView.class).performClick();
        Intent order = shadowOf(main).getNextStartedActivity();
        // The ticket row starts a view-order intent. Opening LegDetailsActivity with it later
        // shows the bike-sharing details fragment for the rented station.
        assertEquals("com.ixtatia.cynenix.android.intent.action.ACTION_VIEW_ORDER", order.getAction());
        paused();
        Activity details = open(LegDetailsActivity.class, order);
        // That fragment appears asynchronously, so the test polls for it.
        until(() -> fragment(details) instanceof NextbikeDetailsFragment);
        assertTrue(texts(details.findViewById(R.id.container)).contains("Schanzenpark"));
    }

    @Test
    public void walkingLegOpensTheFootPathMap() throws Exception {
        paused();
        // The destination is a point of interest near the station, so the results include a trip
        // that only walks.
        SearchResultsActivity results = TripSearchTest.search(TripSearchTest.station("jungfernstieg", "Jungfernstieg", 53.5526, 9.9934),
                new PlaceMobilityPointAndTripSearch(PlaceType.POI, null, new SerializableLatLng(53.56, 9.983), null, "poi-2", "Planten un Blomen"));
        Intent walkOnly = null;
        ViewGroup trips = TripSearchTest.trips(results);
        // Taps every result in turn and keeps the last trip whose only route is walking. The loop
        // stops at the first index where child returns null.
        for (int i = 0; child(trips, TripView.class, i) != null; i++) {
            child(trips, TripView.class, i).performClick();
            Intent d = shadowOf(results).getNextStartedActivity();
            if (trip(d).routes.size() == 1 && trip(d).routes.get(0).mobilityGroupType == MobilitygroupType.WALKING) walkOnly = d;
        }
        TripDetailsActivity details = open(TripDetailsActivity.class, walkOnly);
        // Tapping the walking leg row opens the leg map rather than leg details.
        child(details.findViewById(R.id.containerLegs), LegDetailsView.class, 0).performClick();
        Intent mapIntent = shadowOf(details).getNextStartedActivity();
        assertEquals(LegMapActivity.class.getName(), mapIntent.getComponent().getClassName());

        // With location allowed, follow-me asks Play services' fused provider, which this device lacks.
        TripSearchTest.locatedAt(53.5526, 9.9934);
        // The map is opened only after the location is set, so follow-me starts from the
        // Jungfernstieg coordinates.
        LegMapActivity map = open(LegMapActivity.class, mapIntent);
        // The info panel must list the street name as well as the start station.
        until(() -> texts(map.findViewById(R.id.vInfos)).contains("Marseiller Straße"));
        assertTrue(texts(map.findViewById(R.id.vInfos)).contains("Jungfernstieg"));
    }

    @Test
    public void tappedMobilityPointOpensTheScreenForItsKind() throws Exception {
        paused();
        MainActivity main = open(MainActivity.class, new Intent());
        // The map fragment is found under the tag "map" in the main screen's support fragment
        // manager.
        MspMapFragment map = (MspMapFragment) main.getSupportFragmentManager().findFragmentByTag("map");
        Mobilitypoint car = null;
        // Taps every point in the bounding box. Each tap must start some screen, because next()
        // waits for one. The screen is checked only for four groups, and car keeps the last
        // car-sharing point.
        for (Mobilitypoint p : map.getCynenixClassicSdk().invoke().getMobilityService().getMobilitypoints(53.54, 9.98, 53.56, 10.01).blockingFirst()) {
            map.onClusterItemClick(p);
            String opened = next(main);
            if (p.mobilitygroupType == MobilitygroupType.PUBLIC_TRANSPORT) assertEquals(StationMonitorDirectPurchaseActivity.class.getName(), opened);
            if (p.mobilitygroupType == MobilitygroupType.BIKE_SHARING || p.mobilitygroupType == MobilitygroupType.TAXI)
                assertEquals(MobilityPointActivity.class.getName(), opened);
            if (p.mobilitygroupType == MobilitygroupType.CAR_SHARING) {
                assertEquals(Car2goMobilitypointActivity.class.getName(), opened);
                car = p;
            }
        }
        // A car-sharing point of a provider the app does not know.
        map.onClusterItemClick(new Mobilitypoint(car.place, "other-1", car.detailType, "Other", MobilitygroupType.CAR_SHARING, "othercarsharing",
                "1", car.details, car.properties, car.bookingAttributes, true, true, car.agencies));
        // A copy of that car-sharing point under the unknown provider "othercarsharing" opens the
        // unsupported screen. This needs at least one car-sharing point in the box.
        Intent unsupported = shadowOf(main).getNextStartedActivity();
        assertEquals(UnsupportedMobilitypointActivity.class.getName(), unsupported.getComponent().getClassName());
        Activity info = open(UnsupportedMobilitypointActivity.class, unsupported);
        // The unsupported screen shows the no_info_available text in its container.
        assertTrue(texts(info.findViewById(R.id.container)).contains(info.getString(R.string.no_info_available)));
    }
}
