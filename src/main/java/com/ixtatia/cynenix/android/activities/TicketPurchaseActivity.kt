/*
 * Runs a public-transport ticket purchase from ticket choice through booking to ticket download.
 * Launch extras seed a TicketBookingRequest.Builder that stays alive for the whole flow. The
 * fragment callbacks (requestTickets, selectTickets, onPaymentProfileChanged, onBookTickets,
 * confirmTickets) and the PIN result each add fields to that builder before
 * performTicketPurchaseRequest builds and sends it. The provider string decides the path: "hvv"
 * bookings download the first ticket through TicketManagerLibrary, using ticketRef and retryCount
 * to match and retry the download callbacks, while "vvs" bookings open the details screen after a
 * delay. Progress is reported through the two optional state listeners.
 */
package com.ixtatia.cynenix.android.activities

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.preference.PreferenceManager
import android.support.v4.app.Fragment
import android.widget.RelativeLayout
import com.adjust.sdk.Adjust
import com.adjust.sdk.AdjustEvent
import com.ixtatia.cynenix.android.R
import com.ixtatia.cynenix.android.activities.booking.EnterPinActivity
import com.ixtatia.cynenix.android.fragments.dialogs.TicketLotteryLoadingDialogFragment
import com.ixtatia.cynenix.android.fragments.dialogs.TicketPurchaseLoadingDialogFragment
import com.ixtatia.cynenix.android.fragments.tickets.TicketCheckoutFragment
import com.ixtatia.cynenix.android.fragments.tickets.TicketPurchase
import com.ixtatia.cynenix.android.fragments.tickets.TicketSelectionFragment
import com.ixtatia.cynenix.android.listeners.booking.OnTicketBookingStateChangedListener
import com.ixtatia.cynenix.android.listeners.booking.OnTicketLotteryStateChangeListener
import com.ixtatia.cynenix.android.models.PlaceMobilityPointAndTripSearch
import com.ixtatia.cynenix.android.models.booking.BookingErrorMapper
import com.ixtatia.cynenix.android.models.booking.BookingPublicTransport
import com.ixtatia.cynenix.android.models.booking.TicketBookingState
import com.ixtatia.cynenix.android.models.booking.TicketLotteryState
import com.ixtatia.cynenix.android.models.v9.PaymentProfile
import com.ixtatia.cynenix.android.models.v9.Ticket
import com.ixtatia.cynenix.android.models.v9.TicketBookingRequest
import com.ixtatia.cynenix.android.models.v9.TicketRequest
import com.ixtatia.cynenix.android.models.v9.Trip
import com.ixtatia.cynenix.android.utils.EnvironmentUtils
import com.ixtatia.cynenix.android.utils.LogUtil
import com.ixtatia.cynenix.android.utils.storePublicTransportBookingInRealm
import com.ixtatia.cynenix.android.utils.SyncUtils
import com.ixtatia.cynenix.android.utils.UIUtils
import com.ixtatia.cynenix.android.utils.snack
import com.google.common.base.Joiner
import com.google.common.collect.Multiset
import de.rendavia.mobileshop.ticketmanager.TickeosLibrary
import de.rendavia.mobileshop.ticketmanager.TickeosLibraryTicketDownloadEventListener
import de.rendavia.mobileshop.ticketmanager.TicketManagerLibrary
import de.rendavia.mticket.model.ticket.TicketIdentification
import de.rendavia.mticket.model.ticket.TicketReference
import de.rendavia.mticket.request.HttpResponseStatus
import io.reactivex.Flowable
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import timber.log.Timber
import java.util.concurrent.TimeUnit

/**
 * Serves as the TicketPurchase callback target for its fragments and as the ticket library's
 * download listener, which is registered in onCreate and removed in onDestroy.
 */
class TicketPurchaseActivity : BaseFragmentHostActivity(), TicketPurchase, TickeosLibraryTicketDownloadEventListener {
    companion object {
        private val TAG = TicketPurchaseActivity::class.java.simpleName
        /**
         * Leaves out the PM10 extra, so getFragment reads its default of false and the lottery
         * path stays off. Trip and station are read back with getSerializableExtra, and
         * paymentProfiles must not be empty because getFragment takes its first element.
         */
        fun createIntent(context: Context, trip: Trip, routeId: String,
                         station: PlaceMobilityPointAndTripSearch, paymentProfiles: List<PaymentProfile>,
                         uniqueId: String): Intent {
            val intent = Intent(context, TicketPurchaseActivity::class.java)
            intent.putExtra("com.ixtatia.cynenix.android.TRIP", trip)
            intent.putExtra("com.ixtatia.cynenix.android.ROUTE_ID", routeId)
            intent.putExtra("com.ixtatia.cynenix.android.UNIQUE_ID", uniqueId)
            intent.putExtra("com.ixtatia.cynenix.android.STATION", station)
            intent.putParcelableArrayListExtra("com.ixtatia.cynenix.android.PAYMENT_PROFILES", ArrayList<Parcelable>(paymentProfiles))
            return intent
        }

        /**
         * Does the same as the overload above but also stores pm10, which getFragment reads into
         * isTicketLotteryActive.
         */
        fun createIntent(context: Context, trip: Trip, routeId: String,
                         station: PlaceMobilityPointAndTripSearch, paymentProfiles: List<PaymentProfile>,
                         uniqueId: String, pm10: Boolean?): Intent {
            val intent = Intent(context, TicketPurchaseActivity::class.java)
            intent.putExtra("com.ixtatia.cynenix.android.TRIP", trip)
            intent.putExtra("com.ixtatia.cynenix.android.ROUTE_ID", routeId)
            intent.putExtra("com.ixtatia.cynenix.android.UNIQUE_ID", uniqueId)
            intent.putExtra("com.ixtatia.cynenix.android.STATION", station)
            intent.putParcelableArrayListExtra("com.ixtatia.cynenix.android.PAYMENT_PROFILES", ArrayList<Parcelable>(paymentProfiles))
            intent.putExtra("com.ixtatia.cynenix.android.PM10", pm10)
            return intent
        }
    }

    /**
     * Assigned only in getFragment. Later callbacks reach it through ?.let, so they do nothing
     * while it is null.
     */
    private var ticketSelectionFragment: TicketSelectionFragment? = null
        private set(value) {
            field = value
        }
    private var uniqueID: String? = null
    /**
     * Stays null unless the develop environment has the simulate-purchase-errors preference set.
     * It is passed unchanged to bookTickets.
     */
    private var paymentFailed: String? = null

    /**
     * Collects trip, unique id, provider, route and first payment profile at start. Station data
     * is added during the ticket query, payment profile and tickets from the fragments, zones and
     * consent for "hvv", and the PIN just before build.
     */
    private var bookingRequestBuilder: TicketBookingRequest.Builder? = null

    /**
     * Built from the first booked "hvv" ticket. Download callbacks compare their ticket id against
     * it so that events for other tickets are ignored.
     */
    private var ticketRef: TicketReference? = null
    /**
     * Reset to 0 for each finished "hvv" purchase and raised by one on each matching download
     * failure.
     */
    private var retryCount: Int = 0
    /**
     * Selects the lottery loading dialog and the 7600 ms delay for "vvs". It is also passed to the
     * "vvs" checkout fragment.
     */
    private var isTicketLotteryActive: Boolean = false
    /**
     * Both listeners are public and never assigned in this class. Every state report is skipped
     * while they are null.
     */
    var onTicketLotteryStateChangeListener: OnTicketLotteryStateChangeListener? = null
    var onTicketBookingStateChangedListener: OnTicketBookingStateChangedListener? = null
    /**
     * Copied from the first confirmed ticket. For "hvv" it decides whether the PIN screen's
     * consent answer is added to the request.
     */
    private var sendConsentToServer: Boolean = false
    private var station: PlaceMobilityPointAndTripSearch? = null
    private var paymentProfiles: List<PaymentProfile> = listOf()
    /**
     * Set from the trip in getFragment. Only "hvv" and "vvs" get checkout, loader and
     * post-purchase handling. Any other value skips those steps.
     */
    private var provider= ""

    /**
     * Reads every launch extra and seeds the builder before the selection fragment exists. The
     * `as` casts throw if trip or station is missing, and paymentProfiles[0] throws on an empty
     * list.
     */
    override fun getFragment(): Fragment {
        val trip = intent.getSerializableExtra("com.ixtatia.cynenix.android.TRIP") as Trip
        paymentProfiles = intent.getParcelableArrayListExtra<PaymentProfile>("com.ixtatia.cynenix.android.PAYMENT_PROFILES")
        station = intent.getSerializableExtra("com.ixtatia.cynenix.android.STATION") as PlaceMobilityPointAndTripSearch
        uniqueID = intent.getStringExtra("com.ixtatia.cynenix.android.UNIQUE_ID")
        isTicketLotteryActive = intent.getBooleanExtra("com.ixtatia.cynenix.android.PM10", false)
        provider=trip.getProvider()
        // Seeds the builder with the first payment profile, which onPaymentProfileChanged can
        // replace later.
        bookingRequestBuilder = TicketBookingRequest.Builder()
                .trip(trip)
                .bookingUniqueId(uniqueID)
                .provider(provider)
                .routeId(intent.getStringExtra("com.ixtatia.cynenix.android.ROUTE_ID"))
                .paymentProfileId(paymentProfiles[0].id)

        ticketSelectionFragment = TicketSelectionFragment.newInstance(trip, trip.getProvider())
        return ticketSelectionFragment!!
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registers before any purchase can start, so download callbacks for a ticket synced later
        // in this activity are delivered here.
        TickeosLibrary.addLibraryEventListener(this)

        setupActionBar()
    }

    override fun onDestroy() {
        TickeosLibrary.removeLibraryEventListener(this)
        // Disposing cancels a ticket-list request that is still pending, so no result reaches the
        // fragment after destroy.
        subscriptions.dispose()
        super.onDestroy()
    }


    /**
     * Runs the query on the io scheduler and delivers on the main thread. A failure is logged,
     * shown as a mapped error dialog, and also reported to the fragment through showError.
     */
    override fun requestTickets() {

        val tripsObservable = getTripsObservable(bookingRequestBuilder)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
        subscriptions.add(tripsObservable.subscribe({ tickets ->
            ticketSelectionFragment?.let {
                it.showTickets(tickets)
            }
        }, {
            Timber.e(it)
                handleWithErrorMapper(it)
            ticketSelectionFragment?.let {
                it.showError()
            }
        }))

    }

    private val subscriptions = CompositeDisposable()
    /**
     * Holds the chosen ticket's name, with "Ganztageskarte" sent as "9-Uhr-Tageskarte". For "hvv"
     * it picks the tariff zones once the PIN comes back.
     */
    private var dynamicTicketTypeRequestParam = ""

    /**
     * Picks one of three ticketsService queries. For "hvv" it uses tariff level and zone count,
     * for another provider with booking hints it uses the first route that has them, and otherwise
     * it uses the provider alone. Each branch also records station data on bookingRequestBuilder,
     * which is the same object passed in as builder.
     */
    private fun getTripsObservable(builder: TicketBookingRequest.Builder?): Observable<List<Ticket>> {
        if (builder != null) {
            if (builder.provider == "hvv") {
                val trip = builder.trip

                val route = trip.bookableOrReservableRoute
                bookingRequestBuilder?.stationId(route.legStartId)
                // Looks up the level for the "Einzelkarte" type on the bookable route. With a null
                // trip both level and zone count would be null.
                val tarifLevel = builder.trip?.getTariffLvl(route, "Einzelkarte")
                val zoneCount = builder.trip?.zones?.size
                return cynenixClassicSdk.invoke().ticketsService.getTickets(provider, tarifLevel, zoneCount)
            } else if (builder.trip?.routes != null) {
                // Returns on the first route whose bookingHints is non-null. If no route has
                // hints, the loop ends and the provider-only query below runs.
                for (route in builder.trip.routes) {
                    val bookingHints = route.bookingHints
                    if (bookingHints != null) {
                        val bhStations = bookingHints.stations
                        val bhScope = bookingHints.scope
                        val bhVehicles = bookingHints.vehicles
                        // Vehicles ["BUS", "TRAM"] become "BUS,TRAM". A null vehicle list is sent
                        // as null.
                        val vehicles = if (bhVehicles != null) Joiner.on(',').join(bhVehicles) else null
                        val distance = bookingHints.distance
                        // Passes the station name, or null when there is none, so the request
                        // carries the same name or null.
                        bookingRequestBuilder?.station(if (station?.name != null) station?.name else null)
                        return cynenixClassicSdk.invoke().ticketsService.getTickets(provider, bhStations, bhScope, vehicles, distance)
                    }
                }
            }
        }
        // Reached for a null builder, a null route list, or routes without hints.
        bookingRequestBuilder?.station(if (station?.name != null) station?.name else null)
        return cynenixClassicSdk.invoke().ticketsService.getTickets(provider)
    }


    /**
     * Only the first selected ticket sets the type, so an empty list throws. For example,
     * "Ganztageskarte" becomes "9-Uhr-Tageskarte" and "Einzelkarte" is kept as is. Only "vvs" and
     * "hvv" move on to checkout, and only "vvs" gets the lottery flag.
     */
    override fun selectTickets(selectedTickets: List<Ticket>) {
        if ("Ganztageskarte" == selectedTickets[0].name) {
            dynamicTicketTypeRequestParam = "9-Uhr-Tageskarte"
        } else {
            dynamicTicketTypeRequestParam = selectedTickets[0].name
        }
        Timber.d("Selected ticket type $dynamicTicketTypeRequestParam")
        if (provider == "vvs") {
            replaceFragment(TicketCheckoutFragment.newInstance(selectedTickets, paymentProfiles, provider, isTicketLotteryActive), TAG)
        } else if (provider == "hvv") {
            replaceFragment(TicketCheckoutFragment.newInstance(selectedTickets, paymentProfiles, provider), TAG)
        }

    }

    /**
     * Copies the multiset into a list, where repeated tickets appear as repeated entries. The
     * first entry's needConsent is stored and also sent to the PIN screen, whose result comes back
     * under request code 98.
     */
    override fun confirmTickets(ticketMultiset: Multiset<Ticket>) {
        val list = ArrayList(ticketMultiset)
        sendConsentToServer = list[0].needConsent
        val pinIntent = EnterPinActivity.createIntent(this, provider, list[0].needConsent)
        startActivityForResult(pinIntent, 98)
    }

    /**
     * Replaces the profile id seeded from paymentProfiles[0].
     */
    override fun onPaymentProfileChanged(profile: PaymentProfile) {
        bookingRequestBuilder?.paymentProfileId(profile.id)
    }

    /**
     * Sets the ticket list for the request, replacing any earlier call's list.
     */
    override fun onBookTickets(tickets: List<TicketRequest>) {
        bookingRequestBuilder?.tickets(tickets)
    }

    /**
     * Reacts only to the PIN request (98) with RESULT_OK, so a cancelled PIN screen leaves the
     * flow unchanged. The PIN may be null if the extra is missing.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == 98 && resultCode == Activity.RESULT_OK) {
            val pin = data?.getStringExtra("com.ixtatia.cynenix.android.PIN")

            when (provider) {
                "vvs"->  if (isTicketLotteryActive) {
                    showTicketLotteryDialog(provider)
                } else {
                    showTicketPurchaseLoader(provider)
                }
                "hvv"->{
                    // Needs selectTickets to have run first, because the zones come from
                    // dynamicTicketTypeRequestParam for the bookable route.
                    val route = bookingRequestBuilder?.trip?.bookableOrReservableRoute
                    val tariffZones = bookingRequestBuilder?.trip?.getTariffZones(route, dynamicTicketTypeRequestParam)
                    bookingRequestBuilder?.zones(tariffZones)
                    // Consent is added only when the first ticket needed it. A missing extra
                    // counts as false.
                    if (sendConsentToServer) {
                        bookingRequestBuilder?.constent(data?.getBooleanExtra("com.ixtatia.cynenix.android.NEED_CONSENT", false))
                    }
                    Timber.d(" R $bookingRequestBuilder")
                    showTicketPurchaseLoader(provider)
                }
            }

            // Reported for any provider, after any loader dialog has been added and before the
            // booking request is sent.
            onTicketBookingStateChangedListener?.onTicketBooking(TicketBookingState.PURCHASE_STARTED)

            /*
                Handling sending payment fail error
             */
            if (EnvironmentUtils.getEnvName(this) == getString(R.string.env_develop)) {
                // Runs only in the develop environment. Once set, paymentFailed stays "payment"
                // for later purchases in this activity.
                val preferences = PreferenceManager.getDefaultSharedPreferences(this)
                if (preferences.getBoolean("config-fragment-simulate-purchase-errors", false)) {
                    paymentFailed = "payment"
                }
            }
            // Sends the booking with the PIN from the result. No other path in this class books
            // tickets.
            performTicketPurchaseRequest(pin)
        }
    }


    /**
     * Sets the unique id and PIN on the shared builder, builds it, and sends it through
     * bookingService. It runs on the io scheduler and delivers on the main thread.
     */
    private fun performTicketPurchaseRequest(pin: String?) {
        val bookingService = cynenixClassicSdk.invoke().bookingService
        val request = bookingRequestBuilder?.bookingUniqueId(uniqueID)?.pin(pin)?.build()
        val ticketBookingObservable = bookingService.bookTickets(request, paymentFailed)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
        ticketBookingObservable.subscribe(
                {
                    // Stores the booking locally and requests a sync of the connections authority
                    // before the post-purchase steps run.
                    it.storePublicTransportBookingInRealm()
                    SyncUtils.requestSync("com.ixtatia.cynenix.android.provider.connections")
                    finishPurchase(it)
                },
                {
                    // A failed booking is logged, shown through the error mapper, and reported to
                    // both listeners as PURCHASE_FAILED.
                    Timber.e(it)
                    handleWithErrorMapper(it)
                    onTicketBookingStateChangedListener?.onTicketBooking(TicketBookingState.PURCHASE_FAILED)
                    onTicketLotteryStateChangeListener?.onTicketLotteryStateChange(TicketLotteryState.PURCHASE_FAILED)
                }
        )
    }


    /**
     * Always reports PURCHASED and then a lottery outcome from freeByLottery, whatever the
     * provider. With an empty ticket list nothing else happens.
     */
    private fun finishPurchase(buyTicketsResponse: BookingPublicTransport) {
        onTicketBookingStateChangedListener?.onTicketBooking(TicketBookingState.PURCHASED)
        if (buyTicketsResponse.freeByLottery) {
            onTicketLotteryStateChangeListener?.onTicketLotteryStateChange(TicketLotteryState.LOTTERY_WON)
        } else {
            onTicketLotteryStateChangeListener?.onTicketLotteryStateChange(TicketLotteryState.LOTTERY_LOST)
        }
        if (provider=="hvv" && !buyTicketsResponse.tickets.isEmpty()) {
            try {
                // Adds up the gross prices and keeps the last ticket's currency. For example,
                // tickets of 2.50 and 3.10 report 5.60.
                var totalAmt = 0.0
                var currency = ""
                for (booking in buyTicketsResponse.tickets) {
                    totalAmt = totalAmt + booking.grossPrice.toDouble()
                    currency = booking.currency
                }
                val revenue = AdjustEvent(getString(R.string.adjust_token_book_tickets))
                revenue.setRevenue(totalAmt, currency)
                revenue.setOrderId(buyTicketsResponse.id)
                Adjust.trackEvent(revenue)

                // Gives the new download a fresh retry budget. Only the first ticket is
                // referenced, using the shop name from EnvironmentUtils.
                retryCount = 0
                ticketRef = TicketReference(EnvironmentUtils.getTickEOSShopName(this),
                        buyTicketsResponse.tickets[0].providerTicketId,
                        buyTicketsResponse.tickets[0].customerCode)
                TicketManagerLibrary.syncTickets(this, listOf(ticketRef), true)
            } catch (e: Exception) {
                onTicketBookingStateChangedListener?.onTicketBooking(TicketBookingState.DOWNLOAD_FAILED)
                recoverFromError()
            }
        } else if (provider == "vvs" && !buyTicketsResponse.tickets.isEmpty()) {
            // Waits 300 ms before navigating, or 7600 ms when the lottery is active.
            var time: Long = 300
            if (isTicketLotteryActive) {
                time = 7600
            }
            val revenue = AdjustEvent(getString(R.string.adjust_token_book_tickets_ssb))
            var totalAmt = 0.0
            var currency = ""
            for (booking in buyTicketsResponse.tickets) {
                totalAmt = totalAmt + booking.grossPrice.toDouble()
                currency = booking.currency
            }
            revenue.setRevenue(totalAmt, currency)
            revenue.setOrderId(buyTicketsResponse.id)
            Adjust.trackEvent(revenue)
            // After the delay, opens the main screen with 0 and then the details screen for this
            // booking, in that order.
            Flowable.timer(time, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread())
                    .subscribe({
                        startActivity(MainActivity.createIntent(this, 0))
                        startActivity(SSBTicketDetailsActivity.createIntent(this, buyTicketsResponse))
                    })
        }
    }

    /**
     * Offers a manual retry of the download sync. If the retry throws, it shows a snackbar (only
     * if that layout exists), reports ABORTED and closes the dialog. Declining also reports
     * ABORTED and returns to the main screen.
     */
    private fun recoverFromError() {
        UIUtils.showConfirmDialog(this, getString(R.string.dialog_ticketDownload_failed),
                DialogInterface.OnClickListener { dialogInterface, i ->
                    try {
                        TicketManagerLibrary.syncTickets(this, listOf(ticketRef), true)
                    } catch (e: Exception) {
                        Timber.w("Tickeos Down! " + e)
                        val relativeLayout = findViewById(R.id.scv_searchresultactivity) as RelativeLayout?
                        if (relativeLayout != null) {
                            // Looks up a string resource by its numeric id and shows it only when
                            // the layout was found.
                            val text = getString(2131821195)
                            if (text != null) {
                                relativeLayout.snack(text)
                            }
                        }
                        onTicketBookingStateChangedListener?.onTicketBooking(TicketBookingState.ABORTED)
                        dialogInterface.dismiss()
                    }
                },
                DialogInterface.OnClickListener { dialogInterface, i ->
                    onTicketBookingStateChangedListener?.onTicketBooking(TicketBookingState.ABORTED)
                    dialogInterface.dismiss()
                    startActivity(MainActivity.createIntent(this, 0))
                })
    }

    /**
     * The HTTP error body (else the throwable's message) is parsed as JSON. A null or unparsable
     * one falls through to the generic error dialog.
     */
    private fun handleWithErrorMapper(throwable: Throwable) {
        // Starts as the generic text, which any code or message not matched below keeps.
        var string = getString(R.string.generic_error)
        try {
            val jsonMessage = (throwable as? retrofit2.HttpException)?.response()?.errorBody()?.string() ?: throwable.message
            val moshi = moshi.invoke().moshi
            val jsonAdapter = moshi.adapter(BookingErrorMapper::class.java)
            val errorMapper = jsonAdapter.fromJson(jsonMessage)
            // Matches only these two codes. PAYMENT_FAILED gets its own title, while
            // INVALID_REQUEST and any other code get an untitled alert.
            when (errorMapper?.code) {
            "PAYMENT_FAILED"->{
                string = getString(R.string.ticket_payment_error)
                UIUtils.showAlertDialog(this, R.string.papyons_alert_title,
                        string, null)
            }
        "INVALID_REQUEST"->{
            // Compares exact message strings, so any other wording keeps the generic text.
            if (errorMapper?.message == "userPin is not invalid") {
                string = getString(R.string.ticker_purchase_error_invalid_pin)
            } else if (errorMapper?.message == "Invalid request, validation failed") {
                string = getString(R.string.ticket_puchase_error_3)
            }
            UIUtils.showAlertDialog(this, string, null)
        }
        else -> UIUtils.showAlertDialog(this, string,
                null)
    }
} catch (th: Throwable) {
    Timber.e(th)
    UIUtils.showAlertDialog(this, string, null)
}

}

/**
 * Reported for any ticket's download, without comparing against ticketRef.
 */
override fun onTicketDownloadStarted(ticketId: TicketIdentification) {
    onTicketBookingStateChangedListener?.onTicketBooking(TicketBookingState.DOWNLOAD_STARTED)
}


/**
 * Acts only when the finished ticket's id matches ticketRef. After 200 ms it opens the main screen
 * and then the ticket, and an error from showTicket is only logged.
 */
override fun onTicketDownloadFinished(ticketIdentification: TicketIdentification?) {
    if (ticketIdentification != null && ticketRef != null && ticketIdentification.getTicketId() != null && ticketIdentification.getTicketId() == ticketRef?.getTicketId()) {
        onTicketBookingStateChangedListener?.onTicketBooking(TicketBookingState.DOWNLOADED)
        Flowable.timer(200, java.util.concurrent.TimeUnit.MILLISECONDS).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe {
                    startActivity(MainActivity.createIntent(this, 0))
                    try {
                        TicketManagerLibrary.showTicket(this, ticketIdentification)
                    } catch (th: Throwable) {
                        LogUtil.e(th.message)
                    }
                }
    }
}

/**
 * Allowing state loss keeps the add from throwing if state was already saved when the PIN result
 * arrives.
 */
private fun showTicketPurchaseLoader(provider: String) {
    val fragment = TicketPurchaseLoadingDialogFragment.newInstance(provider)
    fragment.setCancelable(false)
    supportFragmentManager.beginTransaction().add(fragment, "ticketPurchaseLoadingDialogFragment")
            .commitAllowingStateLoss()
}

/**
 * Uses a separate tag from the purchase loader, so the two dialogs are tracked apart.
 */
private fun showTicketLotteryDialog(provider: String) {
    val fragment = TicketLotteryLoadingDialogFragment.newInstance(provider)
    fragment.setCancelable(false)
    supportFragmentManager.beginTransaction().add(fragment, "ticketLotteryLoadingDialogFragment")
            .commitAllowingStateLoss()
}


/**
 * Counts only failures for ticketRef. Failures 1 and 2 retry at once, and failure 3 opens the
 * dialog. Retrying from the dialog does not reset the counter, so each later failure opens the
 * dialog again.
 */
override fun onTicketDownloadFailed(identification: TicketIdentification?, status: HttpResponseStatus) {
    if (identification != null && identification.getTicketId() == ticketRef?.getTicketId()) {
        retryCount = retryCount + 1
        if (retryCount < 3) { // retry the download until it has failed 3 times
            TicketManagerLibrary.syncTickets(this, listOf(ticketRef), true)
        } else {
            UIUtils.showConfirmDialog(this, getString(R.string.dialog_ticketDownload_failed),
                    DialogInterface.OnClickListener { dialogInterface, i ->
                        TicketManagerLibrary.syncTickets(this, listOf(ticketRef), true)
                    },
                    DialogInterface.OnClickListener { dialogInterface, i ->
                        onTicketBookingStateChangedListener?.onTicketBooking(TicketBookingState.ABORTED)
                        dialogInterface.dismiss()
                    })
        }
    }
}
}
