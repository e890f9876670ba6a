package com.ixtatia.cynenix.android;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ixtatia.cynenix.android.activities.FavoriteActivity;
import com.ixtatia.cynenix.android.activities.MainActivity;
import com.ixtatia.cynenix.android.activities.PlacesActivity;
import com.ixtatia.cynenix.android.realm.PlaceRealm;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import io.realm.Realm;

import static com.ixtatia.cynenix.android.TripSearchTest.open;
import static com.ixtatia.cynenix.android.TripSearchTest.row;
import static com.ixtatia.cynenix.android.TripSearchTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 8: saving a place as a named favourite from the place search. */
@RunWith(RobolectricTestRunner.class)
public class FavoriteTest {

    @Before
    public void setUp() throws Exception {
        new TripSearchTest().setUp();
    }

    static Intent request;

    /** Types the place into the search and taps the star of its row: the favourite screen opens for the result. */
    static FavoriteActivity star(PlacesActivity places, String typed) throws Exception {
        ((EditText) places.findViewById(R.id.speakableinput_input)).setText(typed);
        RecyclerView list = places.findViewById(R.id.location_list);
        TestBackend.await(() -> row(list, typed) != null);
        row(list, typed).findViewById(R.id.place_favorite).performClick();
        request = shadowOf(places).getNextStartedActivityForResult().intent;
        return open(FavoriteActivity.class, request);
    }

    static PlacesActivity places() {
        return open(PlacesActivity.class, PlacesActivity.createIntent(RuntimeEnvironment.getApplication(), false, PlacesActivity.LocationType.TO));
    }

    static EditText name(FavoriteActivity f) {
        return f.findViewById(R.id.favourite_name).findViewById(R.id.speakableinput_input);
    }

    @Test
    public void newUserIsSentToLogIn() throws Exception {
        FavoriteActivity favorite = star(places(), "Elbphilharmonie");
        assertTrue(((TextView) favorite.findViewById(R.id.favourite_intro_text)).getText().toString().contains("Elbphilharmonie"));
        favorite.findViewById(R.id.favourite_primary_action).performClick();
        Intent next = shadowOf(favorite).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(2, next.getIntExtra("tab_pos", -1));
    }

    @Test
    public void loggedInUserSavesANamedFavouriteThatIsListedAndCanBeRemoved() throws Exception {
        TestLogin.login();
        PlacesActivity places = places();
        FavoriteActivity favorite = star(places, "Elbphilharmonie");
        name(favorite).setText("");
        favorite.findViewById(R.id.favourite_primary_action).performClick();
        assertEquals(favorite.getString(R.string.favourite_error_nameempty), name(favorite).getError().toString());

        name(favorite).setText("Konzert");
        favorite.findViewById(R.id.favourite_primary_action).performClick();
        TestBackend.await(favorite::isFinishing);
        shadowOf(places).receiveResult(request, shadowOf(favorite).getResultCode(), shadowOf(favorite).getResultIntent());
        RecyclerView list = places.findViewById(R.id.location_list);
        TestBackend.await(() -> row(list, "Konzert") != null);
        String backendId = Realm.getDefaultInstance().where(PlaceRealm.class).equalTo("favoriteLabel", "Konzert").findFirst().getBackendId();
        assertTrue(TestSync.http("GET", "app/v1/favorites/places", null).contains("Konzert"));

        // The same name for another place is refused.
        FavoriteActivity second = star(places(), "Fischmarkt");
        name(second).setText("Konzert");
        Dialog before = ShadowDialog.getLatestDialog();
        second.findViewById(R.id.favourite_primary_action).performClick();
        assertTrue(ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing());
        assertTrue(!second.isFinishing());

        // Tapping the star of the favourite deletes it on the backend and locally.
        PlacesActivity again = places();
        RecyclerView rows = again.findViewById(R.id.location_list);
        TestBackend.await(() -> row(rows, "Konzert") != null);
        row(rows, "Konzert").findViewById(R.id.place_favorite).performClick();
        TestBackend.await(() -> Realm.getDefaultInstance().where(PlaceRealm.class).equalTo("backendId", backendId).findFirst() == null);
        assertNull(row(rows, "Konzert"));
        assertTrue(!TestSync.http("GET", "app/v1/favorites/places", null).contains("Konzert"));
    }
}
