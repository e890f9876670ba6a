/*
 * Drives MainActivity under Robolectric against the local test backend that setUp starts, and in
 * two tests also UpdateActivity and PlacesActivity. It checks the first-start permission request
 * and promotion card, the syncing of favourites, the intent extras that choose a tab, and the
 * forced update. Each activity is built through start, which drains the main looper before
 * returning so that work posted during creation has run. Conditions that depend on asynchronous
 * work are polled with TestBackend.await. The backend.min.version system property that the update
 * tests set is cleared in tearDown. next searches the application's queue of started intents for
 * one of a given class.
 */
package com.ixtatia.cynenix.android.activities;

import android.app.Application;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ixtatia.cynenix.android.AppStartTest;
import com.ixtatia.cynenix.android.R;
import com.github.salomonbrys.kodein.KodeinAware;
import com.ixtatia.cynenix.android.TestBackend;
import com.ixtatia.cynenix.android.TestLogin;
import com.ixtatia.cynenix.android.models.PlaceSearch;
import com.ixtatia.cynenix.android.models.v9.Favorite;
import com.ixtatia.cynenix.android.networking.CynenixClassicSdk;
import com.ixtatia.cynenix.android.realm.PlaceRealm;
import com.ixtatia.cynenix.android.settings.CynenixClassicSdkTypeReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 3 and 4: the main screen's start duties, its extras and the forced update. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    /**
     * Robolectric's application for the running test; shadowOf(app) records started activities and
     * unbindable actions.
     */
    final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // Runs before any activity is built, so the calls the screens make during start-up have a
        // server to answer them.
        TestBackend.start();
        // Makes binding to a service with the Custom Tabs action fail under Robolectric, so the
        // screens run as if no browser offers that service.
        shadowOf(app).declareActionUnbindable("android.support.customtabs.action.CustomTabsService");
    }

    @After
    public void tearDown() {
        // System properties outlive a single test, so without this the 6.0.0 minimum would also
        // force the update screen in later tests in the same JVM.
        System.clearProperty("backend.min.version");
    }

    static MainActivity start(Intent intent) {
        // setup already runs create, start, postCreate, resume and visible, so the returned
        // activity has a laid-out window with clickable views.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().visible().get();
        // Runs the tasks queued on the paused main looper, such as fragment transactions and
        // posted callbacks, before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /** Job 3: a new user's first start asks for location and offers the NEW_USER credit, whose button opens the profile tab. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void firstStartAsksForLocationAndOffersNewUserCredit() throws Exception {
        MainActivity main = start(new Intent(app, MainActivity.class));
        // List equality compares order, so the request must ask for fine location first and coarse
        // location second.
        assertEquals(Arrays.asList(ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION),
                Arrays.asList(shadowOf(main).getLastRequestedPermission().requestedPermissions));
        View promo = main.findViewById(R.id.promoView);
        // The card becomes visible only after asynchronous work, so it is polled instead of
        // asserted at once.
        TestBackend.await(() -> promo.getVisibility() == View.VISIBLE);
        assertEquals("5€", ((TextView) promo.findViewById(R.id.textPrice)).getText().toString());
        // While unselected, the options tab's promotion icon stands out from the plain profile icon.
        TabLayout tabs = main.findViewById(R.id.main_tablayout);
        // newDrawable makes a separate instance from the icon's constant state, so whatever centre
        // does with it leaves the tab's own icon untouched; the NATIVE graphics mode lets
        // drawables render with the real graphics stack.
        assertNotEquals(AppStartTest.centre(main.getDrawable(R.drawable.ic_tab_profile)),
                AppStartTest.centre(tabs.getTabAt(2).getIcon().getConstantState().newDrawable()));
        // The tab position changes at once, but the looper is drained before the fragment tagged
        // options is checked for visibility.
        promo.findViewById(R.id.buttonSignUp).performClick();
        assertEquals(2, tabs.getSelectedTabPosition());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("options").isVisible());
    }

    /** Job 3: on start, the favourite places a logged-in user keeps on the backend are copied into the local store. */
    @Test
    public void startSyncsFavouritePlacesOfLoggedInUser() throws Exception {
        TestLogin.login();
        // Resolves the SDK from the application's Kodein container by its type reference, so the
        // favourite is created on the backend before MainActivity exists.
        CynenixClassicSdk sdk = ((KodeinAware) app).getKodein().getTyped().instance(new CynenixClassicSdkTypeReference());
        // blockingFirst waits for the first emission, and the first search hit becomes the
        // favourite labelled Work.
        PlaceSearch place = sdk.getPlacesService().searchPlacesSearch("Jungfernstieg", "en").blockingFirst().get(0);
        sdk.getFavoritesService().postFavoritePlace(new Favorite(place, "Work")).blockingFirst();
        start(new Intent(app, MainActivity.class));
        // The favourite exists only on the backend until start runs, so its appearance in the
        // default Realm shows that start copied it; the name check confirms it is the searched
        // place.
        TestBackend.await(() -> Realm.getDefaultInstance().where(PlaceRealm.class).equalTo("favoriteLabel", "Work").findFirst() != null);
        assertEquals(place.name, Realm.getDefaultInstance().where(PlaceRealm.class).equalTo("favoriteLabel", "Work").findFirst().getName());
    }

    /** connection_id opens the connections tab; tab_pos beyond the tabs is clamped; back leads to the map before leaving. */
    @Test
    public void extrasSelectTheTab() {
        // Following the doc comment above, the single argument 7 is a connection_id; it must
        // select tab 1, whose fragment is tagged con.
        MainActivity main = start(MainActivity.createIntent(app, 7));
        TabLayout tabs = main.findViewById(R.id.main_tablayout);
        assertEquals(1, tabs.getSelectedTabPosition());
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("con").isVisible());
        // The connections fragment must have a fully opaque background, so nothing drawn beneath
        // it shows through.
        assertEquals(PixelFormat.OPAQUE, main.getSupportFragmentManager().findFragmentByTag("con").getView().getBackground().getOpacity());

        // The tab_pos here is 9, past the last tab index of 2, and the selection must be clamped
        // to 2.
        main = start(MainActivity.createIntent(app, -1, 9));
        tabs = main.findViewById(R.id.main_tablayout);
        assertEquals(2, tabs.getSelectedTabPosition());
        // The first back press from tab 2 returns to tab 0 and must leave the activity open.
        main.onBackPressed();
        assertEquals(0, tabs.getSelectedTabPosition());
        assertFalse(main.isFinishing());
    }

    /** Job 4: the backend no longer supports 5.2.0; the compatibility check replaces the main screen by the update screen. */
    @Test
    public void unsupportedVersionLeadsToUpdateScreen() throws Exception {
        // Set before start, so the compatibility check made during start already sees the 6.0.0
        // minimum.
        System.setProperty("backend.min.version", "6.0.0");
        MainActivity main = start(new Intent(app, MainActivity.class));
        // MainActivity finishes itself once the check fails, and the poll waits for that; the
        // update intent is then searched for among everything started in the meantime.
        TestBackend.await(main::isFinishing);
        Intent update = next(UpdateActivity.class);
        assertNotNull(update);

        UpdateActivity screen = Robolectric.buildActivity(UpdateActivity.class, update).setup().visible().get();
        assertEquals(screen.getString(R.string.title_update), screen.getTitle().toString());
        screen.findViewById(R.id.btn_update_app).performClick();
        // The update button must start an ACTION_VIEW intent on a market URI that carries this
        // app's package name.
        Intent store = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(Uri.parse("market://details?id=" + app.getPackageName()), store.getData());
    }

    /** Any call answered 410, here the place search, opens the update screen through the SDK's interceptor. */
    @Test
    public void goneAnswerToAnyCallOpensUpdateScreen() throws Exception {
        System.setProperty("backend.min.version", "6.0.0");
        PlacesActivity places = Robolectric.buildActivity(PlacesActivity.class,
                PlacesActivity.createIntent(app, false, PlacesActivity.LocationType.TO)).setup().visible().get();
        ((EditText) places.findViewById(R.id.speakableinput_input)).setText("Jungfernstieg");
        // next consumes intents from the queue, so an intent found in one poll would be gone in
        // the next; the list keeps it, and the condition stays true once the list holds one (add
        // always returns true).
        List<Intent> update = new ArrayList<>();
        TestBackend.await(() -> {
            Intent i = next(UpdateActivity.class);
            return (i != null && update.add(i)) || !update.isEmpty();
        });
        // The flags are masked so that the test passes when FLAG_ACTIVITY_NEW_TASK is set,
        // whatever other flags are present.
        assertTrue((update.get(0).getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    /** The next started activity of that class, skipping others. */
    Intent next(Class<?> cls) {
        // getNextStartedActivity removes each intent it returns, so non-matching intents are
        // dropped for good and a later call sees only what was started afterwards.
        for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) {
            // Intents without an explicit component are skipped.
            if (i.getComponent() != null && i.getComponent().getClassName().equals(cls.getName())) return i;
        }
        // null when the queue runs out with no match.
        return null;
    }
}
