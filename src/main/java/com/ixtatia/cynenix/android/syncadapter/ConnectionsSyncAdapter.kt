/*
 * On a manually requested sync with a logged-in account, this fetches the favorite connections,
 * saves the bookings derived from them, and starts or stops the car2go countdown from them.
 * onPerformSync only subscribes and returns at once. The network work runs on the io scheduler,
 * and results are handled on the main thread. showHideCar2GoReservation gets the same list and
 * runs alongside the booking save, not after it.
 */
package com.ixtatia.cynenix.android.syncadapter

import android.accounts.Account
import android.content.AbstractThreadedSyncAdapter
import android.content.ContentProviderClient
import android.content.ContentResolver
import android.content.Context
import android.content.SyncResult
import android.os.Bundle

import com.ixtatia.cynenix.android.models.v9.FavoriteConnection
import com.ixtatia.cynenix.android.networking.services.BookingRestAdapter
import com.ixtatia.cynenix.android.networking.services.FavoritesServiceHelper
import com.ixtatia.cynenix.android.provider.ConnectionsProvider
import com.ixtatia.cynenix.android.services.Car2goCountdownService
import com.ixtatia.cynenix.android.utils.save
import com.ixtatia.cynenix.android.utils.getVVSBookingsFromFavoriteConnections
import com.cynenix.account.AccountManager

import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import timber.log.Timber

import java.util.TimeZone

class ConnectionsSyncAdapter(context: Context,
                             private val favoriteServiceHelper: FavoritesServiceHelper,
                             val bookingRestAdapter: BookingRestAdapter,
                             private val accountManager: com.cynenix.account.AccountManager,
                             autoInitialize: Boolean
) : AbstractThreadedSyncAdapter(context, autoInitialize) {

	override fun onPerformSync(account: Account, bundle: Bundle, s: String, contentProviderClient: ContentProviderClient, syncResult: SyncResult) {
		// This flag is absent or false on automatic syncs, so those do nothing and only
		// user-requested syncs download.
		val shouldDownloadNewData = bundle.getBoolean(ContentResolver.SYNC_EXTRAS_MANUAL)

		if (shouldDownloadNewData && accountManager.isLoggedIn) {

			// This changes the default time zone for the whole process, not just for this sync.
			TimeZone.setDefault(TimeZone.getTimeZone("Europe/Berlin"))

			favoriteServiceHelper.getFavoritesConnections()
					.subscribeOn(Schedulers.io())
					.observeOn(AndroidSchedulers.mainThread())
					.subscribe({
						getVVSBookingsFromFavoriteConnections(it)
								.subscribeOn(Schedulers.io())
								.observeOn(AndroidSchedulers.mainThread())
								.subscribe(
										{ it.save() }
										, {
											Timber.e(it)
										}
								)

						// This starts with the fetched list as soon as it arrives, whether or not
						// saving the bookings succeeds.
						showHideCar2GoReservation(it)
					}, {
						Timber.e(it)
						// Observers of this URI learn that the fetch failed, and false means the
						// change is not synced back to the network.
						context.contentResolver.notifyChange(ConnectionsProvider.CONNECTIONS_URI_ERROR, null, false)
					})
		}
	}

	/**
	 * Only the first active car2go order found is used, and an empty list does nothing, so the
	 * countdown is neither started nor stopped.
	 */
	fun showHideCar2GoReservation(favoriteConnections: List<FavoriteConnection>) {
		if (favoriteConnections.isNotEmpty()) {
			Flowable.fromIterable(favoriteConnections)
					.filter { it.hasActiveOrders() && it.orders != null && it.orders.isNotEmpty() }
					.flatMap { Flowable.fromIterable(it.orders.values) }
					.filter { it.isActive && "car2go" == it.provider }
					.firstOrError()
					.subscribeOn(Schedulers.io())
					.subscribe({ order1 ->
						bookingRestAdapter.getCar2goBooking(order1.bookingId)
								.subscribeOn(Schedulers.io())
								.observeOn(AndroidSchedulers.mainThread())
								.subscribe(
										{ bookingCar2Go ->
											Car2goCountdownService.startCountdown(order1, bookingCar2Go)
										},
										{ Timber.e(it, "BookingCar2Go get error") }
								)
					},
							{
								// This is also reached when no active car2go order exists, since
								// firstOrError then fails, so the countdown is stopped.
								Timber.e(it, "could not show car2go reservation due to:")
								Car2goCountdownService.stopCountdown()
							})
		}
	}
}
