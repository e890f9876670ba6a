/*
 * Handles a broadcast that cancels a reservation. It reads the order and booking carried as
 * serializable extras. For the cancel action only, it marks the order canceled and sends a
 * cancelled-state request to the booking service. The request runs on the IO scheduler and its
 * result is handled on the main thread, where the updated order is saved, the countdown service is
 * stopped and a success toast is shown. Dependencies come from the application's Kodein container,
 * which must be injected before the SDK property is read.
 */
package com.ixtatia.cynenix.android.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.widget.Toast

import com.ixtatia.cynenix.android.CynenixApp
import com.ixtatia.cynenix.android.R
import com.ixtatia.cynenix.android.database.OrderDAO
import com.ixtatia.cynenix.android.models.booking.BookingCar2Go
import com.ixtatia.cynenix.android.models.booking.BookingCar2goRequest
import com.ixtatia.cynenix.android.models.v9.Order
import com.ixtatia.cynenix.android.models.v9.OrderProgressState
import com.ixtatia.cynenix.android.models.v9.OrderState
import com.ixtatia.cynenix.android.networking.CynenixClassicSdk
import com.ixtatia.cynenix.android.services.Car2goCountdownService
import com.github.salomonbrys.kodein.KodeinInjected
import com.github.salomonbrys.kodein.KodeinInjector
import com.github.salomonbrys.kodein.android.appKodein
import com.github.salomonbrys.kodein.instance

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.util.Locale

import timber.log.Timber

class Car2GoActionReceiver : BroadcastReceiver(), KodeinInjected {
    override val injector = KodeinInjector()
    val cynenixClassicSdk: CynenixClassicSdk by instance()

    override fun onReceive(context: Context, intent: Intent) {
        // Injection has to run first, since cynenixClassicSdk is resolved lazily from this
        // injector.
        injector.inject(context.appKodein())
        val action = intent.action
        // Both extras are read before the action is checked, so any intent without them throws
        // here, even one carrying another action.
        val orderState = intent.extras!!.getSerializable("order") as Order
        val bookingState = intent.extras!!.getSerializable("booking") as BookingCar2Go

        if (action == "com.ixtatia.cynenix.android.car2go.action.CANCEL") {
            cancelReservation(orderState, bookingState)
        }
    }

    fun cancelReservation(order: Order, bookingCar2Go: BookingCar2Go) {
        // The order is changed in memory before the request is sent, but it is saved only in the
        // success branch below.
        order.orderState = OrderState.CANCELED
        order.orderProgressState = OrderProgressState.CANCELED
        val requestOfBooking = BookingCar2goRequest.Builder()
                .state(BookingCar2Go.BookingState.CANCELLED)
                .language(Locale.getDefault().language.toLowerCase())
                .build()

        cynenixClassicSdk.bookingService.cancelCar2goBooking(bookingCar2Go.id, requestOfBooking)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    // The save runs without waiting for its result, and a save error is only
                    // logged, so the countdown stop and the toast still happen.
                    OrderDAO.set(order)
                            .subscribe(
                                    {},
                                    { e -> Timber.e(e, "Reservation cancelled exception") }
                            )
                    Car2goCountdownService.stopCountdown()
                    Toast.makeText(CynenixApp.appContext, R.string.text_cancel_successful, Toast.LENGTH_LONG).show()
                }) { Timber.e(it) }

    }

    companion object
}
