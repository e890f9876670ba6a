/*
 * Exercises the map fragment of MainActivity under Robolectric: the location permission and a
 * simulated GPS fix, which points are drawn at which zoom and position, tapping a station, and
 * hiding a provider group through the filter screen. Tests reach the fragment by its tag map and
 * read its googleMap and clusterBehaviorSubject fields directly. markers gathers the single and
 * the cluster markers of the cluster manager, and marker picks one of them by coordinates. Time is
 * advanced by idle, which steps the paused main looper in 100 ms slices, and run polls a condition
 * that way before asserting it. The controller field holds the last built activity so that a test
 * can pause and resume it.
 */
package com.ixtatia.cynenix.android.fragments.map;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.maps.android.clustering.ClusterManager;
import com.ixtatia.cynenix.android.R;
import com.ixtatia.cynenix.android.TestBackend;
import com.ixtatia.cynenix.android.activities.MainActivity;
import com.ixtatia.cynenix.android.activities.PlacesActivity;
import com.ixtatia.cynenix.android.activities.ProviderFilterActivity;
import com.ixtatia.cynenix.android.activities.StationMonitorDirectPurchaseActivity;
import com.ixtatia.cynenix.android.fragments.MspMapFragment;
import com.ixtatia.cynenix.android.hardware.LocationHelper;
import com.ixtatia.cynenix.android.models.v9.Mobilitypoint;
import com.ixtatia.cynenix.android.utils.state.MspMapState;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 5 and 6: the mobility map of the main screen and its provider filter. */
@RunWith(RobolectricTestRunner.class)
public class MobilityMapTest {
    /**
     * Positions that the test backend serves points at; marker matches against them to within 1e-6
     * degrees, so they must equal the served coordinates to that precision.
     */
    static final LatLng JUNGFERNSTIEG = new LatLng(53.5526, 9.9934), NEXTBIKE_RATHAUSMARKT = new LatLng(53.5505, 9.9935);
    static final LatLng STERNSCHANZE = new LatLng(53.5633, 9.968), KELLINGHUSENSTRASSE = new LatLng(53.5888, 9.9904),
            CAR2GO_WINTERHUDE = new LatLng(53.5841, 10.0012);
    final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set by the first test and by grantedMap; it keeps the activity's lifecycle in the test's
     * hands for pause and resume.
     */
    ActivityController<MainActivity> controller;

    @Before
    public void setUp() throws Exception {
        TestBackend.start();
        // A new process: the last camera position is kept in memory only.
        MspMapState.getInstance().setLastMapCameraPosition(null);
    }

    /** Job 5: the user allows location, is located at Jungfernstieg, sees the points around and taps the station. */
    @Test
    public void locatedUserSeesNearbyPointsAndOpensTappedStation() throws Exception {
        // Built before any permission is granted, so the activity starts without location; the
        // grant and the hand-made result callback below then act as the user allowing it.
        controller = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup();
        MainActivity main = controller.get();
        shadowOf(app).grantPermissions(ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION);
        // The permission result is delivered by hand with request code 0, both permissions
        // granted.
        main.onRequestPermissionsResult(0, new String[]{ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION},
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        MspMapFragment map = mapOf(main);
        // Waits until the map is ready and has turned on its my-location layer in answer to the
        // grant.
        run(() -> map.googleMap != null && map.googleMap.isMyLocationEnabled());

        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(JUNGFERNSTIEG.latitude);
        fix.setLongitude(JUNGFERNSTIEG.longitude);
        fix.setTime(System.currentTimeMillis());
        // Feeds the fix to the GPS provider of the shadow LocationManager, as if the device had
        // located itself at Jungfernstieg.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        // The map must zoom to 17 on the fix and draw the station marker at Jungfernstieg.
        run(() -> map.googleMap.getCameraPosition().zoom == 17f && marker(map, JUNGFERNSTIEG) != null);
        // Only the prefix of the user's place name is compared, and it is polled because the name
        // is set asynchronously after the fix.
        run(() -> LocationHelper.getInstance().getUserPlace().name.startsWith("Jungfernstieg, 20354"));

        // Projects the marker's position to screen pixels so that a real touch can be sent to the
        // map view at that spot.
        Point p = map.googleMap.getProjection().toScreenLocation(marker(map, JUNGFERNSTIEG).getPosition());
        // The touch goes to the view of the child fragment main_map; the started intent must name
        // the station screen and carry the Mobilitypoint under the STATION extra.
        tap(map.getChildFragmentManager().findFragmentById(R.id.main_map).getView(), p.x, p.y);
        Intent details = shadowOf(app).getNextStartedActivity();
        assertEquals(StationMonitorDirectPurchaseActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("station-jungfernstieg", ((Mobilitypoint) details.getSerializableExtra("com.ixtatia.cynenix.android.STATION")).id);

        // Tapping the top bar must open place search for a destination, LocationType.TO.
        main.findViewById(R.id.map_top_bar).performClick();
        Intent search = shadowOf(app).getNextStartedActivity();
        assertEquals(PlacesActivity.class.getName(), search.getComponent().getClassName());
        assertEquals(PlacesActivity.LocationType.TO, search.getSerializableExtra("from_or_to"));
    }

    /** Below zoom 13 nothing is loaded: the zoom hint shows and no point is drawn. */
    @Test
    public void zoomedOutMapShowsHintInsteadOfPoints() throws Exception {
        MspMapFragment map = grantedMap();
        // Zoom 10 lies below the loading threshold named above.
        map.googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(JUNGFERNSTIEG, 10));
        run(() -> map.getView().findViewById(R.id.view_zoom_hint).getVisibility() == View.VISIBLE);
        // After the hint shows, a further 2000 ms of looper time gives any late load a chance to
        // draw, so an empty list means that nothing was drawn rather than that nothing had been
        // drawn yet.
        idle(2000);
        assertTrue(markers(map).isEmpty());
        // the hint lies over the map: the search bar stays above the new-user card
        View bar = map.getView().findViewById(R.id.map_top_bar), card = map.getView().findViewById(R.id.promoView);
        // Views have zero height until layout runs, so the card must be measured before positions
        // are compared.
        run(() -> card.getHeight() > 0);
        // translationY is added because an animated offset moves a view without changing its
        // layout top or bottom; for example, a bar bottom of 120 with no translation must not
        // exceed a card top of 120.
        assertTrue(bar.getBottom() + bar.getTranslationY() <= card.getTop() + card.getTranslationY());
    }

    /** Job 5: the car2go station, alone in its view, is drawn again after panning away and back; far out nothing is drawn. */
    @Test
    public void panningBackRedrawsTheStationAndZoomingFarOutClearsTheMap() throws Exception {
        MspMapFragment map = grantedMap();
        // At zoom 14 around Kellinghusenstrasse the car2go point is in view and must be drawn.
        map.googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(KELLINGHUSENSTRASSE, 14));
        run(() -> marker(map, CAR2GO_WINTERHUDE) != null);
        // Moves to the station, then to Sternschanze where it is out of view, then back; each step
        // gets 1500 ms, which is three camera samples of 500 ms.
        for (LatLng at : new LatLng[]{CAR2GO_WINTERHUDE, STERNSCHANZE, CAR2GO_WINTERHUDE}) {
            map.googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(at, 15));
            idle(1500);
        }
        run(() -> marker(map, CAR2GO_WINTERHUDE) != null);
        // Zoom 5 is far below the threshold, so both marker collections must become empty.
        map.googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(KELLINGHUSENSTRASSE, 5));
        run(() -> markers(map).isEmpty());
    }

    /** Job 6: the filter lists the backend's groups; switching public transport off removes the stations from the map. */
    @Test
    public void providerFilterHidesSwitchedOffGroupOnTheMap() throws Exception {
        MspMapFragment map = grantedMap();
        // controller was just set by grantedMap, so this is the activity that hosts the map.
        MainActivity main = controller.get();
        map.googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(JUNGFERNSTIEG, 15));
        // Both the public-transport station and the nextbike point must be drawn before filtering,
        // so that the later absence of one can be traced to the filter.
        run(() -> marker(map, JUNGFERNSTIEG) != null && marker(map, NEXTBIKE_RATHAUSMARKT) != null);

        main.findViewById(R.id.fab_map_settings).performClick();
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(ProviderFilterActivity.class.getName(), intent.getComponent().getClassName());
        ProviderFilterActivity filter = Robolectric.buildActivity(ProviderFilterActivity.class, intent).setup().get();
        assertEquals(main.getString(R.string.title_provider_filter_map), filter.getTitle().toString());
        ViewGroup groups = filter.findViewById(R.id.filters_settings_container);
        // Rows are added asynchronously once the groups arrive.
        run(() -> groups.getChildCount() > 0);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < groups.getChildCount(); i++) {
            names.add(((TextView) groups.getChildAt(i).findViewById(R.id.txtName)).getText().toString());
        }
        assertEquals(6, names.size());
        // The row is found by its localised label instead of by position; a missing label gives
        // indexOf -1, getChildAt(-1) returns null, and the click then fails.
        View transit = groups.getChildAt(names.indexOf(main.getString(R.string.mobility_type_public_transport)));
        transit.performClick();
        filter.onBackPressed();
        // Leaving the filter with back must finish it with RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(filter).getResultCode());

        // The map is expected to pick up the changed filter when the main screen resumes; no
        // activity result is delivered to MainActivity here.
        controller.pause().resume();
        run(() -> marker(map, JUNGFERNSTIEG) == null);
        // Only the public-transport group is off, so the nextbike point must stay drawn.
        assertNotNull(marker(map, NEXTBIKE_RATHAUSMARKT));
    }

    /**
     * Grants location before building the activity, stores the controller, and waits until both
     * the map and its cluster manager exist before returning the fragment.
     */
    MspMapFragment grantedMap() throws Exception {
        shadowOf(app).grantPermissions(ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION);
        controller = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup();
        MspMapFragment map = mapOf(controller.get());
        run(() -> map.googleMap != null && map.clusterBehaviorSubject.getValue() != null);
        return map;
    }

    static MspMapFragment mapOf(MainActivity main) {
        return (MspMapFragment) main.getSupportFragmentManager().findFragmentByTag("map");
    }

    /** Markers on the map, single points and clusters. */
    static List<Marker> markers(MspMapFragment map) {
        // Requires the subject to hold a manager already; marker checks for this first, whereas
        // this method does not.
        ClusterManager<?> manager = map.clusterBehaviorSubject.getValue();
        List<Marker> all = new ArrayList<>(manager.getMarkerCollection().getMarkers());
        all.addAll(manager.getClusterMarkerCollection().getMarkers());
        return all;
    }

    static Marker marker(MspMapFragment map, LatLng at) {
        if (map.clusterBehaviorSubject.getValue() == null) return null;
        for (Marker m : markers(map)) {
            // Matches a marker to within 1e-6 degrees of latitude and of longitude; the first
            // match is returned.
            if (Math.abs(m.getPosition().latitude - at.latitude) < 1e-6 && Math.abs(m.getPosition().longitude - at.longitude) < 1e-6) return m;
        }
        return null;
    }

    static void tap(View view, float x, float y) {
        long t = SystemClock.uptimeMillis();
        // Both events share the down time t, and the up event follows 50 ms later, making a short
        // press at one point.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** Lets the main looper's clock run (the map samples its camera every 500 ms) until the condition holds. */
    static void run(BooleanSupplier condition) throws InterruptedException {
        // 150 polls of 100 ms give up to 15 s of looper time, plus about 3 s of real sleep, before
        // the final assert fails.
        for (int i = 0; i < 150 && !condition.getAsBoolean(); i++) idle(100);
        assertTrue(condition.getAsBoolean());
    }

    static void idle(long ms) throws InterruptedException {
        // Advances in 100 ms slices so that tasks due in between run in order; a length that is
        // not a multiple of 100 is rounded up, so 150 runs two slices. The 20 ms real sleep lets
        // work on other threads progress.
        for (long t = 0; t < ms; t += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }
}
