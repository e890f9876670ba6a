/*
 * Robolectric tests of car-sharing flows against the backend on port 8089. They cover reserving a
 * car from the map or from a trip, opening it with a PIN and possibly a second payment profile,
 * and entering a three-digit LVC. They also cover ending the rental, a parking spot's car list,
 * unmet prerequisites and the reservation countdown service. api() calls the backend directly with
 * the logged-in account's token, both to prepare users and to read booking states. waitFor pumps
 * the main looper until asynchronous answers appear. The static fields countdown and request carry
 * intents captured by reserve and requested across helpers, so each capture clears them first.
 */
package com.ixtatia.cynenix.android;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ixtatia.cynenix.android.activities.booking.BookingPrerequisitesActivity;
import com.ixtatia.cynenix.android.activities.booking.EnterLVCActivity;
import com.ixtatia.cynenix.android.activities.booking.EnterPinActivity;
import com.ixtatia.cynenix.android.activities.car2go.AbstractCar2goActivity;
import com.ixtatia.cynenix.android.activities.car2go.Car2goEndRentalActivity;
import com.ixtatia.cynenix.android.activities.car2go.Car2goLegActivity;
import com.ixtatia.cynenix.android.activities.car2go.Car2goMobilitypointActivity;
import com.ixtatia.cynenix.android.activities.car2go.Car2goOrderActivity;
import com.ixtatia.cynenix.android.activities.car2go.Car2goParkingSpotActivity;
import com.ixtatia.cynenix.android.models.booking.BookingCar2Go;
import com.ixtatia.cynenix.android.models.v9.FavoriteConnection;
import com.ixtatia.cynenix.android.models.v9.Mobilitypoint;
import com.ixtatia.cynenix.android.models.v9.Order;
import com.ixtatia.cynenix.android.models.v9.Route;
import com.ixtatia.cynenix.android.models.v9.Trip;
import com.ixtatia.cynenix.android.navigation.MobilityPointDetailsController;
import com.ixtatia.cynenix.android.services.Car2goCountdownService;
import com.ixtatia.cynenix.android.utils.CustomMoshiInstance;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;
import java.util.function.BooleanSupplier;

import stubs.backend.Billing;

import static com.ixtatia.cynenix.android.TripSearchTest.open;
import static com.ixtatia.cynenix.android.TripSearchTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 29-33: car2go reserve, open, LVC, end rental, parking spot and the reservation countdown. */
@RunWith(RobolectricTestRunner.class)
public class Car2goTest {
    /** The countdown service start that reserving made. */
    static Intent countdown;
    /**
     * Ids of cars on the test map, which fromMap looks up through point. HW3 is instead matched in
     * trip search results.
     */
    static final String HW2 = "WME4513341K000101", HW3 = "WME4513341K000102", HW3B = "WDD1760421K000103", HW2B = "WDD1179421K000104";

    @After
    public void unpaid() {
        Billing.setPaid(false);
    }

    @Before
    public void clicksEnabled() throws Exception {
        // Runs DBOrderTest's click setup on a fresh instance before each test.
        new DBOrderTest().clicksEnabled();
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static String api(String method, String path, String json) throws Exception {
        AccountManager am = AccountManager.get(app());
        // Takes the first account of the app's account type. The array is empty without a login,
        // so callers must log in before calling api.
        Account acc = am.getAccountsByType(app().getString(R.string.com_cynenix_auth_ACCOUNT_TYPE))[0];
        HttpURLConnection c = (HttpURLConnection) new URL("http://localhost:8089/" + path).openConnection();
        c.setRequestMethod(method);
        // peekAuthToken only reads the token the AccountManager has cached; it does not fetch a
        // new one.
        c.setRequestProperty("Authorization", "Bearer " + am.peekAuthToken(acc, app().getString(R.string.com_cynenix_auth_TOKEN_TYPE)));
        if (json != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json");
            // The body is written before getResponseCode, which is the call that sends the request
            // and reads the status.
            try (OutputStream out = c.getOutputStream()) {
                out.write(json.getBytes(StandardCharsets.UTF_8));
            }
        }
        // Status 400 and above is read from getErrorStream, so the error body is returned as text
        // instead of raising an IOException. The "\\A" delimiter makes next() return the whole
        // stream as one token, and an empty body gives "".
        try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
             Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
            return s.hasNext() ? s.next() : "";
        }
    }

    static void waitFor(int seconds, BooleanSupplier condition) throws Exception {
        // Runs up to seconds × 20 rounds of 50 ms each; for example, waitFor(10, …) tries 200
        // times, about ten seconds. The final idle and assertion run in every case, so a condition
        // that never holds fails the test.
        for (int i = 0; i < seconds * 20 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(condition.getAsBoolean());
    }

    /** A new user with PIN 1234, personal data and a validated driver's licence, logged in. */
    static void driver() throws Exception {
        TestLogin.login();
        api("PUT", "user/v1/users/me/pin", "{\"pin\":1234}");
        api("PUT", "user/v1/users/me", "{\"firstname\":\"Erika\",\"lastname\":\"Mustermann\",\"birthDate\":\"1980-01-01\",\"privateAddress\":"
                + "{\"streetAddress\":\"Steindamm 1\",\"postalCode\":\"20099\",\"city\":\"Hamburg\",\"countryCode\":\"DE\"}}");
        // The assertion expects VALIDATED right after the POST while this property is 0. The
        // finally block clears the property even when the assertion fails.
        System.setProperty("backend.check.seconds", "0");
        try {
            api("POST", "user/v1/driverlicense/me/validations", "{\"scanReference\":\"scan-1\"}");
            assertTrue(api("GET", "user/v1/driverlicense/me/status", null).contains("VALIDATED"));
        } finally {
            System.clearProperty("backend.check.seconds");
        }
    }

    static Mobilitypoint point(String id) throws Exception {
        // Reads the points of a fixed area over raw HTTP and parses them with the app's own Moshi
        // setup.
        String json = TestLogin.http("GET", "app/v1/mobilitypoints?southWestLat=53.4&southWestLng=9.8&northEastLat=53.7&northEastLng=10.2", null);
        for (Mobilitypoint p : new CustomMoshiInstance().getMoshi().adapter(Mobilitypoint[].class).fromJson(json))
            if (id.equals(p.id)) return p;
        // Throws instead of returning null, so a car missing from the map fails with its id.
        throw new AssertionError("not on the map: " + id);
    }

    /** The screen a tap on the car's map marker opens. */
    static AbstractCar2goActivity fromMap(String vin) throws Exception {
        Intent i = MobilityPointDetailsController.getMobilitypointDetailsIntent(app(), point(vin));
        // Checks that the controller routes this point to the single-car screen before opening it.
        assertEquals(Car2goMobilitypointActivity.class.getName(), i.getComponent().getClassName());
        return open(Car2goMobilitypointActivity.class, i);
    }

    /** The booking id of the user's active car2go order, as the connections list reads it. */
    static String activeBooking() throws Exception {
        // Walks every order of every favourite connection and returns the booking id of the first
        // active order from that provider. It returns null when there is none.
        for (FavoriteConnection c : new CustomMoshiInstance().getMoshi().adapter(FavoriteConnection[].class).fromJson(api("GET", "book/v1/orders", null)))
            for (Order o : c.getOrders().values()) if (o.isActive() && "car2go".equals(o.provider)) return o.bookingId;
        return null;
    }

    static boolean state(String id, String state) {
        try {
            // Substring check on the booking JSON. Any exception, such as a failed request or no
            // account, counts as false, so waitFor keeps polling.
            return api("GET", "book/v1/bookings/" + id, null).contains("\"state\":\"" + state + "\"");
        } catch (Exception e) {
            return false;
        }
    }

    static String primary(Activity a) {
        return ((TextView) a.findViewById(R.id.primary_action_text)).getText().toString();
    }

    static String dialogText() {
        return ShadowDialog.getLatestDialog() == null ? "" : texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
    }

    static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void reserve(AbstractCar2goActivity a) throws Exception {
        assertEquals(a.getString(R.string.car2go_action_reserve), primary(a));
        a.findViewById(R.id.primary_action_view).performClick();
        // The wait ends either when the primary action switches to open or when any dialog shows
        // text. The next assertion uses the dialog text as its message, so an error dialog
        // explains the failure.
        waitFor(10, () -> a.getString(R.string.booking_open_vehicle).equals(primary(a)) || !dialogText().isEmpty());
        assertEquals(dialogText(), a.getString(R.string.booking_open_vehicle), primary(a));
        assertEquals(View.VISIBLE, a.findViewById(R.id.secondary_action_view).getVisibility());
        // the booking is loaded and its countdown started
        countdown = null;
        waitFor(10, () -> {
            // getNextStartedService removes each started service intent it returns, so intents for
            // other services are dropped while searching for the countdown one.
            for (Intent i; countdown == null && (i = shadowOf(app()).getNextStartedService()) != null; )
                if (i.getComponent() != null && Car2goCountdownService.class.getName().equals(i.getComponent().getClassName())) countdown = i;
            return countdown != null;
        });
    }

    static DialogFragment profileDialog(AbstractCar2goActivity a) {
        return (DialogFragment) a.getSupportFragmentManager().findFragmentByTag("dialog");
    }

    static ShadowActivity.IntentForResult request;

    /** Whether the activity has asked for a result of this screen (kept in request). */
    static boolean requested(Activity a, Class<?> screen) {
        // Pops started-for-result intents until one targets screen; the others are consumed and
        // lost. Once request is set the loop stops, so repeated polls by waitFor keep the first
        // match.
        for (ShadowActivity.IntentForResult i; request == null && (i = shadowOf(a).getNextStartedActivityForResult()) != null; )
            if (i.intent.getComponent() != null && screen.getName().equals(i.intent.getComponent().getClassName())) request = i;
        return request != null;
    }

    static ShadowActivity.IntentForResult awaitRequest(Activity a, Class<?> screen) throws Exception {
        // Cleared first because requested() does not look further while request already holds a
        // match.
        request = null;
        waitFor(10, () -> requested(a, screen));
        return request;
    }

    /** Taps "open vehicle", picks the second profile if asked and answers the PIN screen. */
    static void openWithPin(AbstractCar2goActivity a, String pin) throws Exception {
        request = null;
        a.findViewById(R.id.primary_action_view).performClick();
        // Either the PIN screen is requested at once or the profile dialog opens first; both cases
        // are handled below.
        waitFor(10, () -> requested(a, EnterPinActivity.class) || profileDialog(a) != null);
        if (profileDialog(a) != null) {
            ListView list = profileDialog(a).getDialog().findViewById(R.id.profiles_list);
            // Clicks position 1, the second profile in the list.
            list.performItemClick(list.getChildAt(1), 1, 1);
            awaitRequest(a, EnterPinActivity.class);
        }
        ShadowActivity.IntentForResult req = request;
        // Answers the PIN request with RESULT_OK, passing the PIN under the extra key the screen
        // expects.
        shadowOf(a).receiveResult(req.intent, Activity.RESULT_OK, new Intent().putExtra("com.ixtatia.cynenix.android.PIN", pin));
    }

    @Test
    public void rentACarFromTheMap() throws Exception {
        driver();
        TestSync.paying();
        // The replaceAll keeps only the captured id value. Because the leading .* is greedy, the
        // last "id" field in the answer is the one taken. The same applies to the profile id,
        // which must start with "pp-".
        String method = api("POST", "pay/v1/my/payment-methods", "{\"braintree\":{\"paymentMethodNonce\":\"card-nonce-5555\"}}")
                .replaceAll(".*\"id\":\"([^\"]+)\".*", "$1");
        String business = api("POST", "pay/v1/my/payment-profiles", "{\"name\":\"Business\",\"paymentMethodId\":\"" + method + "\"}")
                .replaceAll(".*\"id\":\"(pp-[^\"]+)\".*", "$1");
        AbstractCar2goActivity a = fromMap(HW2);
        assertTrue(texts(a.findViewById(R.id.container_car2go_layout)).contains("HH-C 2101"));
        reserve(a);

        openWithPin(a, "1234");
        // The primary action disappears once the rental is active.
        waitFor(20, () -> a.findViewById(R.id.primary_action_view).getVisibility() == View.GONE);
        String id = activeBooking();
        assertTrue(state(id, "ACTIVE"));
        // The booking must carry the Business profile, the one picked at position 1 in the dialog.
        assertTrue(api("GET", "book/v1/bookings/" + id, null).contains("\"paymentProfileId\":\"" + business + "\""));

        // A map click must start an ACTION_VIEW intent whose data contains 53.5545. The whole
        // intent serves as the failure message.
        a.onMapClick(null);
        Intent maps = shadowOf(a).getNextStartedActivity();
        assertTrue(maps.toString(), Intent.ACTION_VIEW.equals(maps.getAction()) && maps.getDataString().contains("53.5545"));
        // The rental is ended through the backend API rather than the UI, and the wait confirms
        // the state change.
        api("PUT", "book/v1/bookings/" + id, "{\"state\":\"FINAL\"}");
        waitFor(10, () -> state(id, "FINAL"));
    }

    @Test
    public void parkingSpotListsItsCarsAndOpensOne() throws Exception {
        TestBackend.start();
        Intent i = MobilityPointDetailsController.getMobilitypointDetailsIntent(app(), point("c2g-winterhude"));
        Car2goParkingSpotActivity p = open(Car2goParkingSpotActivity.class, i);
        // The label must equal the plural resource for a count of 4, formatted with 4.
        assertEquals(app().getResources().getQuantityString(R.plurals.car2go_free_parking_spots, 4, 4),
                ((TextView) p.findViewById(R.id.free_parking_spot)).getText().toString());
        RecyclerView list = p.findViewById(R.id.car_list);
        // TripSearchTest.row picks the list row that shows this plate.
        TripSearchTest.row(list, "HH-C 2106").performClick();
        Car2goMobilitypointActivity c = open(Car2goMobilitypointActivity.class, shadowOf(p).getNextStartedActivity());
        assertTrue(texts(c.findViewById(R.id.container_car2go_layout)).contains("HH-C 2106"));
        assertEquals(c.getString(R.string.car2go_action_reserve), primary(c));
    }

    @Test
    public void lvcCodeTakesThreeDigits() {
        EnterLVCActivity l = open(EnterLVCActivity.class, EnterLVCActivity.createIntent(app()));
        EditText input = l.findViewById(R.id.view_lvc_hidden_input);
        // After "4x" and then "42", only "4" must be in the first box and the screen must stay
        // open. Appending "7" completes three digits, finishes with RESULT_OK and returns "427".
        input.setText("4x");
        input.setText("42");
        assertTrue(!l.isFinishing() && "4".equals(((TextView) l.findViewById(R.id.view_lvc_lvc1)).getText().toString()));
        input.append("7");
        assertTrue(l.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(l).getResultCode());
        assertEquals("427", shadowOf(l).getResultIntent().getStringExtra("com.ixtatia.cynenix.android.LVC"));
    }

    @Test
    public void smartphoneCarFromATripOpensWithLvcAndTheRentalEnds() throws Exception {
        driver();
        TestSync.paying();
        // The search answer is an event stream. Each "data: " line that contains HW3 is parsed
        // after cutting its 6-character prefix, and the first trip of that line is kept.
        String sse = TestLogin.http("GET", "app/v1/trips/search?originLat=53.5611&originLong=9.9641&destPlaceId=station-hbf&departure=true", null);
        Trip trip = null;
        for (String line : sse.split("\n"))
            if (line.startsWith("data: ") && line.contains(HW3)) trip = new CustomMoshiInstance().getTripSearchMoshiInstance(line.substring(6)).get(0);
        Route route = null;
        // If several routes match the provider, the last one wins.
        for (Route r : trip.routes) if ("car2go".equals(r.providerId)) route = r;
        Car2goLegActivity a = open(Car2goLegActivity.class, Car2goLegActivity.createIntent(app(), null, trip, route.uuid, route.legs.get(0)));
        reserve(a);
        openWithPin(a, "1234");
        // For this car, entering the PIN leads to a request for the LVC screen.
        ShadowActivity.IntentForResult req = awaitRequest(a, EnterLVCActivity.class);
        EnterLVCActivity l = open(EnterLVCActivity.class, req.intent);
        String id = activeBooking();
        ((EditText) l.findViewById(R.id.view_lvc_hidden_input)).setText(TestLogin.http("GET", "_stub/car2go-lvc/" + id, null));
        assertTrue(l.isFinishing());
        // Hands the LVC screen's result to the leg screen, as the framework would deliver it.
        shadowOf(a).receiveResult(req.intent, shadowOf(l).getResultCode(), shadowOf(l).getResultIntent());

        // A one-element array lets the lambda store the captured intent.
        Intent[] end = new Intent[1];
        waitFor(20, () -> {
            // getNextStartedActivity consumes each intent, so other started screens are skipped
            // until the end-rental screen appears.
            Intent i = shadowOf(a).getNextStartedActivity();
            if (i != null && Car2goEndRentalActivity.class.getName().equals(i.getComponent().getClassName())) end[0] = i;
            return end[0] != null;
        });
        Car2goEndRentalActivity e = open(Car2goEndRentalActivity.class, end[0]);
        e.findViewById(R.id.rental_end).performClick();
        confirm();
        waitFor(15, e::isFinishing);
        assertTrue(state(id, "FINAL"));
    }

    @Test
    public void countdownNotificationCancelsTheReservation() throws Exception {
        driver();
        AbstractCar2goActivity a = fromMap(HW2B);
        reserve(a);
        // The countdown service is built by hand from the captured start intent, because
        // Robolectric records service starts without running them.
        Car2goCountdownService s = Robolectric.buildService(Car2goCountdownService.class, countdown)
                .create().startCommand(0, 1).get();
        // The foreground notification text must name the reserved car's plate.
        Notification n = shadowOf(s).getLastForegroundNotification();
        assertTrue(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)).contains("HH-C 2104"));

        // The intent saved in the notification's content PendingIntent must open the order screen,
        // which offers to open the vehicle.
        Car2goOrderActivity o = open(Car2goOrderActivity.class, shadowOf(n.contentIntent).getSavedIntent());
        assertEquals(a.getString(R.string.booking_open_vehicle), primary(o));

        String id = activeBooking();
        // Sends the first notification action. The cancellation is detected by the success toast
        // and then by the backend state.
        n.actions[0].actionIntent.send();
        waitFor(10, () -> a.getString(R.string.text_cancel_successful).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(state(id, "CANCELLED"));
    }

    @Test
    public void unmetPrerequisitesOpenTheirScreen() throws Exception {
        TestLogin.login();
        AbstractCar2goActivity a = fromMap(HW3B);
        a.findViewById(R.id.primary_action_view).performClick();
        // peekNextStartedActivity does not consume the intent, so the next line can still read it.
        waitFor(10, () -> shadowOf(a).peekNextStartedActivity() != null);
        assertEquals(BookingPrerequisitesActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertEquals(a.getString(R.string.car2go_action_reserve), primary(a));
    }

    @Test
    public void unpaidOpenIsRefusedAndACancelledCarCannotBeReservedAgainAtOnce() throws Exception {
        driver();
        AbstractCar2goActivity a = fromMap(HW3B);
        reserve(a);
        String id = activeBooking();
        // Billing is not set to paying in this test, so opening must show the no-payment-profile
        // dialog.
        a.findViewById(R.id.primary_action_view).performClick();
        waitFor(10, () -> dialogText().contains(a.getString(R.string.dialog_no_pp_info_message)));

        a.findViewById(R.id.secondary_action_view).performClick();
        assertTrue(dialogText().contains(a.getString(R.string.car2go_cancel_reservation_dialog_message)));
        // The first confirm accepts the cancellation; the second closes the cancelled-reservation
        // dialog.
        confirm();
        waitFor(10, () -> dialogText().contains(a.getString(R.string.car2go_reservation_cancelled)));
        confirm();
        assertEquals(View.GONE, a.findViewById(R.id.primary_action_view).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.secondary_action_view).getVisibility());
        assertTrue(state(id, "CANCELLED"));

        // Reserving the same car again right after cancelling must show the reserve error and keep
        // the reserve label.
        AbstractCar2goActivity again = fromMap(HW3B);
        again.findViewById(R.id.primary_action_view).performClick();
        waitFor(10, () -> dialogText().contains(again.getString(R.string.car2go_error_booking_reserve)));
        assertEquals(again.getString(R.string.car2go_action_reserve), primary(again));
    }

    @Test
    public void countdownCancelsAReservationOlderThanTwentyMinutes() throws Exception {
        driver();
        reserve(fromMap(HW2B));
        String id = activeBooking();
        // Moves the booking's createdAt back 21 minutes and puts the booking back into the intent,
        // so the service reads the older time. The service must then cancel the reservation, since
        // it is more than twenty minutes old.
        BookingCar2Go booking = (BookingCar2Go) countdown.getSerializableExtra(Car2goCountdownService.Companion.getBOOKING());
        booking.createdAt.add(java.util.Calendar.MINUTE, -21);
        countdown.putExtra(Car2goCountdownService.Companion.getBOOKING(), booking);
        Robolectric.buildService(Car2goCountdownService.class, countdown).create().startCommand(0, 1);
        waitFor(10, () -> state(id, "CANCELLED"));
    }
}
