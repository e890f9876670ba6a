/*
 * Shows a station's upcoming departures in a pull-to-refresh list beside a map centered on the
 * station, and offers a direct ticket purchase for one provider. The station arrives as a
 * serialized Mobilitypoint extra; onCreate reads it, builds a location-services client and waits
 * for that client to connect, which through a BehaviorProcessor starts the asynchronous map load
 * that places the station marker. Timetable, booking-prerequisite and ticket requests are Rx
 * chains collected in one CompositeDisposable, which onStop clears. The purchase button shows a
 * progress dialog and checks prerequisites, then either opens a prerequisites screen or loads
 * tickets and opens zone selection.
 */
package com.ixtatia.cynenix.android.activities

import android.content.Context
import android.content.Intent
import android.content.res.Resources
import android.net.Uri
import android.os.Bundle
import android.support.design.widget.FloatingActionButton
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.text.TextUtils
import android.view.View
import android.view.ViewTreeObserver
import android.widget.TextView

import com.adjust.sdk.Adjust
import com.adjust.sdk.AdjustEvent
import com.ixtatia.cynenix.android.R
import com.ixtatia.cynenix.android.activities.booking.BookingPrerequisitesActivity
import com.ixtatia.cynenix.android.activities.user.BaseToolbarActivity
import com.ixtatia.cynenix.android.adapters.StationMonitorTimetableAdapter
import com.ixtatia.cynenix.android.listeners.search.OnStationMonitorConnectionClickedListener
import com.ixtatia.cynenix.android.models.PlaceType
import com.ixtatia.cynenix.android.models.booking.BookingPrerequisitesResponse
import com.ixtatia.cynenix.android.models.v9.Mobilitypoint
import com.ixtatia.cynenix.android.models.v9.PaymentProfile
import com.ixtatia.cynenix.android.models.v9.Ticket
import com.ixtatia.cynenix.android.models.v9.TimeTableItem
import com.ixtatia.cynenix.android.utils.MspResources
import com.ixtatia.cynenix.android.utils.PlaceString
import com.ixtatia.cynenix.android.utils.UIUtils
import com.ixtatia.cynenix.android.utils.rxutils.ObservableIoTransformer
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.gms.location.LocationServices
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MapStyleOptions
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.processors.BehaviorProcessor
import io.reactivex.schedulers.Schedulers

import java.util.concurrent.TimeUnit

import timber.log.Timber

/**
 * This class is responsible for showing information about incoming departures to the users.
 */
class StationMonitorDirectPurchaseActivity : BaseToolbarActivity(),
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener,
        OnMapReadyCallback {

    /**
     * Assigned in onCreate before getConnections runs, because both the success and error branches
     * of that request touch the adapter.
     */
    private lateinit var stationMonitorTimetableAdapter: StationMonitorTimetableAdapter
    /**
     * Passes the connected client to the map subscription and keeps the latest value, so a
     * subscriber that arrives after the connection still receives it. Once it is completed on
     * failure, suspension or destroy, it emits nothing more.
     */
    private var googleApiClientBehaviorProcessor: BehaviorProcessor<GoogleApiClient>
    private var googleApiClient: GoogleApiClient? = null
    private var stationLocation: LatLng? = null
    private var mobilitypoint: Mobilitypoint? = null
    private var googleMap: GoogleMap? = null
    private var publicTransportMarker: Marker? = null
    /**
     * Set only as a side effect of getActivityTitle when the place type is STATION. Otherwise it
     * stays null and is passed as null to zone selection.
     */
    private var station: String? = null
    private val compositeDisposable = CompositeDisposable()

    override fun getActivityLayout(): Int = 2131492915

    /**
     * Returns the single-line place name for stations and caches it in station; any other place
     * type gets the generic stop label.
     */
    override fun getActivityTitle(): String {
            val place = mobilitypoint?.place
            if (place != null && place.type === PlaceType.STATION) {
                station = PlaceString(place).formatSingleLine()
                return station!!
            } else {
                return getString(R.string.global_stop)
            }
        }

    override fun getToolbarLayout(): Int = 2131493160


    init {
        googleApiClientBehaviorProcessor = BehaviorProcessor.create<GoogleApiClient>()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This is a non-null cast, so starting the activity without the extra throws here.
        // crateActivityIntent builds the matching intent.
        mobilitypoint = intent.getSerializableExtra(PARAM_STATION) as Mobilitypoint
        stationLocation = mobilitypoint!!.position
        setActionBar(findViewById<View>(R.id.toolbar_station_monitor) as Toolbar)
        val tvStationName = findViewById<TextView>(R.id.tv_station_name)
        // The title is read here, while the place type is still the original one. The reassignment
        // to ADDRESS further down would otherwise make getActivityTitle fall back to the generic
        // label and leave station null.
        tvStationName.text = activityTitle

        // The purchase button and its label are shown only when the provider id equals "vvs".
        // INVISIBLE keeps their layout space, and the click listener below is still attached.
        if (mobilitypoint?.providerId != "vvs") {
            val fabDirectPurchase: FloatingActionButton = findViewById(R.id.fab_direct_purchase)
            fabDirectPurchase.visibility = View.INVISIBLE
            val tvTicketBuy: TextView = findViewById(R.id.tv_ticket_buy)
            tvTicketBuy.visibility = View.INVISIBLE
        }

        // Connected in onStart and disconnected in onStop. Its connection callbacks are the
        // methods below that feed googleApiClientBehaviorProcessor.
        googleApiClient = GoogleApiClient.Builder(this@StationMonitorDirectPurchaseActivity)
                .addConnectionCallbacks(this@StationMonitorDirectPurchaseActivity)
                .addOnConnectionFailedListener(this@StationMonitorDirectPurchaseActivity)
                .addApi(LocationServices.API)
                .build()

        val mapFragment = supportFragmentManager.findFragmentById(R.id.frag_map_station_monitor) as SupportMapFragment
        // Calls getMapAsync each time a connected client is emitted; the client value itself is
        // not used. The map therefore loads only after location services connect.
        compositeDisposable.add(
                googleApiClientBehaviorProcessor
                        .subscribeOn(Schedulers.computation())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe { googleApiClient -> mapFragment.getMapAsync(this@StationMonitorDirectPurchaseActivity) })

        // Changes the type on the shared place object, so the place later handed to PlacesActivity
        // as the trip destination is typed as an address.
        mobilitypoint?.place?.type = PlaceType.ADDRESS
        stationMonitorTimetableAdapter = StationMonitorTimetableAdapter(object : OnStationMonitorConnectionClickedListener {
            override fun onStationMonitorConnectionClicked(item: TimeTableItem) {
                startActivity(PlacesActivity.createIntent(this@StationMonitorDirectPurchaseActivity,
                        false,
                        PlacesActivity.LocationType.TO,
                        mobilitypoint?.place))
            }
        })
        val rvUpcomingConnections = findViewById<RecyclerView>(R.id.rv_upcoming_connections)
        rvUpcomingConnections.layoutManager = LinearLayoutManager(this@StationMonitorDirectPurchaseActivity)
        rvUpcomingConnections.adapter = stationMonitorTimetableAdapter

        initPullToRefresh()
        getConnections()

        // The click shows a progress dialog and tracks an analytics event, then starts the
        // prerequisite check. Each branch of that check is responsible for hiding the dialog.
        findViewById<FloatingActionButton>(R.id.fab_direct_purchase).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                UIUtils.showProgressDialog(this@StationMonitorDirectPurchaseActivity)
                Adjust.trackEvent(AdjustEvent(getString(2131820677)))
                callBookingPrerequisitesChecker(mobilitypoint!!.providerId, mobilitypoint!!.position.latitude, mobilitypoint!!.position.longitude)
            }
        })

    }

    /**
     * A failure to style the map is only logged, so the map still works with its default style.
     */
    override fun onMapReady(_googleMap: GoogleMap) {
        try {
            val success = _googleMap.setMapStyle(MapStyleOptions.loadRawResourceStyle(this, 2131755028))
            if (!success) {
                Timber.e("Map styling failed :-(")
            }
        } catch (e: Resources.NotFoundException) {
            Timber.e("Map style not found :-(")
        }

        googleMap = _googleMap
        // The anchor is a fraction of the icon size. For example, with a 40×40 px icon the point
        // at 20 px across and 16 px down sits on the station position.
        val markerOptions = MarkerOptions().anchor(0.5f, 0.4f).position(mobilitypoint!!.position)
        _googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(this.stationLocation, ZOOM))
        // With more than one detail the station gets the shared icon. With one detail it gets the
        // icon for that vehicle type and provider, or the shared icon if the type is null.
        compositeDisposable.add(Observable.just<List<Mobilitypoint.Detail>>(mobilitypoint!!.details)
                .filter { details -> true }
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { details ->
                    if (details.size > 1) {
                        markerOptions.icon(BitmapDescriptorFactory
                                .fromResource(2131231077))
                    } else {
                        // This branch reads details[0], so it relies on the list holding at least
                        // one entry.
                        val vehicleType = details[0].vehicle.vehicleType
                        if (vehicleType != null) {
                            markerOptions.icon(BitmapDescriptorFactory
                                    .fromResource(MspResources.getVehicleIcon(details[0].vehicle.vehicleType, mobilitypoint!!.providerId)))
                        } else {
                            markerOptions.icon(BitmapDescriptorFactory
                                    .fromResource(2131231077))
                        }
                    }
                    publicTransportMarker = _googleMap.addMarker(markerOptions)
                })
    }



    override fun onStart() {
        super.onStart()
        googleApiClient?.connect()
    }

    /**
     * Clearing the disposable cancels pending timetable, booking and ticket requests, along with
     * the map subscription created in onCreate.
     */
    override fun onStop() {
        super.onStop()
        googleApiClient?.disconnect()
        compositeDisposable.clear()
    }


    override fun onDestroy() {
        super.onDestroy()
        // Completes the processor so that no later connection callback can trigger a map load.
        googleApiClientBehaviorProcessor.onComplete()
    }

    override fun onConnectionFailed(connectionResult: ConnectionResult) {
        googleApiClientBehaviorProcessor.onComplete()
    }

    override fun onConnected(bundle: Bundle?) {
        googleApiClientBehaviorProcessor.onNext(googleApiClient!!)
    }

    override fun onConnectionSuspended(cause: Int) {
        googleApiClientBehaviorProcessor.onComplete()
    }

    /**
     * Both lookups return the same SwipeRefreshLayout. A swipe reloads the timetable, and the
     * spinner cycles through the four colors in COLOR_SCHEME_REFRESH.
     */
    private fun initPullToRefresh() {
        val layoutRefresh = findViewById<SwipeRefreshLayout>(R.id.sw_r_timetable)
        layoutRefresh.setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                refreshView()
            }
        })
        val swipeRefreshLayout = findViewById<SwipeRefreshLayout>(R.id.sw_r_timetable)
        swipeRefreshLayout.setColorSchemeResources(*COLOR_SCHEME_REFRESH)
    }

    /**
     * Clears any previous empty or error message before requesting again, so a stale message does
     * not stay under the spinner.
     */
    private fun refreshView() {
        val tvNoConnections = findViewById<TextView>(R.id.tv_no_connections)
        tvNoConnections.text = ""
        getConnections()
    }

    /**
     * The provider ids are joined with "|" as the filter parameter. With one provider id "abc" the
     * request sends "abc", and a null id leaves the list empty.
     */
    private fun getConnections() {
        showLoading()
        val providerIds = ArrayList<String>()
        val providerId = mobilitypoint?.providerId
        if (providerId != null) {
            providerIds.add(providerId)
        }

        val timetablesService = cynenixClassicSdk().timetablesService
        // The result is held back by REQUEST_DELAY milliseconds (300) after it arrives.
        compositeDisposable.add(
                timetablesService.getTimetables(mobilitypoint?.id, TextUtils.join("|", providerIds))
                        .delay(REQUEST_DELAY, TimeUnit.MILLISECONDS)
                        .filter { timeTableItems -> true }
                        .compose(ObservableIoTransformer<List<TimeTableItem>>())
                        .subscribe({ timeTableItems ->
                            if (timeTableItems.isEmpty()) {
                                // An empty result keeps the existing adapter items and shows the
                                // no-connections message.
                                val tvNoConnections = findViewById<TextView>(R.id.tv_no_connections)
                                tvNoConnections.setText(2131820953)
                            } else {
                                val tvNoConnections = findViewById<TextView>(R.id.tv_no_connections)
                                tvNoConnections.text = ""
                                // Items are handed to the adapter only on a non-empty result. On
                                // error, the adapter is cleared and an error message is shown
                                // instead.
                                stationMonitorTimetableAdapter.addItems(timeTableItems)
                            }
                            val swipeRefreshLayout = findViewById<SwipeRefreshLayout>(R.id.sw_r_timetable)
                            swipeRefreshLayout.isRefreshing = false
                        }) { throwable ->
                            val swipeRefreshLayout = findViewById<SwipeRefreshLayout>(R.id.sw_r_timetable)
                            // Both outcomes stop the refresh spinner that showLoading started.
                            swipeRefreshLayout.isRefreshing = false
                            stationMonitorTimetableAdapter.clearItems()
                            val tvNoConnections = findViewById<TextView>(R.id.tv_no_connections)
                            tvNoConnections.setText(2131820952)
                        })
    }

    /**
     * Defers setting the spinner to the next pre-draw pass. The listener removes itself so it runs
     * once, and returning false skips that frame so the following one is drawn with the spinner
     * on.
     */
    private fun showLoading() {
        val v = findViewById<SwipeRefreshLayout>(R.id.sw_r_timetable)
        v.viewTreeObserver.addOnPreDrawListener(object : ViewTreeObserver.OnPreDrawListener {
            override fun onPreDraw(): Boolean {
                val v = findViewById<SwipeRefreshLayout>(R.id.sw_r_timetable)
                v.viewTreeObserver.removeOnPreDrawListener(this)
                val swipeRefreshLayout = findViewById<SwipeRefreshLayout>(R.id.sw_r_timetable)
                swipeRefreshLayout.isRefreshing = true
                return false
            }
        })
    }


    /**
     * Requests for the provider matched case-insensitively against "nextbike" skip the booking
     * service and open another app. That path does not hide the progress dialog, which onResume
     * hides instead.
     */
    fun callBookingPrerequisitesChecker(provider: String, latitude: Double, longitude: Double) {

        if ("nextbike".equals(provider, ignoreCase = true)) {
            launchNextBikeApp()
        } else {
            // A positive status continues to ticket loading while the dialog stays up. A negative
            // status hides the dialog and opens the prerequisites screen with the full response;
            // an error only hides the dialog.
            compositeDisposable.add((cynenixClassicSdk().bookingService).getPrerequisites(provider, latitude, longitude)
                    .compose(ObservableIoTransformer<BookingPrerequisitesResponse>())
                    .subscribe({ response ->
                        if (response.status) {
                            getTickets(mobilitypoint!!.providerId, response.paymentProfiles, response.pm10)
                        } else {
                            UIUtils.hideProgressDialog(this@StationMonitorDirectPurchaseActivity)
                            startActivity(BookingPrerequisitesActivity.createIntent(this@StationMonitorDirectPurchaseActivity, response))
                        }
                    }) { throwable -> UIUtils.hideProgressDialog(this@StationMonitorDirectPurchaseActivity) })
        }
    }

    /**
     * Hides any progress dialog left from a purchase flow when the user returns, including after
     * leaving for another app.
     */
    override fun onResume() {
        super.onResume()
        UIUtils.hideProgressDialog(this@StationMonitorDirectPurchaseActivity)
    }


    private fun launchNextBikeApp() {
        val packageName = "de.nextbike"
        val launchIntent = packageManager.getLaunchIntentForPackage(packageName)
        if (launchIntent != null) {
            startActivity(launchIntent)
        } else {
            val marketIntent = Intent(Intent.ACTION_VIEW)
            marketIntent.data = Uri.parse("market://details?id=$packageName")
            startActivity(marketIntent)
        }

    }


    /**
     * Runs only after a successful prerequisite check, and carries the payment profiles and the
     * pm10 flag through to zone selection.
     */
    private fun getTickets(providerId: String, paymentProfiles: List<PaymentProfile>, pm10BookingRequired: Boolean) {
        compositeDisposable.add((cynenixClassicSdk().ticketsService).getTickets(providerId)
                .compose(ObservableIoTransformer<List<Ticket>>())
                .subscribe({ tickets ->
                    UIUtils.hideProgressDialog(this@StationMonitorDirectPurchaseActivity)
                    // The cast requires getTickets to deliver an ArrayList, because the intent
                    // builder takes that type.
                    startActivity(ZoneSelectionActivity.crateActivityIntent(this@StationMonitorDirectPurchaseActivity, station, tickets as ArrayList<Ticket>, paymentProfiles, pm10BookingRequired))
                }) { throwable ->
                    Timber.e(throwable)
                    UIUtils.hideProgressDialog(this@StationMonitorDirectPurchaseActivity)
                })
    }

    companion object {

        private val PARAM_STATION = "com.ixtatia.cynenix.android.STATION"
        private val ZOOM = 16.0f
        private val REQUEST_DELAY: Long = 300

        private val COLOR_SCHEME_REFRESH = intArrayOf(2131099679, 2131099912, 2131099728, 2131099939)


        /**
         * Stores the mobility point as a Serializable under PARAM_STATION, which is the key
         * onCreate reads back with its non-null cast.
         */
        fun crateActivityIntent(context: Context, mobilitypoint: Mobilitypoint): Intent {
            val intent = Intent(context, StationMonitorDirectPurchaseActivity::class.java)
            intent.putExtra(PARAM_STATION, mobilitypoint as java.io.Serializable)
            return intent
        }
    }
}
