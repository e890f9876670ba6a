/*
 * Runs a direct ticket purchase: it reads station, tickets, provider, payment profiles and a
 * lottery flag from the launching intent, shows ticket selection, then checkout, then starts PIN
 * entry for a result. All screens add to one shared TicketBookingRequest.Builder, which is created
 * in getFragment and then changed by onPaymentProfileChanged and onBookTickets. When PIN entry
 * returns OK, the booking request is built and sent, and both listener interfaces are told of
 * progress. On success the booking is stored and a sync is requested, and for "vvs" the app tracks
 * an Adjust event and opens the main and ticket detail screens after a delay. On failure the error
 * body is mapped to an alert.
 */
package com.ixtatia.cynenix.android.activities

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.preference.PreferenceManager
import android.support.v4.app.Fragment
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
import com.ixtatia.cynenix.android.models.booking.BookingErrorMapper
import com.ixtatia.cynenix.android.models.booking.BookingPublicTransport
import com.ixtatia.cynenix.android.models.booking.TicketBookingState
import com.ixtatia.cynenix.android.models.booking.TicketLotteryState
import com.ixtatia.cynenix.android.models.v9.PaymentProfile
import com.ixtatia.cynenix.android.models.v9.Ticket
import com.ixtatia.cynenix.android.models.v9.TicketBookingRequest
import com.ixtatia.cynenix.android.models.v9.TicketRequest
import com.ixtatia.cynenix.android.networking.CynenixClassicSdk
import com.ixtatia.cynenix.android.utils.CustomMoshiInstance
import com.ixtatia.cynenix.android.utils.EnvironmentUtils
import com.ixtatia.cynenix.android.utils.storePublicTransportBookingInRealm
import com.ixtatia.cynenix.android.utils.SyncUtils
import com.ixtatia.cynenix.android.utils.UIUtils
import com.google.common.collect.Multiset
import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import java.util.UUID
import java.util.concurrent.TimeUnit
import timber.log.Timber

/**
 * Serves as the TicketPurchase callback target for its hosted fragments, and as the owner of the
 * booking request state and the RxJava subscriptions.
 */
class DirectTicketPurchaseActivity : BaseFragmentHostActivity(), TicketPurchase {

    companion object {
        private val TAG = "DirectTicketPurchaseActivity"
        private val PARAM_STATION = "com.ixtatia.cynenix.android.STATION"
        private val PARAM_TICKETS = "com.ixtatia.cynenix.android.activities.PARAM_TICKETS"
        private val PARAM_PROVIDER_ID = "com.ixtatia.cynenix.android.activities.PROVIDER_ID"
        private val PARAM_PIN = "com.ixtatia.cynenix.android.PIN"
        private val PARAM_PAYMENT_PROFILES = "com.ixtatia.cynenix.android.PAYMENT_PROFILES"
        /**
         * Intent key for the Boolean ticket lottery flag, read back with a default of false.
         */
        private val PARAM_TICKET_LOTTERY = "com.ixtatia.cynenix.android.PM10"


        /**
         * Builds the launch intent; both lists travel as parcelable array lists and are read back
         * in getFragment under the same keys.
         */
        fun crateActivityIntent(context: Context, station: String, tickets: ArrayList<Ticket>, provider: String, paymentProfiles: ArrayList<PaymentProfile>, isTicketLotteryActive: Boolean): Intent {
            val intent = Intent(context, DirectTicketPurchaseActivity::class.java)
            intent.putExtra(PARAM_STATION, station)
            intent.putParcelableArrayListExtra(PARAM_TICKETS, tickets)
            intent.putExtra(PARAM_PROVIDER_ID, provider)
            intent.putParcelableArrayListExtra(PARAM_PAYMENT_PROFILES, paymentProfiles)
            intent.putExtra(PARAM_TICKET_LOTTERY, isTicketLotteryActive)
            return intent
        }
    }

    /**
     * Empty until getFragment replaces it with the intent's list.
     */
    private var paymentProfiles: List<PaymentProfile> = ArrayList()
    private var bookingRequestBuilder: TicketBookingRequest.Builder? = null
    /**
     * Created on first use; onDestroy disposes it, which cancels the pending booking call and the
     * navigation timer.
     */
    private val disposables: CompositeDisposable by lazy { CompositeDisposable() }
    private var provider: String? = null
    /**
     * Set once per activity instance and sent as bookingUniqueId on every request, so repeated
     * purchase attempts from the same instance share one id.
     */
    private var uniqueID: String? = null
    /**
     * Passed straight to bookTickets; it only becomes "payment" in the QA environment with the
     * simulation preference on, and once set it stays for later requests.
     */
    private var paymentFailed: String? = null
    private var tickets: ArrayList<Ticket>? = null
    private var isTicketLotteryActive: Boolean = false
    var onTicketBookingStateChangedListener: OnTicketBookingStateChangedListener? = null
    var onTicketLotteryStateChangeListener: OnTicketLotteryStateChangeListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        uniqueID = UUID.randomUUID().toString()
    }

    override fun getFragment(): Fragment {
        val station = intent.getStringExtra(PARAM_STATION)
        tickets = intent.getParcelableArrayListExtra<Ticket>(PARAM_TICKETS)
        provider = intent.getStringExtra(PARAM_PROVIDER_ID)
        // These fields are filled here and not in onCreate, so they hold the intent's values only
        // after this method has run.
        paymentProfiles = intent.getParcelableArrayListExtra<PaymentProfile>(PARAM_PAYMENT_PROFILES)
        isTicketLotteryActive = intent.getBooleanExtra(PARAM_TICKET_LOTTERY, false)

        // The initial payment profile is the first in the list, so the list must not be empty or
        // indexing throws.
        bookingRequestBuilder = TicketBookingRequest.Builder()
                .provider(provider)
                .station(station)
                .paymentProfileId(paymentProfiles[0].id)

        return TicketSelectionFragment.newInstance(tickets, provider)
    }

    // will be called when coming back from entering the pin
    // could need to show loading dialog depending on the provider
    @Override
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {

        // Only the PIN screen started in confirmTickets with request code 98 is handled; a
        // cancelled result or any other request is ignored.
        if (requestCode != 98 || resultCode != Activity.RESULT_OK) {
            return
        }

        // Stays null when the result has no data, and a null pin is then handed to the builder.
        var pin: String?= null

        if (data != null) {
            pin = data.getStringExtra(PARAM_PIN)
        }


        // Only provider "vvs" gets a blocking dialog, the lottery one when the flag is set; other
        // providers purchase without a dialog.
        if (provider == "vvs") {
            if (isTicketLotteryActive) {
                showTicketLotteryDialog(provider)
            }else {
                showTicketPurchaseLoader(provider)
            }
        }
        onTicketBookingStateChangedListener?.onTicketBooking(TicketBookingState.PURCHASE_STARTED)
        val envName = EnvironmentUtils.getEnvName(this)
        // Error simulation applies only when the current environment name equals the QA
        // environment string.
        if (envName == this.getString(R.string.environment_qa)) {
            val preferences = PreferenceManager.getDefaultSharedPreferences(this)
            if (preferences.getBoolean("config-fragment-simulate-purchase-errors", false)) {
                paymentFailed = "payment"
            }
        }
        performTicketPurchaseRequest(pin)
    }

    private fun showTicketPurchaseLoader(providerId: String?) {
        val newFragment = TicketPurchaseLoadingDialogFragment.newInstance(providerId)
        // Not cancelable, so the user cannot dismiss it while the request runs;
        // commitAllowingStateLoss avoids the exception thrown when committing after state was
        // saved, which can happen around onActivityResult.
        newFragment.isCancelable = false
        supportFragmentManager.beginTransaction()
                .add(newFragment, "ticketPurchaseLoadingDialogFragment")
                .commitAllowingStateLoss()
    }

    private fun showTicketLotteryDialog(providerId: String?) {
        val newFragment = TicketLotteryLoadingDialogFragment.newInstance(providerId)
        newFragment.isCancelable = false
        supportFragmentManager.beginTransaction()
                .add(newFragment, "ticketLotteryLoadingDialogFragment")
                .commitAllowingStateLoss()
    }

    private fun performTicketPurchaseRequest(pin: String?) {

        // getCynenixClassicSdk() returns a function, which is invoked here to get the SDK
        // instance.
        val cynenixClassicSdk: CynenixClassicSdk = getCynenixClassicSdk().invoke()
        val bookingService = cynenixClassicSdk.bookingService

        // The request is built at this moment, so it carries the latest profile and tickets set on
        // the builder; if the builder is still null, null is sent. Work runs on the io scheduler,
        // and both callbacks run on the main thread.
        disposables.add(bookingService.bookTickets(bookingRequestBuilder?.bookingUniqueId(uniqueID)?.pin(pin)?.build(), paymentFailed)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        { ticketResponse ->  // OnSuccess
                            ticketResponse.storePublicTransportBookingInRealm()
                            // Asks for a sync of the connections provider authority, so that
                            // stored data picks up the new booking.
                            SyncUtils.requestSync("com.ixtatia.cynenix.android.provider.connections")
                            finishPurchase(ticketResponse)
                        },
                        { t: Throwable ->  // OnError
                            Timber.e(t)
                            handleWithErrorMapper(t)
                            // Both listeners get PURCHASE_FAILED, whether or not the lottery was
                            // active.
                            onTicketBookingStateChangedListener?.onTicketBooking(TicketBookingState.PURCHASE_FAILED)
                            onTicketLotteryStateChangeListener?.onTicketLotteryStateChange(TicketLotteryState.PURCHASE_FAILED)
                        })
        )
    }

    private fun handleWithErrorMapper(t: Throwable) {
        // Fallback text, shown whenever no specific message is chosen or parsing throws.
        var errorMessage = getString(R.string.general_error_description)
        try {
            val customMoshiInstance: CustomMoshiInstance = getMoshi().invoke()
            // The HTTP error body (else the message) is parsed as JSON. If parsing fails, the catch
            // below still shows the general error text.
            val errorMapper = customMoshiInstance.moshi.adapter(BookingErrorMapper::class.java).fromJson((t as? retrofit2.HttpException)?.response()?.errorBody()?.string() ?: t.message)

            // Example: a body of {"code":"PAYMENT_FAILED"} shows the payment title and
            // description, and any unknown or null code falls through to the general text.
            when (errorMapper?.code) {
                "PAYMENT_FAILED" ->  {
                    errorMessage =  getString(R.string.payment_failed_description)
                    UIUtils.showAlertDialog(this, R.string.payment_failed_title,  errorMessage, null)
                }

                "INVALID_REQUEST" -> {

                    // Only these two exact message strings change the text; any other
                    // INVALID_REQUEST message keeps the general description.
                    if (errorMapper?.message == "userPin is not invalid") {
                        errorMessage = getString(R.string.invalid_pin_description)
                    } else if (errorMapper?.message == "Invalid request, validation failed") {
                        errorMessage = getString(R.string.invalid_request_description)
                    }
                    UIUtils.showAlertDialog(this,  errorMessage, null)
                }

                else -> {
                    UIUtils.showAlertDialog(this,  errorMessage, null)
                }
            }
        } catch (e: Throwable) {
            // Parse or adapter failures are logged, and the general alert is still shown, so the
            // user always gets some feedback.
            Timber.e(e)
            UIUtils.showAlertDialog(this,  errorMessage, null)
        }
    }

    private fun finishPurchase(bookingPublicTransport: BookingPublicTransport) {
        onTicketBookingStateChangedListener?.onTicketBooking(TicketBookingState.PURCHASED)
        // The lottery outcome is reported for every provider, as won or lost based on the response
        // flag.
        val freeByLottery: Boolean = bookingPublicTransport.freeByLottery
        if (freeByLottery) {
            onTicketLotteryStateChangeListener?.onTicketLotteryStateChange(TicketLotteryState.LOTTERY_WON)
        } else {
            onTicketLotteryStateChangeListener?.onTicketLotteryStateChange(TicketLotteryState.LOTTERY_LOST)
        }

        // Tracking and navigation happen only for "vvs" with at least one ticket, so other
        // providers stay on this screen after purchase.
        if (provider == "vvs" && !bookingPublicTransport.tickets.isEmpty()) {
            // The wait is 7600 ms when the lottery is active and 300 ms otherwise, which gives the
            // lottery dialog longer on screen before navigation.
            val delay: Long = if (isTicketLotteryActive){
                7600
            }else{
                300
            }

            val adjustEvent = AdjustEvent(getString(R.string.event_ticket_purchase))
            // Revenue and order id come from the first ticket only, so a multi-ticket booking
            // reports that ticket's gross price.
            val ticket = bookingPublicTransport.tickets[0]
            if (ticket != null) {
                adjustEvent.setRevenue(ticket.grossPrice.toDouble(), ticket.currency)
                adjustEvent.setOrderId(ticket.providerTicketId)
            }
            Adjust.trackEvent(adjustEvent)

            // Holding the timer in disposables means that destroying the activity before it fires
            // cancels the navigation.
            disposables.add(
                    Flowable.timer(delay, TimeUnit.MILLISECONDS)
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe {
                                // Main activity is started first, so the ticket details open on
                                // top of it.
                                startActivity(MainActivity.createIntent(this, 0))
                                startActivity(SSBTicketDetailsActivity.createIntent(this, bookingPublicTransport))
                            }
            )
        }
    }

    @Override
    override fun onDestroy() {
        super.onDestroy()
        // After dispose, no booking result or timer callback reaches this destroyed activity.
        disposables.dispose()
    }

    override fun requestTickets() {

    }

    override fun selectTickets(selectedTickets: List<Ticket>) {
        // The checkout fragment receives the current profiles, provider and lottery flag, so
        // profile changes made there come back through onPaymentProfileChanged.
        replaceFragment(TicketCheckoutFragment.newInstance(selectedTickets, paymentProfiles, provider, isTicketLotteryActive),
                TAG)
    }

    override fun confirmTickets(ticketMultiset: Multiset<Ticket>) {
        // Consent is read from the first ticket in the intent's list, not from the selected
        // multiset; a null list gives null.
        val isIdentificationRequired :Boolean? = tickets?.get(0)?.needConsent
        val intent: Intent = EnterPinActivity.createIntent(this, provider, isIdentificationRequired)
        // Request code 98 must match the check in onActivityResult, or the result is ignored.
        startActivityForResult(intent, 98)
    }

    override fun onPaymentProfileChanged(profile: PaymentProfile) {
        // Only updates the builder; the change takes effect when performTicketPurchaseRequest
        // builds the request.
        bookingRequestBuilder?.paymentProfileId(profile.id)
    }

    override fun onBookTickets(tickets: List<TicketRequest>) {
        // Replaces the builder's ticket list, so the last call before the PIN result decides what
        // is booked.
        bookingRequestBuilder?.tickets(tickets)
    }
}
