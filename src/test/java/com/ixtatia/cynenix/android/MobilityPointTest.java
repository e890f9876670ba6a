/*
 * Robolectric tests for mobility point screens: a car-pool offer opened from the map, with driver
 * details and SMS, call, cancel and e-mail contact; a car-pool leg reached through a trip search
 * and shown in the leg details fragment; and a station timetable with its departures and an empty
 * state for an unknown station id. The tests lean on helpers from BikeTest, TripSearchTest,
 * TripDetailsTest, ConnectionsTest and DBOrderTest. choose() opens the contact dialog and clicks a
 * labelled button; each test then reads the activity the click started.
 */
package com.ixtatia.cynenix.android;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

import com.ixtatia.cynenix.android.activities.LegDetailsActivity;
import com.ixtatia.cynenix.android.activities.MobilityPointActivity;
import com.ixtatia.cynenix.android.activities.SearchResultsActivity;
import com.ixtatia.cynenix.android.fragments.CarPoolingLegDetailsFragment;
import com.ixtatia.cynenix.android.models.v9.MobilitygroupType;
import com.ixtatia.cynenix.android.models.v9.Mobilitypoint;
import com.ixtatia.cynenix.android.models.v9.Route;
import com.ixtatia.cynenix.android.models.v9.Trip;
import com.ixtatia.cynenix.android.navigation.LegDetailsController;
import com.ixtatia.cynenix.android.views.TripView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static com.ixtatia.cynenix.android.BikeTest.open;
import static com.ixtatia.cynenix.android.BikeTest.point;
import static com.ixtatia.cynenix.android.ConnectionsTest.start;
import static com.ixtatia.cynenix.android.DBOrderTest.text;
import static com.ixtatia.cynenix.android.TripSearchTest.child;
import static com.ixtatia.cynenix.android.TripSearchTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 19 and 20: a station's timetable, a car-pool offer with its contact choice. */
@RunWith(RobolectricTestRunner.class)
public class MobilityPointTest {

    /** Taps the phone button of the offer's first contact row and picks the labelled choice. */
    static void choose(Activity offer, int label) {
        // The tap shows a dialog fragment, which TripSearchTest.step lets appear before the
        // lookup.
        offer.findViewById(R.id.carpooling_driver_phonenumber).performClick();
        TripSearchTest.step();
        Fragment f = ((android.support.v4.app.FragmentActivity) offer).getSupportFragmentManager().findFragmentById(R.id.container);
        // The dialog is found by tag in the child fragment manager of the fragment in
        // R.id.container, not in the activity's manager.
        DialogFragment dialog = (DialogFragment) f.getChildFragmentManager().findFragmentByTag("carpooling_call_or_sms_popup");
        ViewGroup buttons = (ViewGroup) dialog.getView();
        // Assumes the buttons are direct children of the dialog's root view, and clicks every
        // button whose text equals the label.
        for (int i = 0; i < buttons.getChildCount(); i++)
            if (buttons.getChildAt(i) instanceof Button && ((Button) buttons.getChildAt(i)).getText().toString().equals(offer.getString(label)))
                buttons.getChildAt(i).performClick();
    }

    @Test
    public void carPoolOfferFromTheMapShowsTheDriverAndOffersSmsCallAndMail() throws Exception {
        TestBackend.start();
        Activity offer = open(point(MobilitygroupType.RIDE_SHARING, "cp-ottensen-wandsbek"));
        // Opening this map point yields the mobility point screen itself.
        assertTrue(offer instanceof MobilityPointActivity);
        assertEquals("Jana Petersen", text(offer, R.id.carpooling_name));
        assertEquals(offer.getString(R.string.carpooling_seats_format, 3), text(offer, R.id.carpooling_legdetails_seats_text));
        assertTrue(text(offer, R.id.carpooling_ridedescription).contains("bakery"));
        // The price pattern accepts a dot or a comma as the decimal separator, so the check holds
        // under either locale format.
        assertTrue(text(offer, R.id.carpooling_legdetails_price_text).matches(".*4[.,]50.*"));

        choose(offer, R.string.carpooling_contact_sms);
        // The SMS choice starts an intent whose data URI carries the number as its scheme-specific
        // part.
        android.net.Uri sms = shadowOf(offer).getNextStartedActivity().getData();
        assertEquals("sms", sms.getScheme());
        assertEquals("0170 5550101", sms.getSchemeSpecificPart());
        choose(offer, R.string.carpooling_contact_call);
        // The call choice starts a dial intent rather than placing the call.
        assertEquals(Intent.ACTION_DIAL, shadowOf(offer).getNextStartedActivity().getAction());
        choose(offer, R.string.carpooling_contact_cancel);
        // Cancel starts no activity at all.
        assertNull(shadowOf(offer).getNextStartedActivity());

        assertEquals("E-mail", text(offer, R.id.carpooling_driver_email));
        offer.findViewById(R.id.carpooling_driver_email).performClick();
        // The started intent wraps the mail intent in EXTRA_INTENT; the mail intent's data is a
        // bare "mailto:", and the address travels in EXTRA_EMAIL.
        Intent mail = shadowOf(offer).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("mailto:", mail.getDataString());
        assertEquals("jana.petersen@example.org", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
    }

    @Test
    public void carPoolLegOfATripShowsOneSeatAndARowPerNumberWithoutMail() throws Exception {
        TestBackend.start();
        SearchResultsActivity results = TripSearchTest.search(TripSearchTest.station("eppendorferbaum", "Eppendorfer Baum", 53.5753, 9.9787),
                TripSearchTest.station("harburg", "Harburg", 53.4562, 9.9916));
        ViewGroup trips = TripSearchTest.trips(results);
        Trip trip = null;
        // Taps trips in order until one includes ride sharing, relying on the search returning
        // such a trip.
        for (int i = 0; trip == null; i++) {
            child(trips, TripView.class, i).performClick();
            // The tapped trip travels in the "trip_outbound" extra and is read from there.
            Trip t = (Trip) shadowOf(results).getNextStartedActivity().getSerializableExtra("trip_outbound");
            if (t.mobilityGroupTypes.contains(MobilitygroupType.RIDE_SHARING)) trip = t;
        }
        Route ride = TripDetailsTest.route(trip, MobilitygroupType.RIDE_SHARING);
        Activity leg = TripSearchTest.open(LegDetailsActivity.class,
                LegDetailsController.getLegDetailsIntent(RuntimeEnvironment.getApplication(), null, null, trip, ride, ride.legs.get(0)));
        assertTrue(TripDetailsTest.fragment(leg) instanceof CarPoolingLegDetailsFragment);
        assertEquals("Ole Hansen", text(leg, R.id.carpooling_name));
        assertEquals(leg.getString(R.string.carpooling_one_seat), text(leg, R.id.carpooling_legdetails_seats_text));
        // This offer has no ride description, so its view is hidden.
        assertEquals(View.GONE, leg.findViewById(R.id.carpooling_ridedescription).getVisibility());
        String contacts = texts(leg.findViewById(R.id.carpooling_emailandcallnumber));
        // The contacts text is passed as the assert message, so a failure shows what was actually
        // listed.
        assertTrue(contacts, contacts.contains("0151 5550202") && contacts.contains("040 5550203") && contacts.contains(leg.getString(R.string.carpooling_no_email)));
        // With no e-mail address, the e-mail view must not be clickable.
        assertTrue(!leg.findViewById(R.id.carpooling_driver_email).isClickable());
    }

    @Test
    public void stationTimetableListsDeparturesAndAnUnknownStationNone() throws Exception {
        TestBackend.start();
        Mobilitypoint hbf = point(MobilitygroupType.PUBLIC_TRANSPORT, "station-hbf");
        Activity table = start(MobilityPointActivity.createIntent(RuntimeEnvironment.getApplication(), hbf));
        assertTrue(table.getTitle().toString().startsWith("Hauptbahnhof"));
        ListView list = table.findViewById(R.id.mobilitypoints_connections_list);
        // Departures load asynchronously, so the test waits until the adapter holds a row.
        TestBackend.await(() -> list.getAdapter().getCount() > 0);
        // The first row's text must include U or S followed by a digit; (?s) lets . cross line
        // breaks in the joined text.
        assertTrue(texts(list.getAdapter().getView(0, null, list)).matches("(?s).*(U|S)\\d.*"));

        // Reuses the same point with an id the backend does not know, and builds the intent only
        // after the change.
        hbf.id = "station-nowhere";
        Activity none = start(MobilityPointActivity.createIntent(RuntimeEnvironment.getApplication(), hbf));
        // Passes once the list's empty view becomes visible.
        TestBackend.await(() -> none.findViewById(android.R.id.empty).getVisibility() == View.VISIBLE);
    }
}
