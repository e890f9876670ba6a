/*
 * Lets the user pick a nearby station and some of its lines for one home-screen widget, then
 * stores that choice and hands it back to the widget host. Once location permission is granted,
 * the first location fix triggers a query for mobility points inside a box around the user, and
 * only public transport and rail points reach the adapter. Expanding a station group loads its
 * timetables as child lines, and tapping children toggles them in selectedLines, which together
 * with selectedStationGroupId forms the selection state that the listeners share. Confirming
 * writes station id, name and lines to private preferences keyed by widget id, asks WidgetProvider
 * to redraw, and finishes with RESULT_OK.
 */
package com.ixtatia.cynenix.android.widget;

import android.Manifest;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ExpandableListView;

import com.ixtatia.miniguava.Collections3;
import com.ixtatia.cynenix.android.R;
import com.ixtatia.cynenix.android.activities.ActionBarBaseActivity;
import com.ixtatia.cynenix.android.adapters.StationsAdapter;
import com.ixtatia.cynenix.android.hardware.LocationHelper;
import com.ixtatia.cynenix.android.models.v9.MobilitygroupType;
import com.ixtatia.cynenix.android.models.v9.Mobilitypoint;
import com.ixtatia.cynenix.android.utils.StationsUtils;
import com.ixtatia.cynenix.android.utils.UIUtils;
import com.ixtatia.cynenix.android.utils.rxutils.ObservableIoTransformer;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.maps.android.SphericalUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

public class WidgetConfigActivity extends ActionBarBaseActivity
    implements LocationHelper.LocationServiceListener {
  private static final String TAG = WidgetConfigActivity.class.getSimpleName();

  private StationsAdapter stationsAdapter;
  private SwipeRefreshLayout swipeRefreshView;
  private ExpandableListView stationsList;
  private LocationHelper locationHelper;
  private Location currentLocation;
  /**
   * Lines ticked for the currently expanded station; emptied whenever a new group expands or the
   * selection is dropped, and saved unchanged by onConfirm.
   */
  private final Set<String> selectedLines = new HashSet<>();
  /**
   * Adapter position of the expanded station group, or -1 when none is selected; lifecycle and
   * error paths collapse this group whenever it is set.
   */
  private int selectedStationGroupId = -1;

  /**
   * Stays 0 when the launching intent has no extras or no widget id extra.
   */
  private int appWidgetId;

  /**
   * Keys are a prefix plus the widget id, so widget 7 writes "stationId_7", "stationName_7" and
   * "selectedLines_7" and every widget keeps its own entry in the same preferences file; apply()
   * writes in the background.
   */
  protected static void saveStationPref(Context context, int appWidgetId, String value, String key,
      Set<String> selectedLines) {
    SharedPreferences.Editor editor = context.getSharedPreferences("com.ixtatia.cynenix.android.widget.CynenixWidgetConfigActivity", Context.MODE_PRIVATE).edit();
    editor.putString("stationId_" + appWidgetId, value); // save station ID
    editor.putString("stationName_" + appWidgetId, key);  // save station name
    editor.putStringSet("selectedLines_" + appWidgetId, selectedLines); // save selected lines
    editor.apply();
  }

  /**
   * mode is the key prefix, such as "stationId_" or "stationName_" as WidgetProvider passes it;
   * the result is null when nothing was stored for that widget.
   */
  protected static String loadStationPref(Context context, int appWidgetId, String mode) {
    String prefString = mode + appWidgetId;
    SharedPreferences prefs = context.
        getSharedPreferences("com.ixtatia.cynenix.android.widget.CynenixWidgetConfigActivity", Context.MODE_PRIVATE);

    return prefs.getString(prefString, null);
  }

  /**
   * Gives null rather than an empty set when no lines were saved for the widget.
   */
  protected static Set<String> loadStationLines(Context context, int appWidgetId) {
    SharedPreferences prefs= context.
        getSharedPreferences("com.ixtatia.cynenix.android.widget.CynenixWidgetConfigActivity", Context.MODE_PRIVATE);

    return prefs.getStringSet("selectedLines_" + appWidgetId, null);
  }

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // Find the widget id from the intent.
    Intent intent = getIntent();
    Bundle extras = intent.getExtras();
    if (extras != null) {
      appWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, 0);
    }

    // Connected in onStart and disconnected in onStop, so location work only runs while the screen
    // is visible.
    locationHelper = LocationHelper.getInstance();

    stationsAdapter = new StationsAdapter(this);

    stationsList = findViewById(R.id.stations_list);
    stationsList.setAdapter(stationsAdapter);

    // One listener object handles both expand and collapse, so the selection state changes in a
    // single place.
    OnStationClickListener onStationClickListener = new OnStationClickListener();

    stationsList.setOnGroupExpandListener(onStationClickListener);
    stationsList.setOnGroupCollapseListener(onStationClickListener);
    stationsList.setOnChildClickListener(onChildClickListener);

    stationsList.setEmptyView(findViewById(R.id.txt_empty_description));

    swipeRefreshView = findViewById(R.id.stations_swipe_refresh);

    initPullToRefresh();

    setupActionBar();
  }

  @Override protected void onStart() {
    super.onStart();
    // Connects first; requestLocation then either registers this activity as listener right away
    // or asks for the permission, and registration is what leads to onLocationChanged.
    locationHelper.connect();
    requestLocation();
  }

  @Override protected void onResume() {
    super.onResume();
    // Collapsing here fires onGroupCollapse, which runs uncheckAll, so coming back to the screen
    // drops any half-made selection.
    if (selectedStationGroupId != -1) {
      stationsList.collapseGroup(selectedStationGroupId);
    }
  }

  @Override protected void onStop() {
    // Undoes onStart in reverse order.
    locationHelper.unregisterListener(this);
    locationHelper.disconnect();
    super.onStop();
  }

  @Override public boolean onCreateOptionsMenu(Menu menu) {
    getMenuInflater().inflate(2131558405, menu);
    return true;
  }

  @Override public boolean onOptionsItemSelected(MenuItem item) {
    if (item.getItemId() == R.id.widget_station_select_confirm) {
      onConfirm();
      return true;
    }

    return super.onOptionsItemSelected(item);
  }

  private void initPullToRefresh() {
    swipeRefreshView.setOnRefreshListener(this::requestStations);
    swipeRefreshView.setColorSchemeResources(2131099679, 2131099912,
        2131099728, 2131099939);
    // Posted to the view's queue so the spinner is switched on after layout; it stays on until
    // requestStations finishes either way.
    swipeRefreshView.post(() -> swipeRefreshView.setRefreshing(true));
  }

  /**
   * Lets only the first location fix load stations; later fixes just update currentLocation, which
   * a pull-to-refresh then uses.
   */
  private boolean firstRefresh = false;

  @Override public void onLocationChanged(Location location) {
    currentLocation = location;
    if (!firstRefresh) {
      firstRefresh = true;
      requestStations();
    }
  }

  @Override public void onConnectionFailed(ConnectionResult connectionResult) {
    if (connectionResult.hasResolution()) {
      try {
        // Only failures that offer a resolution get a response; the others produce no feedback.
        connectionResult.startResolutionForResult(this, 9000);
      } catch (IntentSender.SendIntentException e) {
        Log.e(WidgetConfigActivity.class.getSimpleName(), String.valueOf(e.getMessage()));
      }
    }
  }

  @Override public void onLocationRequestTimeout() {
    UIUtils.showSelfClosingAlertDialog(this, 2131230947,
        2131821446);
  }

  private final ExpandableListView.OnChildClickListener onChildClickListener =
      (parent, view1, groupPosition, childPosition, id) -> {
        // The row's checkbox is toggled by hand and its tag holds the line string; the adapter is
        // told the child position so redrawn rows keep their checked state.
        CheckBox checkBox = view1.findViewById(R.id.item_checkbox);
        checkBox.setChecked(!checkBox.isChecked());
        String line = (String) checkBox.getTag();

        if (checkBox.isChecked()) {
          selectedLines.add(line);
          stationsAdapter.setSelectedLines(childPosition, true);
        } else {
          selectedLines.remove(line);
          stationsAdapter.setSelectedLines(childPosition, false);
        }
        // Returning true marks the click as handled.
        return true;
      };

  public void onConfirm() {
    // A widget cannot be saved without at least one line.
    if (selectedLines.isEmpty()) {
      UIUtils.showSelfClosingAlertDialog(this, 2131230947,
          getString(2131822892), null);
      return;
    }

    // Uses the group that was stored when it was expanded.
    Mobilitypoint station = stationsAdapter.getGroup(selectedStationGroupId);

    // Save selection to preferences
    saveStationPref(this, appWidgetId, station.id, station.name, selectedLines);

    // Push widget update with the newly saved station
    AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(this);
    // Redraws right away so the widget shows the newly saved station.
    WidgetProvider.updateAppWidget(this, appWidgetManager, appWidgetId);

    // Make sure we pass back the original appWidgetId
    Intent resultValue = new Intent();
    resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
    // Returning RESULT_OK with the same widget id tells the host to keep the new widget.
    setResult(RESULT_OK, resultValue);
    finish();
  }

  private void uncheckAll() {
    // getChildAt reaches only the rows currently on screen; rows off screen are reset through the
    // adapter call below.
    for (int i = 0; i < stationsList.getChildCount(); i++) {
      CheckBox v = stationsList.getChildAt(i).findViewById(R.id.item_checkbox);

      if (v != null) {
        v.setChecked(false);
      }
    }
    stationsAdapter.clearSelectedLines(selectedStationGroupId);
    // The adapter needs the old group id, so it is cleared before the id is reset to -1.
    selectedStationGroupId = -1;
    selectedLines.clear();
  }

  private void requestStations() {
    if (currentLocation == null) {
      UIUtils.showSelfClosingAlertDialog(this, 2131230947, 2131821778);
      swipeRefreshView.setRefreshing(false);
      return;
    }

    // Collapsing before reloading runs onGroupCollapse and clears the selection, so no selection
    // points at a position in the old list.
    if (selectedStationGroupId != -1) {
      stationsList.collapseGroup(selectedStationGroupId);
    }

    LatLng position = new LatLng(currentLocation.getLatitude(), currentLocation.getLongitude());

    // Offsets of 800 m toward bearings 225 and 45 give the south-west and north-east corners; with
    // an 800 m half-diagonal, each side of the box is about 800 × √2 ≈ 1131 m.
    LatLng southWest = SphericalUtil.computeOffset(position, 800, 225);
    LatLng northEast = SphericalUtil.computeOffset(position, 800, 45);

    LatLngBounds bounds = new LatLngBounds(southWest, northEast);

    getMobilityPointService().invoke()
        .getMobilitypoints(
            bounds.southwest.latitude,
            bounds.southwest.longitude,
            bounds.northeast.latitude,
            bounds.northeast.longitude
        )
        .compose(new ObservableIoTransformer<>())
        .subscribe(points -> {
          // Keeps only points whose group type is PUBLIC_TRANSPORT or RAIL; other mobility types
          // never reach the list.
          List<Mobilitypoint> extracted = new ArrayList<>(
              Collections3.filter(points, mobilitypoint -> mobilitypoint.mobilitygroupType == MobilitygroupType.PUBLIC_TRANSPORT ||
                  mobilitypoint.mobilitygroupType == MobilitygroupType.RAIL));

          stationsAdapter.addStations(extracted);
          stationsList.setVisibility(View.VISIBLE);
          swipeRefreshView.setRefreshing(false);
        }, throwable -> {
          // Success and failure both stop the spinner; a failure also shows an alert.
          Log.e(TAG, "requestStations(): " + throwable.getMessage());
          swipeRefreshView.setRefreshing(false);
          UIUtils.showSelfClosingAlertDialog(this, 2131230947,
              2131821446);
        });
  }

  private void requestLines(Mobilitypoint mobilitypoint) {
    // Timetables for the expanded station are reduced by StationsUtils.filterByLineAndDirection
    // and added as that group's children, with the result held back by 300 ms.
    getCynenixClassicSdk().invoke()
        .getTimetablesService()
        .getTimetables(mobilitypoint.id, "db")
        .delay(300, TimeUnit.MILLISECONDS)
        .compose(new ObservableIoTransformer<>())
        .subscribe(timetables -> stationsAdapter.addLines(mobilitypoint, StationsUtils.filterByLineAndDirection(timetables)),
        throwable -> {
          Log.e(TAG, "requestLines(): " + throwable.getMessage());
          // Collapsing on failure also clears the selection through onGroupCollapse.
          if (selectedStationGroupId != -1) {
            stationsList.collapseGroup(selectedStationGroupId);
          }
          UIUtils.showSelfClosingAlertDialog(this, 2131230947,
              2131821446);
        });
  }

  private void requestLocation() {
    int permissionCheck = ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);
    if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
      locationHelper.registerListener(this);
      return;
    }

    // When the rationale should be shown, the request waits for the user to accept the dialog;
    // declining closes the screen, since stations cannot be found without a location.
    if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
      String rationale = getString(2131822298);
      UIUtils.showConfirmDialog(this, rationale,
          (dialog, which) -> ActivityCompat.requestPermissions(this,
              new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
              0),
          (dialog, which) -> finish());
    } else {
      ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 0);
    }
  }

  /**
   * Request code 0 matches both requestPermissions calls in requestLocation.
   */
  @Override public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    switch (requestCode) {
      case 0:
        if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
          locationHelper.registerListener(this);
          Snackbar.make(findViewById(android.R.id.content), 2131822299, Snackbar.LENGTH_SHORT).show();
        } else if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
          UIUtils.showConfirmDialog(this, getString(2131822301), 2131821552, com.ixtatia.datetimepicker.R.string.cancel,
              (dialog, which) -> {
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                Uri uri = Uri.parse("package:com.ixtatia.cynenix.android");
                intent.setData(uri);
                this.startActivityForResult(intent, 0);
              },
              (dialog, which) -> finish());
        } else {
          // Denied but still askable: trying again leads to the rationale dialog.
          requestLocation();
        }
        break;
      default:
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
  }

  @Override protected int getLayoutId() {
    return 2131492920;
  }

  @Override public boolean showHomeAsUp() {
    return false;
  }

  @Override protected int getToolbarID() {
    return R.id.toolbar;
  }

  private class OnStationClickListener
      implements ExpandableListView.OnGroupCollapseListener,
      ExpandableListView.OnGroupExpandListener {
    /**
     * Collapsing the previous group first fires onGroupCollapse and clears its selection before
     * the new id is stored, so only one station stays expanded.
     */
    @Override public void onGroupExpand(int i) {
      stationsList.collapseGroup(selectedStationGroupId);
      selectedLines.clear();
      selectedStationGroupId = i;
      requestLines(stationsAdapter.getGroup(selectedStationGroupId));
    }

    @Override public void onGroupCollapse(int i) {
      // Ignores collapses once the selection has already been dropped.
      if (selectedStationGroupId == -1) return;
      uncheckAll();
    }
  }
}
