package com.ixtatia.cynenix.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.ixtatia.cynenix.android.activities.MainActivity;
import com.ixtatia.cynenix.android.activities.PlacesActivity;
import com.ixtatia.cynenix.android.activities.SearchResultsActivity;
import com.ixtatia.cynenix.android.views.TripView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TripSearchTest {

    static <T extends Activity> T open(Class<T> cls, Intent intent) {
        T a = Robolectric.buildActivity(cls, intent).setup().visible().get();
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }

    /** Types into the place search and taps the first row whose text contains the wanted name. */
    static void pick(PlacesActivity places, String typed) throws Exception {
        ((EditText) places.findViewById(R.id.speakableinput_input)).setText(typed);
        RecyclerView list = places.findViewById(R.id.location_list);
        TestBackend.await(() -> row(list, typed) != null);
        row(list, typed).performClick();
    }

    static View row(RecyclerView list, String text) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        for (int i = 0; i < list.getChildCount(); i++) if (texts(list.getChildAt(i)).contains(text)) return list.getChildAt(i);
        return null;
    }

    static String texts(View v) {
        if (v instanceof TextView) return ((TextView) v).getText() + "|";
        StringBuilder b = new StringBuilder();
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) b.append(texts(((ViewGroup) v).getChildAt(i)));
        return b.toString();
    }

    static int tripViews(ViewGroup g) {
        int n = 0;
        for (int i = 0; i < g.getChildCount(); i++) if (g.getChildAt(i) instanceof TripView) n++;
        return n;
    }

    @Test
    public void searchBetweenTwoTypedPlacesShowsTrips() throws Exception {
        TestBackend.start();
        MainActivity main = open(MainActivity.class, new Intent());
        main.findViewById(R.id.map_top_bar).performClick();
        PlacesActivity to = open(PlacesActivity.class, shadowOf(main).getNextStartedActivity());
        pick(to, "Altona");
        assertTrue(to.isFinishing());
        SearchResultsActivity results = open(SearchResultsActivity.class, shadowOf(to).getNextStartedActivity());

        results.findViewById(R.id.view_origin).performClick();
        Intent fromIntent = shadowOf(results).getNextStartedActivityForResult().intent;
        PlacesActivity from = open(PlacesActivity.class, fromIntent);
        shadowOf(from).setCallingActivity(results.getComponentName());
        pick(from, "Hauptbahnhof");
        shadowOf(results).receiveResult(fromIntent, shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());

        ViewGroup trips = results.findViewById(R.id.containerTrips);
        TestBackend.await(() -> tripViews(trips) > 0);
        System.out.println("TRIPS " + tripViews(trips) + " " + texts(trips));
    }
}
