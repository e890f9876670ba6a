/*
 * Runs a foreground countdown for a reserved car booking and cancels the reservation through the
 * booking service when the time runs out. The companion's startCountdown and stopCountdown are the
 * entry points. Each start intent is handed to a ServiceHandler on a background HandlerThread,
 * which builds a CountDownTimer from the booking's creation time. Every 10 s tick refreshes the
 * notification: directly from Android O on, or through Car2GoPreOreoNotificationHelper before it.
 * A local ACTION_END broadcast reaches the same handler thread, which tears down the timer and
 * notification and stops the service.
 */
package com.ixtatia.cynenix.android.services

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import android.os.Message
import android.os.Process
import android.support.v4.app.NotificationCompat
import android.support.v4.app.NotificationManagerCompat
import android.support.v4.content.LocalBroadcastManager
import android.util.Log

import com.ixtatia.cynenix.android.CynenixApp
import com.ixtatia.cynenix.android.activities.car2go.Car2goOrderActivity
import com.ixtatia.cynenix.android.models.booking.BookingCar2Go
import com.ixtatia.cynenix.android.models.booking.BookingCar2goRequest
import com.ixtatia.cynenix.android.models.v9.Order
import com.ixtatia.cynenix.android.networking.CynenixClassicSdk
import com.ixtatia.cynenix.android.notification.Car2GoPreOreoNotificationHelper
import com.ixtatia.cynenix.android.receiver.Car2GoActionReceiver
import com.ixtatia.cynenix.android.utils.IOUtils
import com.ixtatia.cynenix.android.utils.SyncUtils
import com.ixtatia.cynenix.android.utils.UIUtils
import com.ixtatia.cynenix.android.utils.rxutils.ObservableIoTransformer
import com.github.salomonbrys.kodein.KodeinInjected
import com.github.salomonbrys.kodein.KodeinInjector
import com.github.salomonbrys.kodein.android.appKodein
import com.github.salomonbrys.kodein.instance
import com.google.android.gms.maps.model.LatLng
import com.ixtatia.cynenix.android.R

import io.reactivex.disposables.Disposable

import java.util.Locale
import java.util.concurrent.TimeUnit

import timber.log.Timber

class Car2goCountdownService : Service(), KodeinInjected {

    override val injector = KodeinInjector()
    /**
     * Resolved from the injector, so it can only be read after onCreate has called inject.
     */
    val cynenixClassicSdk: CynenixClassicSdk by instance()

    companion object {

        private const val TAG = "com.ixtatia.cynenix.android.services.Car2goCountdownService"
        // Full reservation length in minutes; every time-left value and the clock's progress scale
        // are measured against it.
        private var DEFAULT_RESERVATION_TIME_IN_MIN = 20

        val ORDER = "ORDER"
        val BOOKING = "BOOKING"
        private const val ACTION_END = "com.ixtatia.cynenix.android.services.Car2GoCountDown.ACTION_END"

        private const val START = 1
        private const val END = 2

        // Only bookings in RESERVED state start the service; any other state leaves this call
        // without effect.
        fun startCountdown(order: Order, bookingCar2Go: BookingCar2Go) {
            if (bookingCar2Go.state == BookingCar2Go.BookingState.RESERVED) {
                val intent = Intent(CynenixApp.appContext, Car2goCountdownService::class.java)
                intent.putExtra(ORDER, order)
                intent.putExtra(BOOKING, bookingCar2Go)
                CynenixApp.appContext.startService(intent)
            }
        }

        // Sends the local END broadcast first so the handler thread can remove the notification
        // and request a sync, then asks the system to stop the service.
        fun stopCountdown() {
            val intent = Intent(ACTION_END)
            LocalBroadcastManager.getInstance(CynenixApp.appContext).sendBroadcast(intent)
            val serviceIntent = Intent(CynenixApp.appContext, Car2goCountdownService::class.java)
            CynenixApp.appContext.stopService(serviceIntent)
        }
    }

    private var order: Order? = null
    private var bookingCar2Go: BookingCar2Go? = null
    private var minutesCountDownTimer: CountDownTimer? = null

    private var serviceHandler: ServiceHandler? = null
    private var stopReceiver: BroadcastReceiver? = null
    private var actionReceiver: Car2GoActionReceiver? = null

    private var disposable: Disposable? = null

    internal lateinit var car2GoPreOreoNotificationHelper: Car2GoPreOreoNotificationHelper

    private val NOTIFICATION_CHANNEL_ID = " com.ixtatia.cynenix.android.services.notification"
    private val NOTIFICATION_ID = 36666
    /**
     * The comparison is against whole minutes, so 5 min 59 s shows as 5 and is already red.
     */
    private val CAR_2_GO_WARNING_TIME_IN_MINUTES =
            5 // at or below this many minutes left the clock is drawn in red
    private val COMMA = ","
    private val PIPE = "%7C"

    override fun onCreate() {
        super.onCreate()

        injector.inject(appKodein())

        val thread = HandlerThread(Car2goCountdownService::class.java.simpleName, Process.THREAD_PRIORITY_BACKGROUND)
        thread.start()
        serviceHandler = ServiceHandler(thread.looper)
    }

    /**
     * Dispatches on arg1, not on what; what carries the startId and is not read here. Both
     * branches run on the background looper.
     */
    private inner class ServiceHandler(looper: Looper) : Handler(looper) {
        override fun handleMessage(msg: Message) {
            when (msg.arg1) {
                // obj is the two-element list built in onStartCommand: the Order at index 0 and
                // the BookingCar2Go at index 1.
                START -> this@Car2goCountdownService.start(msg.obj as List<Any>)
                // Uses the order field stored by start, not one carried in the message.
                END -> this@Car2goCountdownService.stop(order)
            }
        }
    }

    override fun onStartCommand(intent: Intent, flags: Int, startId: Int): Int {
        // Both extras are cast without null checks, so a start intent without them throws here.
        val order = intent.getSerializableExtra(ORDER) as Order
        val booking = intent.getSerializableExtra(BOOKING) as BookingCar2Go
        val list: MutableList<Any> = ArrayList()
        list.add(order)
        list.add(booking)
        val msg = serviceHandler?.obtainMessage()
        msg?.arg1 = START
        msg?.what = startId
        msg?.obj = list
        serviceHandler?.sendMessage(msg)

        // On O and later a foreground notification showing the full reservation time is posted at
        // once. The real remaining time only appears on the first timer tick from the handler
        // thread.
        val defaultTime = TimeUnit.MINUTES.toMillis(DEFAULT_RESERVATION_TIME_IN_MIN.toLong())
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            setupChannel()
            startForeground(NOTIFICATION_ID, notification(order, booking, defaultTime, defaultTime))
        }

        registerReceivers()
        // The system redelivers the same intent if the process is killed, so the extras are
        // available again on restart.
        return START_REDELIVER_INTENT
    }

    private fun registerReceivers() {
        // Clears any receivers from an earlier onStartCommand, so repeated starts never leave
        // duplicate registrations.
        unregisterReceivers()
        stopReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                val msg = serviceHandler?.obtainMessage()
                msg?.arg1 = END
                serviceHandler?.sendMessage(msg)
            }
        }
        actionReceiver = Car2GoActionReceiver()

        LocalBroadcastManager.getInstance(this)
                .registerReceiver(stopReceiver!!, IntentFilter(ACTION_END))
        val filter = IntentFilter("com.ixtatia.cynenix.android.car2go.action.OPEN")
        filter.addAction("com.ixtatia.cynenix.android.car2go.action.CANCEL")
        // Registered with the Context, not the local broadcast manager, because the notification's
        // cancel button fires a package broadcast with this action.
        registerReceiver(actionReceiver, filter)
    }

    private fun unregisterReceivers() {
        if (stopReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(stopReceiver!!)
            stopReceiver = null
        }
        actionReceiver?.let {
            unregisterReceiver(actionReceiver)
            actionReceiver = null
        }
    }

    private fun start(list: List<Any>) {

        // Recreated on every start message, even when the timer below already exists.
        car2GoPreOreoNotificationHelper = Car2GoPreOreoNotificationHelper()


        if (serviceHandler == null) {
            val thread = HandlerThread(Car2goCountdownService::class.java.simpleName, Process.THREAD_PRIORITY_BACKGROUND)
            thread.start()
            serviceHandler = ServiceHandler(thread.looper)
        }

        // The block runs only when no timer exists. A second start while a countdown is running
        // therefore keeps the first order and booking.
        minutesCountDownTimer ?: let {
            order = list[0] as Order
            bookingCar2Go = list[1] as BookingCar2Go

            val defaultTime = TimeUnit.MINUTES.toMillis(DEFAULT_RESERVATION_TIME_IN_MIN.toLong())
            val elapsedTime = System.currentTimeMillis() - bookingCar2Go!!.createdAt.timeInMillis
            // Example: 20 min is 1,200,000 ms. A booking created 7 min ago gives an elapsed time
            // of 420,000 ms, leaving 780,000 ms. A booking created 25 min ago gives a negative
            // value and is cancelled immediately.
            val timeLeft = defaultTime - elapsedTime
            // Blocks this handler thread while the image loads. It runs before the time check, so
            // it also happens for already expired bookings.
            val mapImage = getMapImage(this, bookingCar2Go!!)
            if (timeLeft > 0) {
                val interval = TimeUnit.SECONDS.toMillis(10)
                // Created on the handler thread, so its onTick and onFinish callbacks run on that
                // thread's looper.
                minutesCountDownTimer =
                        object : CountDownTimer(timeLeft, interval) {
                            override fun onTick(millisUntilFinished: Long) {
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                    setupChannel()
                                    // Re-posting under the same NOTIFICATION_ID replaces the
                                    // previous notification instead of adding a new one.
                                    startForeground(
                                            NOTIFICATION_ID,
                                            notification(order!!, bookingCar2Go!!, defaultTime, millisUntilFinished)
                                    )
                                } else {
                                    car2GoPreOreoNotificationHelper.updateCountdown(
                                            this@Car2goCountdownService,
                                            order,
                                            bookingCar2Go,
                                            mapImage,
                                            defaultTime,
                                            millisUntilFinished
                                    )
                                }

                            }

                            override fun onFinish() {
                                // On expiry the service only requests cancellation. The timer
                                // field stays set until stop or onDestroy runs.
                                cancelCar2goReservation(bookingCar2Go?.id)

                            }
                        }
                minutesCountDownTimer?.start()
            } else {
                cancelCar2goReservation(bookingCar2Go?.id)
            }
        }
    }

    /**
     * The request carries the CANCELLED state and the lowercase language code of the default
     * locale.
     */
    fun cancelCar2goReservation(carBookingId: String?) {
        val bookingCar2goRequest =
                BookingCar2goRequest.Builder()
                        .state(BookingCar2Go.BookingState.CANCELLED)
                        .language(Locale.getDefault().language.toLowerCase())
                        .build()

        // Each call overwrites the previous disposable, and only the latest one is disposed in
        // onDestroy.
        disposable = cynenixClassicSdk.bookingService
                .cancelCar2goBooking(carBookingId, bookingCar2goRequest)
                .compose(ObservableIoTransformer<Any>())
                .subscribe({ stopSelf() }, {
                    UIUtils.hideProgressDialog(this)
                    Timber.e(it)
                })

    }

    fun stop(order: Order?) {

        // A sync is requested only when a timer was actually running, so a second END finds the
        // field null and skips the sync.
        minutesCountDownTimer?.let {
            it.cancel()
            minutesCountDownTimer = null
            SyncUtils.requestSync("com.ixtatia.cynenix.android.provider.connections")
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Cancels the notification posted under the order's connectionId. Nothing happens when
            // order is null.
            removeCountdown(this, order)
        } else {
            Car2GoPreOreoNotificationHelper.removeCountdown(this, order)
        }

        stopSelf()
    }

    override fun onDestroy() {
        unregisterReceivers()
        minutesCountDownTimer?.cancel()
        disposable?.dispose()
        // quitSafely lets messages that are already due finish before the background looper ends.
        serviceHandler?.looper?.quitSafely()
        super.onDestroy()
    }

    override fun onBind(intent: Intent): Nothing? {
        return null
    }

    /**
     * Removes the countdown notification when the app's task is removed. The service itself is not
     * stopped here.
     */
    override fun onTaskRemoved(rootIntent: Intent) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            removeCountdown(this, order)
        } else {
            Car2GoPreOreoNotificationHelper.removeCountdown(this, order)
        }

        super.onTaskRemoved(rootIntent)

    }

    private fun setupChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            val manager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

            // Created with the app name and then renamed to app_booking in apply. Creating an
            // existing channel id again updates its name, so calling this on every tick is
            // harmless.
            val mChannel = NotificationChannel(
                    NOTIFICATION_CHANNEL_ID,
                    getString(R.string.app_name), NotificationManager.IMPORTANCE_MIN
            )
            mChannel.apply {
                // The channel is minimal and hidden on the lock screen, with no vibration, lights
                // or sound, so the repeated ticks stay silent.
                lockscreenVisibility = Notification.VISIBILITY_SECRET
                enableVibration(false)
                enableLights(false)
                name = getString(R.string.app_booking)
                setSound(null, null)

            }

            manager.createNotificationChannel(mChannel)
        }

    }

    private fun notification(
            order: Order,
            bookingCar2Go: BookingCar2Go,
            defaultTime: Long,
            millisUntilFinished: Long
    ): Notification {

        val builder = NotificationCompat.Builder(this@Car2goCountdownService, NOTIFICATION_CHANNEL_ID)

        // Truncated to whole minutes. For example, 299,999 ms shows as 4.
        val text = TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished).toInt()
        // The clock's full scale: 20 for the default reservation time.
        val progress = TimeUnit.MILLISECONDS.toMinutes(defaultTime).toInt()
        val color = resources.getColor(R.color.mc_grey_2m)

        val title = getString(R.string.app_booking)
        // The body is the formatted minutes-left text followed by the vehicle's plate number,
        // separated by tabs.
        val bodyBuilder = "\t" +
                getString(R.string.car_2_go_countdown_notification_body, text) +
                "\t\t" +
                bookingCar2Go.vehicle.plateNumber

        val bodyColor =
                if (text > CAR_2_GO_WARNING_TIME_IN_MINUTES) resources.getColor(R.color.mc_sage_green) else Color.RED

        builder.apply {
            setContentText(bodyBuilder.toString())
            setContentTitle(title)
            setTicker(text.toString())
            setVibrate(null)
            setSound(null)
            setLargeIcon(
                    UIUtils.getClockBitmap(
                            this@Car2goCountdownService,
                            text,
                            progress,
                            color,
                            bodyColor
                    )
            )
            setContentIntent(buildPendingIntent(this@Car2goCountdownService, order, bookingCar2Go))
            // Icon 0 leaves the action with no icon. The button sends the CANCEL broadcast that
            // actionReceiver listens for.
            addAction(
                    buildAction(
                            this@Car2goCountdownService,
                            order,
                            bookingCar2Go,
                            0,
                            R.string.btn_cancel_order,
                            "com.ixtatia.cynenix.android.car2go.action.CANCEL"
                    )
            )
            // The title set inside apply is overridden by the countdown title set just after it.
            setColor(resources.getColor(R.color.brandColor))
        }.setContentTitle(getString(R.string.car_2_go_countdown_notification_title))
                .setSmallIcon(R.drawable.cynenix_stencil_blue)
        return builder.build()
    }

    private fun getMapImage(context: Context, bookingCar2Go: BookingCar2Go): Bitmap? {
        // Only the vehicle's coordinates are used to build the static-map request.
        val vehiclePosition = LatLng(
                bookingCar2Go
                        .vehicle.latitude,
                bookingCar2Go
                        .vehicle.longitude
        )
        var map: Bitmap? = null
        try {
            // The URL is the static-map base, then the day profile, a percent-encoded pipe, and
            // "lat,lng". retry(2) allows up to three attempts in total.
            map = IOUtils.getImage(
                    context.getString(R.string.car2go_static_map) +
                            context.getString(R.string.car2go_day_profile) + PIPE +
                            vehiclePosition.latitude + COMMA + vehiclePosition.longitude
            )
                    .retry(2)
                    .blockingFirst()
        } catch (e: Exception) {
            // Any failure is logged, and the method returns null instead of throwing.
            Log.d(TAG, "getMapImage: " + e.message)
        }
        return map
    }

    private fun buildPendingIntent(context: Context, order: Order, bookingCar2Go: BookingCar2Go): PendingIntent {
        val intent = Car2goOrderActivity.createIntent(context, order, bookingCar2Go)
        // NEW_TASK is required because this intent starts an activity from outside an activity
        // context.
        intent.flags =
                Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_REORDER_TO_FRONT or Intent.FLAG_ACTIVITY_NO_ANIMATION or Intent.FLAG_ACTIVITY_CLEAR_TASK

        // connectionId is the request code. With FLAG_UPDATE_CURRENT, each tick updates the extras
        // of the existing PendingIntent instead of creating a new one.
        return PendingIntent.getActivity(
                context, order.connectionId,
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT
        )
    }

    private fun buildAction(
            context: Context,
            order: Order,
            bookingCar2Go: BookingCar2Go,
            iconNotification: Int,
            titleNotification: Int,
            action: String
    ): NotificationCompat.Action {
        val buttonText = context.getString(titleNotification).toUpperCase()
        val intent = Intent(action)
        // Limited to this app's package, so only receivers inside the app get the cancel
        // broadcast.
        intent.setPackage(context.packageName)
        val bundle = Bundle()
        // The keys "order" and "booking" differ from the ORDER and BOOKING keys used for the
        // service intent.
        bundle.putSerializable("order", order)
        bundle.putSerializable("booking", bookingCar2Go)
        intent.putExtras(bundle)
        // Shares the connectionId request code with the content intent. This does not conflict,
        // because broadcast and activity PendingIntents are kept apart.
        val pendingIntent = PendingIntent.getBroadcast(
                context,
                order.connectionId,
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT
        )

        return NotificationCompat.Action.Builder(iconNotification, buttonText, pendingIntent).build()
    }

    /**
     * Cancels by connectionId, not by NOTIFICATION_ID.
     */
    private fun removeCountdown(context: Context, order: Order?) {
        order?.let {
            NotificationManagerCompat.from(context).cancel(it.connectionId)
        }
    }
}
