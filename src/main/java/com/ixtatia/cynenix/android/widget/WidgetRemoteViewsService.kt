/*
 * Serves the rows of a home-screen widget's list from timetable data for one station and, on
 * Android O and later, keeps the service in the foreground with a notification that has a cancel
 * action. Each call to onGetViewFactory builds a factory that reads the widget id and station id
 * from the intent. When no data is cached, or the cache is older than the update period, the
 * factory fetches timetables asynchronously. It keeps the departures of the lines saved for that
 * widget and then asks the widget to redraw. The list host reads the shared lineDeparturesList
 * through getCount and getViewAt, and the cancel action returns through onStartCommand to stop the
 * service.
 */
package com.ixtatia.cynenix.android.widget

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.content.Context
import android.content.Intent
import android.os.Build
import android.support.v4.app.NotificationCompat
import android.widget.RemoteViews
import android.widget.RemoteViewsService
import com.ixtatia.cynenix.android.models.v9.TimeTableItem
import com.ixtatia.cynenix.android.models.v9.Vehicle
import com.ixtatia.cynenix.android.networking.CynenixClassicSdk
import com.ixtatia.cynenix.android.utils.I18n
import com.ixtatia.cynenix.android.utils.LogUtil
import com.ixtatia.cynenix.android.utils.StationsUtils
import com.ixtatia.cynenix.android.utils.UIUtils
import com.github.salomonbrys.kodein.LazyKodein
import com.github.salomonbrys.kodein.LazyKodeinAware
import com.github.salomonbrys.kodein.android.appKodein
import com.github.salomonbrys.kodein.provider
import com.google.common.base.Strings
import com.ixtatia.cynenix.android.R
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.util.Calendar
import java.util.concurrent.TimeUnit

class WidgetRemoteViewsService : RemoteViewsService(), LazyKodeinAware {
    /**
     * Dependencies come lazily from the application's Kodein container, so nothing is resolved
     * until cynenixClassicSdk is first invoked.
     */
    override val kodein: LazyKodein = LazyKodein(appKodein)

    /**
     * The same id names the channel created in setupChannel and the channel given to the
     * notification builder, so the two must match.
     */
    private val NOTIFICATION_CHANNEL_ID = " com.ixtatia.cynenix.android.widget.notification"
    private val NOTIFICATION_ID = 36762
    /**
     * Set as the action of the notification's stop intent and compared in onStartCommand.
     */
    private val ACTION_FORCE_KILL = "force_stop"

    val cynenixClassicSdk: () -> CynenixClassicSdk by provider()

    inner class WidgetRemoteViewsFactory(context: Context, intent: Intent) : RemoteViewsService.RemoteViewsFactory {

        val context: Context = context.applicationContext
        var timeTableItemList: MutableList<TimeTableItem>? = null
        // The reference is replaced in the subscribe callback and read by getCount and getViewAt,
        // which may run on another thread, so the new list must be visible to them.
        @Volatile
        var lineDeparturesList: MutableList<LineDepartures>? = null
        // Falls back to -1 when the intent carries no widget id.
        private val appWidgetId: Int = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1)
        // An empty value means no station is set, and onDataSetChanged then skips the fetch.
        private val stationId: String = intent.getStringExtra(AppWidgetManager.EXTRA_CUSTOM_EXTRAS) ?: ""

        // Stamped when a fetch starts, not when it succeeds. A failed fetch leaves
        // timeTableItemList null, so the next call fetches again anyway.
        private var lastUpdateMillis: Long? = null

        override fun onCreate() {

        }

        override fun onDataSetChanged() {
            // Without a station the widget is only redrawn through WidgetProvider.
            if (Strings.isNullOrEmpty(stationId)) {
                WidgetProvider.updateAppWidget(context, AppWidgetManager.getInstance(context), appWidgetId)
            } else {
                val lastUpdate = lastUpdateMillis

                // Reload only when no data is cached yet or the cached data is older than the update period
                if (lastUpdate == null || (lastUpdate + UPDATE_PERIOD_IN_MILLIS < System.currentTimeMillis() || timeTableItemList == null)) {

                    // With lastUpdate = 1,000,000 ms and a period of 900,000 ms, later calls reuse
                    // the cache until the clock passes 1,900,000 ms.
                    lastUpdateMillis = System.currentTimeMillis()

                    // The request waits DELAY ms, runs on the io scheduler and delivers its result
                    // on the main thread, where the widget calls below are made.
                    cynenixClassicSdk().timetablesService.getTimetables(stationId, "db")
                            .delay(DELAY, TimeUnit.MILLISECONDS)
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .filter { true }
                            .subscribe({ itemList ->
                                timeTableItemList = itemList
                                // Departures are ordered by time and then kept only for the lines
                                // that the configuration stored for this widget.
                                lineDeparturesList = StationsUtils.getSelectedLinesAndDepartures(StationsUtils.orderByDeparture(timeTableItemList), WidgetConfigActivity.loadStationLines(context, appWidgetId))
                                // onDataSetChanged returns before this callback runs, so the
                                // widget is updated again here once lineDeparturesList holds the
                                // loaded departures, and its list is told that its data changed.
                                WidgetProvider.updateAppWidget(context, AppWidgetManager.getInstance(context), appWidgetId)
                                AppWidgetManager.getInstance(context).notifyAppWidgetViewDataChanged(appWidgetId, R.id.listView)
                            }, { throwable ->
                                LogUtil.e(throwable.message.toString())
                            })
                }
            }
        }

        override fun getViewAt(position: Int): RemoteViews {
            // Each row is built fresh from the list_item_stations layout.
            val remoteViews = RemoteViews(context.packageName, R.layout.list_item_stations)
            // Positions come from getCount, but the list may have been replaced since then.
            val departuresList = lineDeparturesList!!
            // Returns an empty row instead of failing on an index that no longer exists.
            if (position >= departuresList.size) return remoteViews
            val lineDepartures = departuresList[position]

            // The line badge background depends on the vehicle type.
            remoteViews.setInt(com.ixtatia.cynenix.android.R.id.item_line, "setBackgroundResource", UIUtils.getWidgetBackgroundForVehicle(lineDepartures.vehicle.vehicleType))
            remoteViews.setTextViewText(com.ixtatia.cynenix.android.R.id.item_line, I18n.formatLineNumber(lineDepartures.line))
            remoteViews.setTextViewText(com.ixtatia.cynenix.android.R.id.item_line_name, lineDepartures.destination)
            remoteViews.setTextViewText(com.ixtatia.cynenix.android.R.id.item_time, I18n.getDeparturesTimeWidget(lineDepartures.departures))
            return remoteViews
        }

        // Returning null makes the host show its default loading view.
        override fun getLoadingView(): RemoteViews? {
            return null
        }

        // All rows share the single list_item_stations layout.
        override fun getViewTypeCount(): Int {
            return 1
        }

        // The lists are emptied in place and the references stay non-null, so getCount returns 0.
        // A non-null timeTableItemList also delays a refetch until the period passes.
        override fun onDestroy() {
            timeTableItemList?.clear()
            lineDeparturesList?.clear()
        }

        override fun getCount(): Int {
            return if (lineDeparturesList != null) lineDeparturesList!!.size else 0
        }

        // The position doubles as the id, which fits with hasStableIds returning false.
        override fun getItemId(position: Int): Long {
            return position.toLong()
        }

        override fun hasStableIds(): Boolean {
            return false
        }
    }

    override fun onCreate() {
        super.onCreate()
        // The channel has to exist before startForeground posts a notification on it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            setupChannel()
            startForeground(NOTIFICATION_ID, notification())
        }
    }

    /**
     * One widget row: a line, its destination, its vehicle and the upcoming departure times.
     */
    class LineDepartures(val line: String, val destination: String, val vehicle: Vehicle, val departures: List<Calendar>) {
    }

    /**
     * Stops the service when the cancel action of the foreground notification is used.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // A null intent does not match, so the service keeps running.
        if (ACTION_FORCE_KILL == intent?.getAction()) {
            stopSelf()
        }
        return super.onStartCommand(intent, flags, startId)
    }

    override fun onGetViewFactory(intent: Intent): RemoteViewsService.RemoteViewsFactory {
        // The application context is passed in, and the factory also keeps the application
        // context.
        return WidgetRemoteViewsFactory(this.applicationContext, intent)
    }

    companion object {

        private const val TAG = "com.ixtatia.cynenix.android.widget.WidgetRemoteViewsService"
        private val MINUTE_IN_MILLIS = 60 * 1000
        /**
         * 15 × 60,000 gives 900,000 ms between reloads.
         */
        private var UPDATE_PERIOD_IN_MILLIS = 15 * MINUTE_IN_MILLIS//15 minuti
        /**
         * Milliseconds that the timetable result is held back before it is delivered.
         */
        val DELAY: Long = 300
    }

    private fun setupChannel() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return
        }
        val manager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // The app name is shown as the channel name, at default importance.
        val mChannel = NotificationChannel(NOTIFICATION_CHANNEL_ID, getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT)
        mChannel.lockscreenVisibility = Notification.VISIBILITY_PUBLIC
        manager.createNotificationChannel(mChannel)
    }

    private fun notification(): Notification {
        val builder = NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID)
        builder.setContentTitle(getString(R.string.affected_passenger_info_fetching))
        builder.setSmallIcon(R.drawable.app_icon_round)
        val stopIntent = Intent(this, WidgetRemoteViewsService::class.java)
        // Tapping cancel delivers this intent to onStartCommand, which matches the action and
        // stops the service.
        stopIntent.action = ACTION_FORCE_KILL
        // FLAG_CANCEL_CURRENT replaces any earlier pending intent that has request code 0 with
        // this one.
        builder.addAction(R.drawable.ic_clear, getString(com.ixtatia.datetimepicker.R.string.cancel), PendingIntent.getService(this, 0,
                stopIntent, PendingIntent.FLAG_CANCEL_CURRENT))
        return builder.build()
    }
}
