package com.ixtatia.cynenix.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.github.salomonbrys.kodein.KodeinAware;
import com.ixtatia.cynenix.android.activities.PlacesActivity;
import com.ixtatia.cynenix.android.activities.StationMonitorDirectPurchaseActivity;
import com.ixtatia.cynenix.android.activities.user.CynenixClassicSdkTypeReference;
import com.ixtatia.cynenix.android.models.v9.Mobilitypoint;
import com.ixtatia.cynenix.android.navigation.MobilityPointDetailsController;
import com.ixtatia.cynenix.android.networking.CynenixClassicSdk;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StationTicketsTest {

    static CynenixClassicSdk sdk() {
        return ((KodeinAware) RuntimeEnvironment.getApplication()).getKodein().getTyped().instance(new CynenixClassicSdkTypeReference());
    }

    /** The public-transport point of a station as the map gets it, by its provider. */
    static Mobilitypoint station(String provider) {
        for (Mobilitypoint p : sdk().getMobilityService().getMobilitypoints(53.3, 9.7, 53.8, 10.3).blockingFirst())
            if (p.mobilitygroupType == com.ixtatia.cynenix.android.models.v9.MobilitygroupType.PUBLIC_TRANSPORT && provider.equals(p.providerId)) return p;
        return null;
    }

    static <T extends Activity> T open(Class<T> cls, Intent intent) {
        T a = Robolectric.buildActivity(cls, intent).setup().visible().get();
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }

    static void layout(View v) {
        v.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 1080, 1920);
    }

    @Test
    public void stationMonitorShowsDeparturesAndOpensPlaceSearch() throws Exception {
        TestBackend.start();
        Mobilitypoint point = station("hvv");
        assertNotNull(point);
        StationMonitorDirectPurchaseActivity monitor = open(StationMonitorDirectPurchaseActivity.class,
                MobilityPointDetailsController.getMobilitypointDetailsIntent(RuntimeEnvironment.getApplication(), point));
        assertEquals(point.name, ((TextView) monitor.findViewById(R.id.tv_station_name)).getText().toString());
        RecyclerView rows = monitor.findViewById(R.id.rv_upcoming_connections);
        TestBackend.await(() -> rows.getAdapter().getItemCount() > 0);
        layout(rows);
        rows.getChildAt(0).findViewById(R.id.cont_station_monitor_row).performClick();
        Intent places = shadowOf(monitor).getNextStartedActivity();
        assertEquals(PlacesActivity.class.getName(), places.getComponent().getClassName());
        assertEquals(View.INVISIBLE, monitor.findViewById(R.id.fab_direct_purchase).getVisibility());
    }
}
