/*
 * Robolectric tests of bike-sharing stations. A station is found among the mobility points the
 * app's SDK returns for a fixed area, and its detail screen is opened as a map marker would open
 * it. The tests then rent a bike, check what is stored, and return the bike through the
 * connections list. The helpers read stored orders from the app's content provider by substring
 * search in their JSON. Before each test the device is prepared by TestSync.device, and after each
 * test billing is reset to unpaid so a paying test does not affect the next.
 */
package com.ixtatia.cynenix.android;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.*;

import com.github.salomonbrys.kodein.KodeinAware;
import com.ixtatia.cynenix.android.activities.*;
import com.ixtatia.cynenix.android.activities.user.CynenixClassicSdkTypeReference;
import com.ixtatia.cynenix.android.models.v9.*;
import com.ixtatia.cynenix.android.navigation.MobilityPointDetailsController;
import com.ixtatia.cynenix.android.networking.CynenixClassicSdk;
import com.ixtatia.cynenix.android.provider.OrdersProvider;
import com.ixtatia.cynenix.android.views.TicketView;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;

import stubs.backend.Billing;

import java.util.ArrayList;
import java.util.List;

import static com.ixtatia.cynenix.android.ConnectionsTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 36-38: a nextbike station, renting a bike there, returning it. */
@RunWith(RobolectricTestRunner.class)
public class BikeTest {

    @Before
    public void device() {
        TestSync.device();
    }

    @After
    public void unpaid() {
        Billing.setPaid(false);
    }

    static CynenixClassicSdk sdk() {
        // The SDK comes from the application's Kodein container, so the tests query the same
        // instance the app's screens use.
        return ((KodeinAware) RuntimeEnvironment.getApplication()).getKodein().getTyped().instance(new CynenixClassicSdkTypeReference());
    }

    /** A mobility point as the map gets it. */
    static Mobilitypoint point(MobilitygroupType group, String id) {
        // The coordinates are fixed, so the station must lie in that area. blockingFirst waits
        // only for the first emission, and null is returned when no point matches both group and
        // id.
        for (Mobilitypoint p : sdk().getMobilityService().getMobilitypoints(53.3, 9.7, 53.8, 10.3).blockingFirst())
            if (p.mobilitygroupType == group && id.equals(p.id)) return p;
        return null;
    }

    /** The point's screen as a marker tap on the map opens it. */
    static Activity open(Mobilitypoint point) {
        return start(MobilityPointDetailsController.getMobilitypointDetailsIntent(RuntimeEnvironment.getApplication(), point));
    }

    static Button bike(Activity station, int n) {
        ViewGroup list = station.findViewById(R.id.nextbikestationdetail_list);
        // found counts only Button children, so n indexes bikes among buttons and skips other
        // rows. For n = 0, the first Button is returned because found++ compares 0 before it
        // increments. Null is returned when there are fewer than n + 1 buttons.
        for (int i = 0, found = 0; i < list.getChildCount(); i++)
            if (list.getChildAt(i) instanceof Button && found++ == n) return (Button) list.getChildAt(i);
        return null;
    }

    static int orders(String text) {
        // Reads every stored order and counts a row once if its order_json contains text, such as
        // a vehicle id or "\"FINISHED\"". The try-with-resources closes the cursor even when an
        // assertion in the loop throws.
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(OrdersProvider.ORDERS_URI, null, null, null, null)) {
            int n = 0;
            while (c.moveToNext()) if (c.getString(c.getColumnIndexOrThrow("order_json")).contains(text)) n++;
            return n;
        }
    }

    @Test
    public void stationListsItsBikesAndHotline() throws Exception {
        TestBackend.start();
        Mobilitypoint point = point(MobilitygroupType.BIKE_SHARING, "nb-altona");
        Activity screen = open(point);
        assertEquals("Bahnhof Altona", ((TextView) screen.findViewById(R.id.nextbikestationdetail_station_number)).getText().toString());
        // The button for the last entry of point.details must exist, which requires one bike
        // button per entry.
        assertNotNull(bike(screen, point.details.size() - 1));
        screen.findViewById(R.id.nextbikestationdetail_details_hotline).performClick();
        assertEquals("tel:040 69205046", shadowOf(screen).getNextStartedActivity().getData().toString());
        bike(screen, 0).performClick();
        Intent details = shadowOf(screen).getNextStartedActivity();
        assertEquals(NextBikeDetailsActivity.class.getName(), details.getComponent().getClassName());
        // The bike's vehicle id must arrive as the nextbike_number extra of the details screen.
        assertEquals(point.details.get(0).vehicle.id, details.getStringExtra("nextbike_number"));
        screen.findViewById(R.id.nextbikestationdetail_button_return).performClick();
        assertEquals(ConnectionsActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void rentedBikeIsStoredAndLeadsToTheConnectionsTab() throws Exception {
        TestLogin.login();
        TestSync.paying();
        Mobilitypoint point = point(MobilitygroupType.BIKE_SHARING, "nb-altona");
        Activity station = open(point);
        bike(station, 0).performClick();
        Activity details = start(shadowOf(station).getNextStartedActivity());
        details.findViewById(R.id.nextbikedetail_button_action).performClick();
        // The booking answer arrives off the main thread. await pumps the main looper until an
        // order containing the rented vehicle id is stored.
        TestBackend.await(() -> orders(point.details.get(0).vehicle.id) > 0);
        assertNotNull(find(details.getWindow().getDecorView(), details.getString(R.string.nextbike_booked_message)));
        // Advances far enough for the details screen to start MainActivity on its own after the
        // booked message.
        idle(5000);
        Intent main = shadowOf(details).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // The intent must select tab position 1 and carry a positive connection id. getIntExtra
        // returns the default 0 when an extra is missing, so a missing id fails.
        assertEquals(1, main.getIntExtra("tab_pos", 0));
        assertTrue(main.getIntExtra("connection_id", 0) > 0);
    }

    @Test
    public void aBookingThatFailsAfterTheScreenWasLeftIsDropped() throws Exception {
        TestLogin.login();
        // without a payment profile the backend declines the rental
        Activity station = open(point(MobilitygroupType.BIKE_SHARING, "nb-altona"));
        bike(station, 0).performClick();
        ActivityController<NextBikeDetailsActivity> details = Robolectric.buildActivity(NextBikeDetailsActivity.class, shadowOf(station).getNextStartedActivity()).setup();
        details.get().findViewById(R.id.nextbikedetail_button_action).performClick();
        // The details screen is destroyed right after the tap, so the declined answer arrives for
        // a screen that no longer exists.
        details.pause().stop().destroy();
        // an exception the main thread does not catch would end the app
        List<Throwable> crashes = new ArrayList<>();
        // Uncaught exceptions on this thread are collected instead of ending the run. The finally
        // block removes the handler even if the assertion fails.
        Thread.currentThread().setUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        try {
            // nothing shows the declined answer, so it is given two seconds to arrive
            for (int i = 0; i < 80; i++) {
                // Each of the 80 rounds runs the due main-looper tasks and then sleeps 25 ms, for
                // about two seconds in all.
                idle(0);
                Thread.sleep(25);
            }
            // Comparing toString with "[]" puts any collected exceptions into the failure message.
            assertEquals("[]", crashes.toString());
        } finally {
            Thread.currentThread().setUncaughtExceptionHandler(null);
        }
    }

    @Test
    public void bikeIsReturnedThroughMyConnections() throws Exception {
        rentBike("nb-rathausmarkt");
        Activity connections = start(ConnectionsActivity.createIntent(RuntimeEnvironment.getApplication()));
        TestSync.run();
        RecyclerView list = connections.findViewById(R.id.myconnections_list);
        // List rows appear only after the sync answer is bound, so the test waits until a
        // TicketView is present.
        TestBackend.await(() -> first(list, TicketView.class) != null);
        first(list, TicketView.class).performClick();
        Activity details = start(shadowOf(connections).getNextStartedActivity());
        // The code text must end in a colon, a space and exactly four digits.
        assertTrue(((TextView) details.findViewById(R.id.nextbikedetail_code_text)).getText().toString().matches(".*: \\d{4}"));
        details.findViewById(R.id.nextbikedetail_button_action).performClick();
        idle(100);
        details.findViewById(R.id.nextbike_return_button).performClick();
        // Returning with an empty station field must show the invalid-format message.
        assertNotNull(find(details.getWindow().getDecorView(), details.getString(R.string.nextbike_station_invalidformat)));
        ((EditText) details.findViewById(R.id.nextbike_return_station)).setText("Alsterufer");
        details.findViewById(R.id.nextbike_return_button).performClick();
        TestBackend.await(() -> orders("\"FINISHED\"") > 0);
        // The backend's order list must name nb-alsterufer as the end station, so the typed name
        // "Alsterufer" has to be resolved to that id.
        assertTrue(TestSync.call("GET", "book/v1/orders").contains("\"endStationId\":\"nb-alsterufer\""));
    }
}
