/*
 * Robolectric tests that drive the app's place picker, trip results, favourite and deep link
 * screens against a test backend that setUp starts before each test, together with a reset of the
 * location helper's static instance. Activities are built through open or openHidden, and both run
 * the main looper once through step. until then polls a condition, interleaving steps with real
 * sleeps so that background work can finish. found, row and texts locate list rows by their
 * visible text. again taps a control that searches again, waits for the trips list to hide, and
 * then waits for it to return.
 */
package com.ixtatia.cynenix.android;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.ixtatia.cynenix.android.activities.FavoriteActivity;
import com.ixtatia.cynenix.android.activities.MainActivity;
import com.ixtatia.cynenix.android.activities.PlacesActivity;
import com.ixtatia.cynenix.android.activities.ProviderFilterActivity;
import com.ixtatia.cynenix.android.activities.SearchResultsActivity;
import com.ixtatia.cynenix.android.hardware.LocationHelper;
import com.ixtatia.cynenix.android.models.PlaceMobilityPointAndTripSearch;
import com.ixtatia.cynenix.android.models.PlaceType;
import com.ixtatia.cynenix.android.models.v9.SerializableLatLng;
import com.ixtatia.cynenix.android.models.v9.TripSearchParams;
import com.ixtatia.cynenix.android.realm.PlaceRealm;
import com.ixtatia.cynenix.android.views.TripEarlierView;
import com.ixtatia.cynenix.android.views.TripLaterView;
import com.ixtatia.cynenix.android.views.TripView;
import com.ixtatia.datetimepicker.widget.TripDataPickerDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Calendar;
import java.util.function.BooleanSupplier;

import io.realm.Realm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 7 to 10: choosing places, favourites, the streamed trip search and its controls, deep links. */
@RunWith(RobolectricTestRunner.class)
public class TripSearchTest {

    @Before
    public void setUp() throws Exception {
        TestBackend.start();
        // A new process: the location singleton of an earlier test's application is gone.
        Field helper = LocationHelper.class.getDeclaredField("instance");
        // setAccessible lets the reflective write reach the field whatever its declared access.
        helper.setAccessible(true);
        // The null target is accepted because the field is static, so after this the helper holds
        // no instance.
        helper.set(null, null);
    }

    /**
     * setup() runs create, start, postCreate, resume and makes the activity visible, and the step
     * that follows runs the work those callbacks posted.
     */
    static <T extends Activity> T open(Class<T> cls, Intent intent) {
        T a = Robolectric.buildActivity(cls, intent).setup().get();
        step();
        return a;
    }

    /** Not made visible: the trips loading animation starts over on every frame, so idle() would never end. */
    static <T extends Activity> T openHidden(Class<T> cls, Intent intent) {
        // This is the same lifecycle as setup() without the visible() call.
        T a = Robolectric.buildActivity(cls, intent).create().start().postCreate(null).resume().get();
        step();
        return a;
    }

    /** Runs the main looper; with paused frames (TripDetailsTest) the clock moves on by a frame. */
    static void step() {
        // With paused frames, idle() runs only what is due now, so the clock is moved by 17 ms
        // (about one 60 Hz frame) to let the next frame callback run.
        if (ShadowChoreographer.isPaused()) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(17));
        else shadowOf(Looper.getMainLooper()).idle();
    }

    static void until(BooleanSupplier condition) throws InterruptedException {
        // The loop polls at most 250 times, each round a looper step plus 20 ms of real sleep,
        // which gives background threads about 5 seconds; the assert below then fails with no
        // message if the condition never held.
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            step();
            Thread.sleep(20);
        }
        assertTrue(condition.getAsBoolean());
    }

    /**
     * The text is set on the inner EditText of the speakable input, so any listener on that field
     * reacts as it would to typing.
     */
    static void type(Activity places, String text) {
        ((EditText) places.findViewById(R.id.speakableinput_input)).setText(text);
    }

    /** Types into the place search and returns the row that shows the typed name. */
    static View found(Activity places, String typed) throws Exception {
        type(places, typed);
        RecyclerView list = places.findViewById(R.id.location_list);
        until(() -> row(list, typed) != null);
        return row(list, typed);
    }

    /**
     * Forcing a 1080x1920 measure and layout makes the RecyclerView bind rows for the current
     * adapter data. Only rows that fit in that height can be found, and the first child whose
     * texts contain the given text is returned, or null if none does.
     */
    static View row(RecyclerView list, String text) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        for (int i = 0; i < list.getChildCount(); i++) if (texts(list.getChildAt(i)).contains(text)) return list.getChildAt(i);
        return null;
    }

    /**
     * The walk is depth first and appends each visible TextView's text followed by "|", while
     * hidden or gone subtrees add nothing. For example, a row with visible texts "S1" and "Taxi"
     * gives "S1|Taxi|", which is why a single button compares equal to "Save|".
     */
    static String texts(View v) {
        if (v.getVisibility() != View.VISIBLE) return "";
        if (v instanceof TextView) return ((TextView) v).getText() + "|";
        StringBuilder b = new StringBuilder();
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) b.append(texts(((ViewGroup) v).getChildAt(i)));
        return b.toString();
    }

    static <V extends View> V child(View g, Class<V> cls, int n) {
        // Because && short-circuits, n is decremented only for children of the wanted class. With
        // n = 1, the first match sees 1 and leaves n at 0, and the second match returns. A g that
        // is not a ViewGroup throws ClassCastException.
        for (int i = 0; i < ((ViewGroup) g).getChildCount(); i++) if (cls.isInstance(((ViewGroup) g).getChildAt(i)) && n-- == 0) return cls.cast(((ViewGroup) g).getChildAt(i));
        return null;
    }

    static ViewGroup trips(Activity results) throws Exception {
        ViewGroup trips = results.findViewById(R.id.containerTrips);
        // Visibility alone is not enough, because the container can be visible before any TripView
        // has been added.
        until(() -> trips.getVisibility() == View.VISIBLE && child(trips, TripView.class, 0) != null);
        return trips;
    }

    /** A control that searches again: the list is hidden while the new search runs. */
    static ViewGroup again(Activity results, View control) throws Exception {
        View list = results.findViewById(R.id.containerTrips);
        control.performClick();
        // The list must first leave VISIBLE, which shows that the new search started. Without this
        // wait, trips() could return the old list at once.
        for (int i = 0; i < 100 && list.getVisibility() == View.VISIBLE; i++) {
            Thread.sleep(20);
            step();
        }
        assertTrue(list.getVisibility() != View.VISIBLE);
        return trips(results);
    }

    static PlaceMobilityPointAndTripSearch station(String key, String name, double lat, double lng) {
        // The id is "station-" plus the key, and the two null arguments are left unset.
        return new PlaceMobilityPointAndTripSearch(PlaceType.STATION, null, new SerializableLatLng(lat, lng), null, "station-" + key, name);
    }

    /** The results screen as PlacesFragment opens it after a pick. */
    static SearchResultsActivity search(PlaceMobilityPointAndTripSearch from, PlaceMobilityPointAndTripSearch to) {
        // Calendar.getInstance() makes the search time the current time.
        return openHidden(SearchResultsActivity.class, SearchResultsActivity.createIntent(RuntimeEnvironment.getApplication(), new TripSearchParams(from, to, Calendar.getInstance(), true)));
    }

    /**
     * This shared origin is used by hbfToAltona and by the same-place search.
     */
    static final PlaceMobilityPointAndTripSearch HBF = station("hbf", "Hauptbahnhof", 53.5530, 10.0069);

    static SearchResultsActivity hbfToAltona() {
        return search(HBF, station("altona", "Altona", 53.5520, 9.9348));
    }

    static PlacesActivity places() {
        // The destination picker (TO) is opened with the false flag, and one looper step runs
        // after it.
        return open(PlacesActivity.class, PlacesActivity.createIntent(RuntimeEnvironment.getApplication(), false, PlacesActivity.LocationType.TO));
    }

    static void locatedAt(double lat, double lng) {
        // Both permissions are granted so that either fine or coarse location checks pass.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lng);
        // The fix is stamped with the current wall time.
        l.setTime(System.currentTimeMillis());
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, l);
    }

    /** Opens the link as the system would: the manifest must route it to the results screen. */
    static SearchResultsActivity link(String uri) {
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(uri)).addCategory(Intent.CATEGORY_BROWSABLE);
        // resolveActivity returns null when no activity matches, and the null dereference would
        // then fail the test.
        assertEquals(SearchResultsActivity.class.getName(), RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(view, 0).activityInfo.name);
        return openHidden(SearchResultsActivity.class, view);
    }

    static boolean alertAfter(Dialog before) {
        // The test is true only when a different dialog than the one captured before is now the
        // latest and is showing.
        return ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing();
    }

    @Test
    public void newUserSearchesBetweenTwoTypedPlacesAndFindsThemAgainAsRecents() throws Exception {
        MainActivity main = open(MainActivity.class, new Intent());
        // Tapping the map's top bar starts the destination picker, whose intent is then taken from
        // the shadow's queue.
        main.findViewById(R.id.map_top_bar).performClick();
        PlacesActivity to = open(PlacesActivity.class, shadowOf(main).getNextStartedActivity());
        found(to, "Altona").performClick();
        // Picking a place finishes the picker, and the intent it started opens the results screen.
        assertTrue(to.isFinishing());
        SearchResultsActivity results = openHidden(SearchResultsActivity.class, shadowOf(to).getNextStartedActivity());
        // Without a location the origin is the placeholder and nothing is searched yet.
        assertNull(child(results.findViewById(R.id.containerTrips), TripView.class, 0));

        results.findViewById(R.id.view_origin).performClick();
        // The origin picker is started for a result, so the intent is read from the for-result
        // queue and later used to deliver the result back.
        Intent fromIntent = shadowOf(results).getNextStartedActivityForResult().intent;
        PlacesActivity from = open(PlacesActivity.class, fromIntent);
        // The calling activity is set so that setResult in the picker is recorded against the
        // results screen.
        shadowOf(from).setCallingActivity(results.getComponentName());
        found(from, "Hauptbahnhof").performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(from).getResultCode());
        // The picker's result is relayed by hand, because Robolectric does not deliver results
        // between activities it built separately.
        shadowOf(results).receiveResult(fromIntent, shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());

        String shown = texts(trips(results));
        // The message argument prints the collected texts when the expected lines or providers are
        // missing.
        assertTrue(shown, shown.contains("S1") && shown.contains("Taxi") && shown.contains("car2go"));
        assertTrue(texts(results.findViewById(R.id.viewSearchHeader)).contains("Hauptbahnhof"));

        // Both picks were stored as recent places and are listed before anything is typed.
        RecyclerView list = places().findViewById(R.id.location_list);
        assertTrue(row(list, "Altona") != null && row(list, "Hauptbahnhof") != null);
    }

    @Test
    public void currentLocationIsLookedUpAndUsedAsOrigin() throws Exception {
        // The backend names the place at this coordinate Jungfernstieg, which then appears as the
        // origin in the header.
        locatedAt(53.5536, 9.9928);
        PlacesActivity to = places();
        found(to, "Altona").performClick();
        SearchResultsActivity results = openHidden(SearchResultsActivity.class, shadowOf(to).getNextStartedActivity());
        trips(results);
        assertTrue(texts(results.findViewById(R.id.viewSearchHeader)).contains("Jungfernstieg"));

        // The origin picker now offers the current location as its first row.
        results.findViewById(R.id.view_origin).performClick();
        PlacesActivity from = open(PlacesActivity.class, shadowOf(results).getNextStartedActivityForResult().intent);
        // Even after "Rathaus" is typed, the current location stays the first child of the list.
        found(from, "Rathaus");
        assertTrue(texts(((ViewGroup) from.findViewById(R.id.location_list)).getChildAt(0)).contains("Jungfernstieg"));
    }

    @Test
    public void movingAddsTheCurrentLocationToTheOriginPicker() throws Exception {
        locatedAt(53.5536, 9.9928);
        // Nothing is stored or typed: the place looked up for the new position is the list's only
        // row, shown without a layout forced by the test.
        ViewGroup list = moved(53.5502).findViewById(R.id.location_list);
        until(() -> list.getChildCount() == 1 && texts(list.getChildAt(0)).contains("Jungfernstieg"));

        // A place picked once is stored, and the next picker lists the current location ahead of it.
        found(places(), "Hauptbahnhof").performClick();
        // A second picker after a new move lists both the current location and the stored pick.
        RecyclerView again = moved(53.5504).findViewById(R.id.location_list);
        until(() -> row(again, "Jungfernstieg") != null && row(again, "Hauptbahnhof") != null);
    }

    /** Opens the origin picker and moves the device to the given latitude beside Jungfernstieg. */
    private static PlacesActivity moved(double lat) {
        // The origin picker (FROM) is opened with the true flag.
        PlacesActivity from = open(PlacesActivity.class, PlacesActivity.createIntent(RuntimeEnvironment.getApplication(), true, PlacesActivity.LocationType.FROM));
        // past the location updates' minimum interval
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        // The longitude stays fixed, so only the latitude varies between calls.
        Location moved = new Location(LocationManager.GPS_PROVIDER);
        moved.setLatitude(lat);
        moved.setLongitude(9.9920);
        moved.setTime(System.currentTimeMillis());
        // The realtime stamp comes from the same clock that Robolectric advanced with idleFor.
        moved.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        // simulateLocation hands the fix to the listeners registered on the LocationManager.
        shadowOf((LocationManager) from.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(moved);
        return from;
    }

    @Test
    public void swapLaterEarlierPickerAndFilterChangeTheSearch() throws Exception {
        SearchResultsActivity results = hbfToAltona();
        ViewGroup trips = trips(results);
        // Before the swap, the first trip's texts name Hauptbahnhof as the start.
        assertTrue(texts(trips).contains("from Hauptbahnhof"));
        TextView price = results.findViewById(R.id.txtPriceDetails);
        // The price details text holds a URLSpan, and the first span's URL must be the test
        // backend's card page.
        assertEquals("http://localhost:8089/mobilicard", ((Spanned) price.getText()).getSpans(0, price.length(), URLSpan.class)[0].getURL());
        TextView date = results.findViewById(R.id.text_date);
        // The date label is kept so that the later and earlier controls can be checked against it.
        String now = date.getText().toString();

        // The swap image searches again with origin and destination exchanged.
        assertTrue(texts(again(results, results.findViewById(R.id.image_switch))).contains("from Altona"));
        String firstBefore = texts(child(trips, TripView.class, 0));
        // The first TripLaterView in the list is the control that searches at a later time, so the
        // date label changes.
        again(results, child(trips, TripLaterView.class, 0));
        assertNotEquals(now, date.getText().toString());
        // In a row too narrow for all its texts, the time keeps the width of its text: one line.
        TextView time = child(trips, TripView.class, 0).findViewById(R.id.txtTime);
        // A 48 px exact width squeezes the row, and a height spec of 0 means UNSPECIFIED with size
        // 0.
        child(trips, TripView.class, 0).measure(View.MeasureSpec.makeMeasureSpec(48, View.MeasureSpec.EXACTLY), 0);
        // The measured width must equal the text width rounded up, with no tolerance, which shows
        // that the time was not shrunk or wrapped.
        assertEquals(Math.ceil(time.getPaint().measureText(time.getText().toString())), time.getMeasuredWidth(), 0);
        assertNotEquals(firstBefore, texts(child(trips, TripView.class, 0)));
        // Searching earlier after later brings the date label back to the original value.
        again(results, child(trips, TripEarlierView.class, 0));
        assertEquals(now, date.getText().toString());

        date.performClick();
        // The step lets the fragment transaction that shows the picker dialog commit before the
        // fragments are searched.
        step();
        TripDataPickerDialog picker = null;
        // The last TripDataPickerDialog among the fragments is kept, and if there is none the next
        // line throws.
        for (Fragment f : results.getSupportFragmentManager().getFragments()) if (f instanceof TripDataPickerDialog) picker = (TripDataPickerDialog) f;
        ((CompoundButton) picker.getView().findViewById(R.id.picker_arrival)).setChecked(true);
        // Tapping OK with arrival checked searches again, and the label then reads as an arrival
        // time.
        again(results, picker.getView().findViewById(R.id.picker_ok));
        assertTrue(date.getText().toString(), date.getText().toString().startsWith("Arrival "));

        assertTrue(texts(trips).contains("Taxi"));
        shadowOf(results).clickMenuItem(R.id.menu_provider_filter);
        // The filter screen is started for a result, and its intent is kept to relay that result.
        Intent filterIntent = shadowOf(results).getNextStartedActivityForResult().intent;
        ProviderFilterActivity filter = open(ProviderFilterActivity.class, filterIntent);
        ViewGroup toggles = filter.findViewById(R.id.filters_settings_container);
        until(() -> toggles.getChildCount() > 0);
        // Toggles are matched case-insensitively on their texts, and every row mentioning taxi is
        // clicked.
        for (int i = 0; i < toggles.getChildCount(); i++)
            if (texts(toggles.getChildAt(i)).toLowerCase().contains("taxi")) toggles.getChildAt(i).performClick();
        // Going back sets the result that the results screen receives below.
        filter.onBackPressed();
        shadowOf(results).receiveResult(filterIntent, shadowOf(filter).getResultCode(), shadowOf(filter).getResultIntent());
        step();
        // Taxi trips must disappear while at least one trip stays, so an empty list fails.
        assertTrue(!texts(trips).contains("Taxi") && child(trips, TripView.class, 0) != null);
    }

    @Test
    public void aPricedTripThatCannotBeBookedShowsItsPrice() throws Exception {
        // The car pool ride from Altona to Wandsbek costs 4.50 and cannot be booked in the app.
        ViewGroup trips = trips(search(station("altona", "Altona", 53.5520, 9.9348), station("wandsbekmarkt", "Wandsbek Markt", 53.5726, 10.0689)));
        // The list can show trips before the price arrives, so the wait is for the price text
        // itself.
        until(() -> texts(trips).contains("4.50"));
    }

    @Test
    public void shortOrUnknownInputAndPlacesWithoutTripsShowTheirMessages() throws Exception {
        PlacesActivity places = places();
        RecyclerView list = places.findViewById(R.id.location_list);
        type(places, "Alt");
        // There are 20 rounds of 25 ms with steps, about half a second, so that any search for
        // "Alt" could have answered.
        for (int i = 0; i < 20; i++) {
            Thread.sleep(25);
            step();
        }
        assertNull(row(list, "Alt"));
        type(places, "Xyzzyplatz");
        // For an unknown name the empty view appears and the list is hidden.
        until(() -> places.findViewById(R.id.places_empty).getVisibility() == View.VISIBLE);
        assertTrue(list.getVisibility() != View.VISIBLE);

        // With the same place as start and destination, the results screen shows its no-trips
        // message.
        TextView none = search(HBF, HBF).findViewById(R.id.txtNoResults);
        until(() -> none.getVisibility() == View.VISIBLE);
        assertEquals(none.getContext().getString(R.string.search_no_trips_found), none.getText().toString());

        // A start coordinate that is no coordinate is reported; the start falls back to the current place.
        Dialog before = ShadowDialog.getLatestDialog();
        // startcoord carries only one number, so it is no coordinate pair.
        SearchResultsActivity broken = link("cynenix://directions?startcoord=53.55&endname=Altona");
        until(() -> alertAfter(before));
        assertNull(child(broken.findViewById(R.id.containerTrips), TripView.class, 0));
    }

    @Test
    public void deepLinksStartASearchAndABadLinkIsReported() throws Exception {
        // This link gives both coordinates and names, and must end in a list of trips.
        trips(link("https://www.mobility.example/directions?startcoord=53.5536,9.9928&startname=Jungfernstieg&endcoord=53.5520,9.9348&endname=Altona"));
        Intent localized = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.mobility.example/de/directions?endname=Altona")).addCategory(Intent.CATEGORY_BROWSABLE);
        // The path with a language segment must also resolve to the results screen; only the
        // routing is checked here.
        assertEquals(SearchResultsActivity.class.getName(), RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(localized, 0).activityInfo.name);
        // %2B encodes the "+" of the offset, because a raw "+" in a query decodes to a space.
        SearchResultsActivity named = link("cynenix://directions?startname=Hauptbahnhof&endname=Altona&arriveby=2030-01-02T10:00:00%2B01:00");
        trips(named);
        assertTrue(texts(named.findViewById(R.id.viewSearchHeader)).contains("Hauptbahnhof"));
        locatedAt(53.5530, 10.0069);
        // The geo link carries one coordinate, and this test sets a location before it is opened.
        trips(link("geo:53.5520,9.9348"));

        Dialog before = ShadowDialog.getLatestDialog();
        // A geo link without numbers must be reported with a new dialog.
        link("geo:nowhere");
        until(() -> alertAfter(before));
    }

    /** Types the place and taps the star of its row: the favourite screen opens for a result. */
    static FavoriteActivity star(PlacesActivity places, String typed) throws Exception {
        // The star inside the row found by its text is tapped.
        found(places, typed).findViewById(R.id.place_favorite).performClick();
        // peek leaves the intent in the queue, so a later getNextStartedActivityForResult can
        // still take it to relay the result.
        return open(FavoriteActivity.class, shadowOf(places).peekNextStartedActivityForResult().intent);
    }

    static void save(FavoriteActivity favorite, String name) {
        ((EditText) favorite.findViewById(R.id.favourite_name).findViewById(R.id.speakableinput_input)).setText(name);
        // The name is written into the speakable input nested in the name field before the primary
        // action is tapped.
        favorite.findViewById(R.id.favourite_primary_action).performClick();
    }

    static PlaceRealm stored(String label) {
        // Returns the first stored place in the default Realm with that favourite label, or null.
        return Realm.getDefaultInstance().where(PlaceRealm.class).equalTo("favoriteLabel", label).findFirst();
    }

    @Test
    public void favouriteNeedsLogin() throws Exception {
        FavoriteActivity favorite = star(places(), "Elbphilharmonie");
        assertTrue(texts(favorite.findViewById(R.id.favourite_intro_text)).contains("Elbphilharmonie"));
        // Without a login the primary action reads Save, and its only visible text is that label.
        assertEquals("Save|", texts(favorite.findViewById(R.id.favourite_primary_action)));
        favorite.findViewById(R.id.favourite_primary_action).performClick();
        Intent next = shadowOf(favorite).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // The -1 default makes a missing tab_pos extra fail the check.
        assertEquals(2, next.getIntExtra("tab_pos", -1));
    }

    @Test
    public void loggedInUserSavesANamedFavouriteThatIsListedAndCanBeRemoved() throws Exception {
        TestLogin.login();
        PlacesActivity places = places();
        FavoriteActivity favorite = star(places, "Elbphilharmonie");
        save(favorite, "");
        // An empty name sets an error on the input instead of saving.
        EditText name = favorite.findViewById(R.id.favourite_name).findViewById(R.id.speakableinput_input);
        assertEquals(favorite.getString(R.string.favourite_error_nameempty), name.getError().toString());
        save(favorite, "Konzert");
        until(favorite::isFinishing);
        // The favourite screen's result is relayed to the picker that started it.
        shadowOf(places).receiveResult(shadowOf(places).getNextStartedActivityForResult().intent, shadowOf(favorite).getResultCode(), shadowOf(favorite).getResultIntent());
        RecyclerView list = places.findViewById(R.id.location_list);
        until(() -> row(list, "Konzert") != null);
        // The favourite must be both stored locally and listed by the backend.
        assertTrue(stored("Konzert") != null && TestSync.http("GET", "app/v1/favorites/places", null).contains("Konzert"));

        // The same name for another place is refused.
        FavoriteActivity second = star(places(), "Fischmarkt");
        Dialog before = ShadowDialog.getLatestDialog();
        save(second, "Konzert");
        // The refusal shows a new dialog and the favourite screen stays open.
        assertTrue(alertAfter(before) && !second.isFinishing());

        // Tapping the star of the favourite deletes it on the backend and locally.
        RecyclerView rows = places().findViewById(R.id.location_list);
        until(() -> row(rows, "Konzert") != null);
        row(rows, "Konzert").findViewById(R.id.place_favorite).performClick();
        // The local deletion is waited for, and then both the row and the backend entry must be
        // gone.
        until(() -> stored("Konzert") == null);
        assertTrue(row(rows, "Konzert") == null && !TestSync.http("GET", "app/v1/favorites/places", null).contains("Konzert"));
    }

    @Test
    public void aFavouriteTheBackendRefusesIsReportedAndNotSaved() throws Exception {
        TestLogin.login();
        FavoriteActivity favorite = star(places(), "Elbphilharmonie");
        // The session was ended on the backend (signed out elsewhere), so the create is refused.
        TestSync.http("POST", "user/v1/auth/logout", null);
        Dialog before = ShadowDialog.getLatestDialog();
        save(favorite, "Konzert");
        until(() -> alertAfter(before));
        // The screen stays open and nothing is stored locally.
        assertTrue(!favorite.isFinishing() && stored("Konzert") == null);
    }
}
