/*
 * Tests the departures widget end to end. A custom AppWidgetManager shadow records which widgets
 * were told that their list data changed. The test creates a widget, runs the provider's update,
 * configures a station and line through the configuration activity, and then checks the remote
 * views factory that fills the widget's list, both with and without a chosen station.
 * TestSync.device() runs before each test.
 */
package com.ixtatia.cynenix.android;

import android.Manifest;
import android.app.*;
import android.appwidget.AppWidgetManager;
import android.content.*;
import android.location.Location;
import android.view.*;
import android.widget.*;

import com.ixtatia.cynenix.android.adapters.StationsAdapter;
import com.ixtatia.cynenix.android.hardware.LocationHelper;
import com.ixtatia.cynenix.android.models.v9.*;
import com.ixtatia.cynenix.android.widget.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.*;
import org.robolectric.shadows.*;

import java.util.*;

import static com.ixtatia.cynenix.android.ConnectionsTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Job 66: placing, configuring and refreshing the departures widget. */
@RunWith(RobolectricTestRunner.class)
public class WidgetTest {

    /** Records the widgets whose list was told that its data changed. */
    @Implements(AppWidgetManager.class)
    public static class DataChanged extends ShadowAppWidgetManager {
        /**
         * The list is static and shared, so it is cleared right before the call whose
         * notifications are checked.
         */
        static final List<Integer> ids = new ArrayList<>();

        @Implementation
        protected void notifyAppWidgetViewDataChanged(int appWidgetId, int viewId) {
            // Only changes to the list view are recorded, and other view ids are ignored.
            if (viewId == R.id.listView) ids.add(appWidgetId);
        }
    }

    @Before
    public void device() {
        TestSync.device();
    }

    static void layout(View v) {
        // The fixed size makes the list lay out its rows so that getChildAt can return them.
        v.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 1080, 1920);
    }

    @Test
    @Config(shadows = DataChanged.class)
    public void placedWidgetIsConfiguredWithAStationAndListsItsDepartures() throws Exception {
        TestBackend.start();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        AppWidgetManager manager = AppWidgetManager.getInstance(app);
        ShadowAppWidgetManager widgets = shadowOf(manager);
        int id = widgets.createWidget(WidgetProvider.class, R.layout.layout_widget_station);
        // onUpdate is called directly on a new provider for the created id, and it must start the
        // update service.
        new WidgetProvider().onUpdate(app, manager, new int[]{id});
        assertEquals(WidgetUpdateService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        Activity config = start(new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE)
                .setClass(app, WidgetConfigActivity.class).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id));
        Location here = new Location("gps");
        here.setLatitude(53.5526);
        here.setLongitude(10.0067);
        // The location is handed straight to the helper, and the adapter is then filled with
        // stations near it.
        LocationHelper.getInstance().onLocationChanged(here);
        ExpandableListView stations = config.findViewById(R.id.stations_list);
        StationsAdapter adapter = (StationsAdapter) stations.getExpandableListAdapter();
        TestBackend.await(() -> adapter.getGroupCount() > 0);
        int rail = -1;
        // The last rail group is kept, and if there is none, rail stays -1 and getGroup fails.
        for (int i = 0; i < adapter.getGroupCount(); i++) if (adapter.getGroup(i).mobilitygroupType == MobilitygroupType.RAIL) rail = i;
        Mobilitypoint station = adapter.getGroup(rail);
        shadowOf(config).clickMenuItem(R.id.widget_station_select_confirm);
        idle(0);
        // Confirming before a line is chosen shows a dialog fragment tagged "dialog" with this
        // message.
        assertEquals("Please choose a line.", ((TextView) ((WidgetConfigActivity) config).getSupportFragmentManager().findFragmentByTag("dialog").getView().findViewById(R.id.selfclosingdialog_message)).getText().toString());
        stations.expandGroup(rail);
        // The copy is effectively final so that the lambda below can use it.
        int group = rail;
        TestBackend.await(() -> adapter.getChildType(group, 0) == StationsAdapter.ChildType.LINE.ordinal());
        layout(stations);
        // getChildAt indexes visible children, so the flat position is shifted by the first
        // visible one.
        int flat = stations.getFlatListPosition(ExpandableListView.getPackedPositionForChild(rail, 0));
        stations.performItemClick(stations.getChildAt(flat - stations.getFirstVisiblePosition()), flat, stations.getItemIdAtPosition(flat));
        shadowOf(config).clickMenuItem(R.id.widget_station_select_confirm);

        assertEquals(Activity.RESULT_OK, shadowOf(config).getResultCode());
        assertEquals(id, shadowOf(config).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
        View widget = widgets.getViewFor(id);
        assertEquals(station.name, ((TextView) widget.findViewById(R.id.widget_station_name)).getText().toString());

        Intent list = new Intent(app, WidgetRemoteViewsService.class).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id)
                .putExtra(AppWidgetManager.EXTRA_CUSTOM_EXTRAS, station.id);
        RemoteViewsService.RemoteViewsFactory rows = Robolectric.buildService(WidgetRemoteViewsService.class).create().get().onGetViewFactory(list);
        DataChanged.ids.clear();
        rows.onDataSetChanged();
        TestBackend.await(() -> rows.getCount() > 0);
        // the departures load after onDataSetChanged has returned, so the list is told again
        assertEquals(Collections.singletonList(id), DataChanged.ids);
        View row = rows.getViewAt(0).apply(app, new FrameLayout(app));
        assertTrue(((TextView) row.findViewById(R.id.item_time)).getText().length() > 0);

        widget.findViewById(R.id.widget_refresh).performClick();
        idle(100);
        // The refresh tap shows the loading view on the widget's current views.
        assertEquals(View.VISIBLE, widgets.getViewFor(id).findViewById(R.id.loadingView).getVisibility());

        // A widget whose station is not chosen yet lists nothing.
        RemoteViewsService.RemoteViewsFactory none = Robolectric.buildService(WidgetRemoteViewsService.class).create().get()
                .onGetViewFactory(new Intent(app, WidgetRemoteViewsService.class).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id));
        none.onDataSetChanged();
        assertEquals(0, none.getCount());
    }
}
