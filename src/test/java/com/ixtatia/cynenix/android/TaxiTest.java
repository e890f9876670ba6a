/*
 * Robolectric tests that book a taxi at a stand through the map's booking screen, then follow the
 * ride in its details screen until it is paid with a tip or cancelled. customer prepares the
 * backend user, bookingScreen opens the stand and feeds the device position, bookedRide books with
 * a driver message, and rideDetails opens the ride from the connections list after a sync. device
 * sets backend.taxi.step.seconds to 3 before each test and reset clears it again. Because ride
 * states change over time, until gives conditions several await rounds.
 */
package com.ixtatia.cynenix.android;

import android.Manifest;
import android.app.*;
import android.content.Intent;
import android.location.Location;
import android.support.v7.widget.*;
import android.view.View;
import android.widget.*;

import com.ixtatia.cynenix.android.activities.MainActivity;
import com.ixtatia.cynenix.android.activities.booking.*;
import com.ixtatia.cynenix.android.hardware.LocationHelper;
import com.ixtatia.cynenix.android.models.v9.*;
import com.ixtatia.cynenix.android.views.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

import java.util.function.BooleanSupplier;

import stubs.backend.Billing;

import static com.ixtatia.cynenix.android.ConnectionsTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 34 and 35: book a taxi at a taxi stand, then track, cancel or pay the ride. */
@RunWith(RobolectricTestRunner.class)
public class TaxiTest {

    @Before
    public void device() {
        // The SDK sends the ANDROID_ID with its requests, and Robolectric provides none.
        TestSync.device();
        System.setProperty("backend.taxi.step.seconds", "3");
    }

    @After
    public void reset() {
        Billing.setPaid(false);
        // Clearing the property keeps the step setting from reaching later test classes in the
        // same JVM.
        System.clearProperty("backend.taxi.step.seconds");
    }

    /** A logged-in, paying user; with PIN and phone number as the profile screens leave them. */
    static void customer(boolean pinAndPhone) throws Exception {
        TestLogin.login();
        TestSync.paying();
        // Without PIN and phone number the user lacks booking prerequisites, which
        // bookingWithUnmetPrerequisitesOpensThemInstead relies on.
        if (!pinAndPhone) return;
        TestSync.http("PUT", "user/v1/users/me/pin", "{\"pin\":1234}");
        TestSync.http("PUT", "user/v1/users/me", "{\"firstname\":\"Mia\",\"lastname\":\"Berg\",\"phoneNumber\":\"0401234567\"}");
    }

    /** The taxi stand's booking screen as the map opens it, with the device near the stand. */
    static Activity bookingScreen() throws Exception {
        // Without the location permission the screen cannot use the position pushed below.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Activity screen = BikeTest.open(BikeTest.point(MobilitygroupType.TAXI, "taxi-hbf"));
        Location here = new Location("gps");
        here.setLatitude(53.5532);
        here.setLongitude(10.0069);
        // The fix goes straight into LocationHelper, standing for a GPS update at this spot.
        LocationHelper.getInstance().onLocationChanged(here);
        View book = screen.findViewById(R.id.mytaxibooking_book);
        // The book button enables only once the screen has what it needs to book.
        TestBackend.await(book::isEnabled);
        idle(700);
        // The payment-profile view is searched for the profile "Privat" that paying() created, so
        // booking has a profile to charge.
        TestBackend.await(() -> find(screen.findViewById(R.id.paymentProfile), "Privat") != null);
        return screen;
    }

    /** Books at the stand with a message to the driver. */
    static Activity bookedRide() throws Exception {
        customer(true);
        Activity screen = bookingScreen();
        ((SwitchCompat) screen.findViewById(R.id.messageToDriverSwitch)).setChecked(true);
        ((EditText) screen.findViewById(R.id.messageToDriver)).setText("Bitte klingeln");
        screen.findViewById(R.id.mytaxibooking_book).performClick();
        // Booking is asynchronous; the backend's order list naming provider mytaxi shows that the
        // booking arrived.
        TestBackend.await(() -> TestSync.call("GET", "book/v1/orders").contains("\"provider\":\"mytaxi\""));
        return screen;
    }

    /** A ride booked at the stand, opened from my connections. */
    static Activity rideDetails() throws Exception {
        bookedRide();
        Activity main = connectionsTab();
        // The booking requested a sync; running it fills the connections list with the ride.
        TestSync.run();
        RecyclerView list = main.findViewById(R.id.myconnections_list);
        TestBackend.await(() -> first(list, TicketView.class) != null);
        first(list, TicketView.class).performClick();
        // The details screen is built from the intent the row click started.
        return start(shadowOf(main).getNextStartedActivity());
    }

    /** Waits longer than TestBackend.await: the ride moves on with the backend's clock. */
    static void until(BooleanSupplier condition) throws InterruptedException {
        // Up to five await rounds with failures swallowed, followed by a plain assert, which
        // leaves more time for the backend's ride steps than one await.
        for (int i = 0; i < 5 && !condition.getAsBoolean(); i++) {
            try {
                TestBackend.await(condition);
            } catch (AssertionError notYet) {
                // poll on
            }
        }
        assertTrue(condition.getAsBoolean());
    }

    static String nextScreen(Activity a) {
        Intent next = shadowOf(a).getNextStartedActivity();
        // A start of the PIN screen is skipped once, so the caller sees the screen after the PIN;
        // both intents are consumed.
        if (next.getComponent().getClassName().equals(EnterPinActivity.class.getName())) next = shadowOf(a).getNextStartedActivity();
        return next.getComponent().getClassName();
    }

    @Test
    public void taxiIsBookedAtTheStandAndLeadsToMyConnections() throws Exception {
        Activity screen = bookedRide();
        // Lets the screen's delayed step after booking run.
        idle(5000);
        Intent main = shadowOf(screen).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // MainActivity opens with tab_pos 1 and the booking screen closes.
        assertEquals(1, main.getIntExtra("tab_pos", 0));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void bookingWithUnmetPrerequisitesOpensThemInstead() throws Exception {
        customer(false);
        Activity screen = bookingScreen();
        screen.findViewById(R.id.mytaxibooking_book).performClick();
        TestBackend.await(() -> shadowOf(screen).peekNextStartedActivity() != null);
        // With PIN and phone missing, the click leads to the prerequisites screen.
        assertEquals(BookingPrerequisitesActivity.class.getName(), nextScreen(screen));
        // No order was placed.
        assertEquals("[]", TestSync.call("GET", "book/v1/orders"));
    }

    @Test
    public void rideIsTrackedAndPaidWithATip() throws Exception {
        Activity details = rideDetails();
        View payment = details.findViewById(R.id.paymentView);
        // The payment view shows once the ride has reached its payment step; at that step
        // cancelling is no longer offered.
        until(() -> payment.getVisibility() == View.VISIBLE);
        assertEquals(details.getString(R.string.book_bb_status_taxi_payment),
                ((TextView) details.findViewById(R.id.mytaxidetails_status_text)).getText().toString());
        assertEquals(View.GONE, details.findViewById(R.id.btnCancel).getVisibility());
        // Picks the first tip option, then confirm asks for the PIN for a result.
        first(payment, MytaxiTipView.class).performClick();
        payment.findViewById(R.id.btnConfirm).performClick();
        ShadowActivity.IntentForResult pin = shadowOf(details).getNextStartedActivityForResult();
        assertEquals(EnterPinActivity.class.getName(), pin.intent.getComponent().getClassName());
        // RESULT_OK is handed back without running the PIN screen, which is enough for the screen
        // to send the payment.
        shadowOf(details).receiveResult(pin.intent, Activity.RESULT_OK, new Intent());
        String id = ((Order) details.getIntent().getSerializableExtra("order")).id;
        // The order's id from the screen's intent is used to poll the booking until it records a
        // tip.
        until(() -> TestSync.call("GET", "book/v1/bookings/" + id).contains("\"tip\""));
        String title = details.getString(R.string.mytaxi_payment_title);
        // Waits for the dialog titled mytaxi_payment_title; other dialogs may show first.
        until(() -> ShadowAlertDialog.getLatestAlertDialog() != null && title.contentEquals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()));
        AlertDialog done = ShadowAlertDialog.getLatestAlertDialog();
        String message = shadowOf(done).getMessage().toString();
        assertTrue(message, message.contains("tip"));
        // Confirming the dialog leads back to MainActivity.
        done.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(MainActivity.class.getName(), nextScreen(details));
    }

    @Test
    public void acceptedRideIsCancelledWithAReason() throws Exception {
        Activity details = rideDetails();
        TextView status = details.findViewById(R.id.mytaxidetails_status_text);
        // A non-empty status other than "searching" means the ride has been accepted, and only
        // then is cancelling tested.
        until(() -> status.length() > 0 && !details.getString(R.string.book_bb_status_taxi_searching).contentEquals(status.getText()));
        details.findViewById(R.id.btnCancel).performClick();
        // Gives the reason dialog time to show before its first reason is picked.
        idle(100);
        ShadowDialog.getLatestDialog().findViewById(R.id.btnCancelReason1).performClick();
        // The backend then lists the order as CANCELED.
        until(() -> TestSync.call("GET", "book/v1/orders").contains("\"orderState\":\"CANCELED\""));
        // After the cancellation the screen moves on to MainActivity.
        idle(5000);
        assertEquals(MainActivity.class.getName(), nextScreen(details));
    }
}
