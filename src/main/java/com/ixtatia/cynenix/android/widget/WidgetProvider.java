/*
 * Draws and refreshes home-screen widgets that list data for the station chosen in
 * WidgetConfigActivity. A full redraw builds RemoteViews, binds the list to
 * WidgetRemoteViewsService with the stored station id, and sets the station name plus a refresh
 * button that broadcasts back to this provider. A refresh tap shows the loading view, then
 * fetchNewData rebinds the adapter under a new data URI while keeping the loading view up.
 * onUpdate starts WidgetUpdateService in the foreground and redraws each given id; onDisabled
 * stops that service.
 */
package com.ixtatia.cynenix.android.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.RemoteViews;

import com.ixtatia.cynenix.android.R;
import com.ixtatia.cynenix.android.utils.LogUtil;

public class WidgetProvider extends AppWidgetProvider {
  /**
   * Updates the widget views and binds the remote list adapter for the stored station.
   *
   * @param context         actual context
   * @param appWidgetManager widget manager for setup
   * @param appWidgetId      widget id
   */
  protected static void updateAppWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
    RemoteViews views = new RemoteViews(context.getPackageName(), 2131493073);

    Intent serviceIntent = new Intent(context, WidgetRemoteViewsService.class);
    // The widget id in the data URI keeps the service intents of different widgets from matching,
    // so each widget gets its own list adapter.
    serviceIntent.setData(Uri.fromParts(ContentResolver.SCHEME_CONTENT, String.valueOf(appWidgetId), null));
    // Null when no station was saved for this widget.
    serviceIntent.putExtra("customExtras", WidgetConfigActivity.loadStationPref(context, appWidgetId, "stationId_"));
    serviceIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);

    views.setRemoteAdapter(R.id.listView, serviceIntent);
    // Hides the loading view and shows the list, ending any progress a refresh started.
    views.setInt(R.id.loadingView, "setVisibility", View.INVISIBLE);
    views.setInt(R.id.listView, "setVisibility", View.VISIBLE);
    setStationAndRefresh(context, views, appWidgetId);

    appWidgetManager.updateAppWidget(appWidgetId, views);
  }

  /** Station name, empty view and the refresh button's click, which a full update must set again. */
  private static void setStationAndRefresh(Context context, RemoteViews views, int appWidgetId) {
    String widget_stationName = WidgetConfigActivity.loadStationPref(context, appWidgetId, "stationName_");
    views.setTextViewText(R.id.widget_station_name, widget_stationName);
    views.setEmptyView(R.id.listView, R.id.emptyView);

    Intent refreshIntent = new Intent(context, WidgetProvider.class);
    refreshIntent.setAction("com.ixtatia.cynenix.android.widget.REFRESH_ACTION");
    refreshIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
    refreshIntent.setData(Uri.fromParts(ContentResolver.SCHEME_CONTENT, String.valueOf(appWidgetId), null));

    // The per-widget data URI keeps PendingIntents distinct even though all of them use request
    // code 0; FLAG_UPDATE_CURRENT refreshes the extras of a matching one.
    views.setOnClickPendingIntent(R.id.widget_refresh, PendingIntent.getBroadcast(context, 0, refreshIntent, PendingIntent.FLAG_UPDATE_CURRENT));
  }

  /**
   * Only the visibility of the loading view and the list is set here; onReceive calls fetchNewData
   * straight after with the full views.
   */
  protected static void showProgress(Context context, AppWidgetManager appWidgetManager, int appWidgetId, boolean show) {
    RemoteViews views = new RemoteViews(context.getPackageName(), 2131493073);

    if (show) {
      views.setInt(R.id.loadingView, "setVisibility", View.VISIBLE);
      views.setInt(R.id.listView, "setVisibility", View.INVISIBLE);
    } else {
      views.setInt(R.id.loadingView, "setVisibility", View.INVISIBLE);
      views.setInt(R.id.listView, "setVisibility", View.VISIBLE);
    }

    appWidgetManager.updateAppWidget(appWidgetId, views);
  }

  protected static void fetchNewData(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
    RemoteViews views = new RemoteViews(context.getPackageName(), 2131493073);
    Intent serviceIntent = new Intent(context, WidgetRemoteViewsService.class);
    // The id and the current time are added as numbers, so widget 12 at time 1000 gives "1012";
    // the URI then differs from the previous binding and the host builds a fresh adapter instead
    // of reusing the cached one.
    serviceIntent.setData(Uri.fromParts(ContentResolver.SCHEME_CONTENT, String.valueOf(appWidgetId + System.currentTimeMillis()), null));
    serviceIntent.putExtra("customExtras", WidgetConfigActivity.loadStationPref(context, appWidgetId, "stationId_"));
    serviceIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
    views.setRemoteAdapter(R.id.listView, serviceIntent);
    // Keeps the progress that showProgress has just shown; updateAppWidget clears it once the new
    // data has arrived.
    views.setInt(R.id.loadingView, "setVisibility", View.VISIBLE);
    views.setInt(R.id.listView, "setVisibility", View.INVISIBLE);
    setStationAndRefresh(context, views, appWidgetId);
    appWidgetManager.updateAppWidget(appWidgetId, views);
  }

  @Override public void onReceive(Context context, Intent intent) {
    String action = intent.getAction();
    if (action != null) {
      switch (action) {
        case "com.ixtatia.cynenix.android.widget.REFRESH_ACTION":
          AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
          // Falls back to INVALID_APPWIDGET_ID when the extra is missing.
          int appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
          showProgress(context, appWidgetManager, appWidgetId, true);
          fetchNewData(context, appWidgetManager, appWidgetId);
          break;
      }
    }
    // Passing every broadcast to the base class keeps the standard update, enable, disable and
    // delete callbacks working.
    super.onReceive(context, intent);
  }

  @Override public void onEnabled(Context context) {
    super.onEnabled(context);
  }

  @Override public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
    LogUtil.d("onUpdate()");
    Intent updateServiceIntent = new Intent(context, WidgetUpdateService.class);
    // Started as a foreground service, which must promote itself to the foreground soon after this
    // call.
    ContextCompat.startForegroundService(context, updateServiceIntent);
    // Perform this loop procedure for each App Widget that belongs to this provider
    for (int appWidgetId : appWidgetIds) {
      updateAppWidget(context, appWidgetManager, appWidgetId);
    }
  }

  @Override public void onDisabled(Context context) {
    Intent updateServiceIntent = new Intent(context, WidgetUpdateService.class);

    // Runs when the last widget of this provider is removed, so the service started in onUpdate is
    // stopped.
    context.stopService(updateServiceIntent);
  }

  @Override public void onDeleted(Context context, int[] appWidgetIds) {
  }
}
