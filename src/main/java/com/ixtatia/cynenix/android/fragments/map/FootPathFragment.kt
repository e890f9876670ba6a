/*
 * Shows one walking leg on a Google map with start and end pins, a route polyline, cluster labels
 * and a camera framing built from the route and the device position. Map readiness and location
 * fixes arrive through two broadcast channels, whose subscriptions are opened in onViewCreated and
 * cancelled in onDestroyView; both consumers run on the UI thread and drive the drawing steps.
 * Location updates are requested in onResume when hasPermissions returns true, and are removed in
 * onPause or after a fix is processed. The leg comes from the arguments set by the newInstance
 * factories. createPathOverlays and computePathBounds compute latLngList and pathBounds, which the
 * framing methods then read.
 */
package com.ixtatia.cynenix.android.fragments.map

import android.Manifest
import android.annotation.SuppressLint
import android.location.Location
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.util.Log
import android.view.View

import com.ixtatia.cynenix.android.R
import com.ixtatia.cynenix.android.models.PersistenceType
import com.ixtatia.cynenix.android.models.v9.Leg
import com.ixtatia.cynenix.android.models.v9.SerializableLatLng
import com.ixtatia.cynenix.android.utils.PlaceString
import com.ixtatia.cynenix.android.utils.createLocationRequest
import com.ixtatia.cynenix.android.utils.hasPermissions
import com.ixtatia.cynenix.android.utils.vectorToBitmap
import com.ixtatia.cynenix.android.utils.mapclustering.SimpleClusterItem
import com.ixtatia.cynenix.android.utils.mapclustering.SimpleClusterItemRenderer
import com.ixtatia.cynenix.android.views.LegDatePlaceView
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.gms.maps.model.PolylineOptions
import com.google.maps.android.PolyUtil
import com.google.maps.android.clustering.ClusterManager
import com.google.maps.android.clustering.view.ClusterRenderer

import kotlin.math.pow
import kotlin.math.sqrt

import kotlinx.coroutines.experimental.channels.BroadcastChannel
import kotlinx.coroutines.experimental.channels.consumeEach
import kotlinx.coroutines.experimental.android.UI
import kotlinx.coroutines.experimental.Job
import kotlinx.coroutines.experimental.launch

class FootPathFragment : CynenixMapFragment<SimpleClusterItem>() {

    /**
     * Read from the arguments in onViewCreated; createPathOverlays dereferences it with !!, so it
     * must be set before any location fix is drawn.
     */
    private var currentLeg: Leg? = null

    /**
     * Null while the fragment has no activity, so every use goes through ?. and silently does
     * nothing in that case.
     */
    private val fusedLocationClient by lazy {
        activity?.let {
            LocationServices.getFusedLocationProviderClient(it)
        }
    }

    private val handler by lazy { Handler() }

    /**
     * Location fixes are buffered up to 100 so the callback's send rarely suspends; only the
     * single UI subscriber opened in onViewCreated consumes them.
     */
    private val channelLocation by lazy {  BroadcastChannel<Location>(100) }
    /**
     * Capacity 1 suits the single map instance handed over from onMapReady.
     */
    private val channelMap by lazy { BroadcastChannel<GoogleMap>(1) }

    private var title: String? = null

    private var map: GoogleMap? = null

    private var startMarker: Marker? = null
    private var endMarker: Marker? = null
    private var latLngList: MutableList<LatLng>? = null
    private var pathBounds: LatLngBounds? = null
    /**
     * Last fix from the channel; createPathOverlays falls back to the map's own myLocation when
     * this is still null.
     */
    private var userLocation: Location? = null
    /**
     * A distance in meters read from an integer resource, used by computeExtendedBounds to widen
     * the route box.
     */
    private var maxCurrentLocationDist: Int = 0
    private var padding: Int = 0

    private var mapJob: Job? = null
    private var locationJob: Job? = null

    override fun getTitle(): String? {
        // Falls back to the string resource when the argument title is null or empty, so the
        // factory without a title still gets a heading.
        return if (TextUtils.isEmpty(title)) getString(2131822859) else title
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        padding = resources.getDimensionPixelSize(2131165385)

        // The cast to non-null Leg throws if the arguments or the leg entry are missing; both
        // newInstance factories always store it.
        currentLeg = arguments?.get(EXT_LEG_DETAILS) as Leg
        title = arguments?.getString(EXT_ACTION_BAR_TITLE)
        maxCurrentLocationDist = resources.getInteger(2131361794)

        // Each map delivered fills the info view and then brings it in front of the map view so
        // the map does not cover it.
        mapJob = launch(UI) {
            channelMap.openSubscription().consumeEach { gMap ->
                map = gMap
                setupMapInfo()
                this@FootPathFragment.view.findViewById<LegDatePlaceView>(R.id.vInfos).bringToFront()
            }
        }

        // Steps run in order on the UI thread: info, route drawing, framing around the user, then
        // location updates stop, so one fix is handled per resume.
        locationJob = launch(UI) {
            channelLocation.openSubscription().consumeEach { location ->
                userLocation = location
                setupMapInfo()
                centerAroundLocation(location, true)
                displayRoute(location)
                centerOnStartDestAndLocation(location)

                fusedLocationClient?.removeLocationUpdates(locationCallback)
            }
        }
    }

    override fun onDestroyView() {
        mapJob?.cancel()
        locationJob?.cancel()
        super.onDestroyView()
    }

    /**
     * Sends from a background coroutine so this callback returns immediately; the UI-side
     * subscriber does the actual map setup.
     */
    override fun onMapReady(googleMap: GoogleMap) {
        super.onMapReady(googleMap)
        launch {
            channelMap.send(googleMap)
        }
    }

    @SuppressLint("MissingPermission")
    override fun onResume() {
        super.onResume()

        activity?.let {
            if (it.hasPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION) == true) {
                // Looper.myLooper() is the main looper here because onResume runs on the main
                // thread, so callbacks arrive there.
                fusedLocationClient?.requestLocationUpdates(context?.createLocationRequest(LocationRequest.PRIORITY_HIGH_ACCURACY, 10000L), locationCallback, Looper.myLooper())
            }
        }
    }

    override fun onPause() {
        super.onPause()
        // Pairs with the request in onResume so no updates are delivered while the fragment is
        // paused.
        fusedLocationClient?.removeLocationUpdates(locationCallback)
    }

    /**
     * Forwards only lastLocation of each result, hopping onto the UI dispatcher before sending
     * into the channel.
     */
    private val locationCallback = object : LocationCallback() {
        override fun onLocationResult(locationResult: LocationResult) {
            launch(UI) {
                channelLocation.send(locationResult.lastLocation)
            }
        }
    }

    /**
     * Draws the overlays before centerRoute, because centerRoute builds its bounds from the
     * latLngList that createPathOverlays fills; the jump is not animated because the caller
     * animates to a wider frame right after.
     */
    private fun displayRoute(location: Location) {

        createPathOverlays(location)
        createLabelOverlays()
        centerRoute(false)
    }



    /**
     * Both places are formatted to a single line, and the real time is shown if present, otherwise
     * the planned one; the info view may be absent, hence the null-safe call.
     */
    private fun setupMapInfo() {
        val startAsString: String? = currentLeg?.start?.let { PlaceString(it).formatSingleLine() }
        val endAsString: String? = currentLeg?.end?.let { PlaceString(it).formatSingleLine() }
        view.let {
            val infoView = it.findViewById<LegDatePlaceView>(R.id.vInfos)
            infoView?.showInfos(startAsString, endAsString, null, null,
                    currentLeg?.getRealOrPlanedDepartureTime(), currentLeg?.getRealOrPlanedArrivalTime(), null)
        }
    }

    /**
     * Also stores the map here, so map can be set through this path before channelMap delivers it.
     */
    override fun setupClusterItemRenderer(map: GoogleMap, manager: ClusterManager<SimpleClusterItem>): ClusterRenderer<SimpleClusterItem> {
        this.map = map
        return SimpleClusterItemRenderer(activity, map, manager)
    }

    /**
     * If the start place is of type CURRENT and a fix exists, the start point is the device
     * position; otherwise it is the stored geoPoint. With neither, no start point is added to
     * latLngList.
     */
    private fun createPathOverlays(location: Location?) {
        var startAsString: String? = null
        var startLatLng: SerializableLatLng? = null

        currentLeg?.start?.apply {
            startAsString = PlaceString(this).formatSingleLine()
            if (persistenceType === PersistenceType.CURRENT && location != null) {
                startLatLng = SerializableLatLng(location.latitude, location.longitude)
            } else if (geoPoint != null) {
                startLatLng = SerializableLatLng(geoPoint.lat, geoPoint.lng)
            }
        }

        if (startLatLng != null) {
            val iconPinRedDrawable = activity?.vectorToBitmap(2131231291)
            iconPinRedDrawable?.apply {
                // The pin is placed at the start's stored geoPoint; startLatLng only decides
                // whether a pin is drawn.
                currentLeg?.start?.geoPoint?.apply {
                    startMarker = map?.addMarker(MarkerOptions()
                            .position(LatLng(this.lat, this.lng))
                            .title(startAsString)
                            .icon(iconPinRedDrawable))
                }
            }
        }

        val iconPinGreenDrawable = activity?.vectorToBitmap(2131231290)
        iconPinGreenDrawable?.apply {
            currentLeg?.apply {
                endMarker = map?.addMarker(MarkerOptions()
                        .position(LatLng(end.geoPoint.lat, end.geoPoint.lng))
                        .title(PlaceString(end).formatSingleLine())
                        .icon(iconPinGreenDrawable))
            }
        }

        var options: PolylineOptions? = null
        val leg = this.currentLeg!!
        // A non-empty encoded polyline wins; the leg's path list is only used when no encoded path
        // is present.
        if (!TextUtils.isEmpty(leg.encodedPath)) {
            val pointsRetrieved = PolyUtil.decode(leg.encodedPath)
            options = PolylineOptions()
            options.addAll(pointsRetrieved)
            options.color(0xFF00B7BF.toInt())

        } else if (currentLeg != null) {
            val path = currentLeg?.path
            if (path != null && !path.isEmpty()) {
                val pointsRetrieved = mutableListOf<LatLng>()

                currentLeg?.path?.forEach {
                    pointsRetrieved.add(it.toLatLng())
                }

                if (pointsRetrieved.isNotEmpty()) {
                    options = PolylineOptions().apply {
                        addAll(pointsRetrieved)
                        color(0xFF00B7BF.toInt())
                    }
                }
            }
        }

        options?.apply {
            // Requires the inherited googleMap to be non-null whenever a route exists.
            val polyline = googleMap!!.addPolyline(this)
            Log.d("Marker", "Polyline $polyline")
        }

        // Rebuilt on every call, holding the start point (if any) first and the end point last,
        // which createLabelOverlays relies on.
        latLngList = ArrayList<LatLng>() as MutableList<LatLng>
        if (startLatLng != null) {
            latLngList?.add(startLatLng!!.toLatLng())
        }

        currentLeg?.end?.apply {
            latLngList?.add(LatLng(geoPoint.lat, geoPoint.lng))
        }

        if (userLocation == null) {
            userLocation = map?.myLocation
        }

        val notNullableFields = listOf(userLocation, userLocation?.latitude, userLocation?.longitude)
        if (notNullableFields.all { it != null }) {
            if (notNullableFields.filterNotNull().size < 2) {
                latLngList?.add(LatLng(userLocation!!.latitude, userLocation!!.longitude))
            }
        }

        // When start and end are the same spot, move them slightly apart
        if((latLngList != null) && (latLngList!!.size == 2)) {
            val p0 = latLngList!![0]
            val p1 = latLngList!![1]

            if (computeDistance(p0, p1) == 0.0) {
                // Each point moves 3e-5 degrees of longitude in opposite directions, so they end
                // up 6e-5 degrees apart; computeDistance returns 0.0 only when both coordinates
                // match exactly.
                val latOffset = 2.9999999999999997e-5
                val newP0 = LatLng(p0.latitude, p0.longitude - latOffset)
                val newP1 = LatLng(p1.latitude, p1.longitude + latOffset)

                latLngList!![0] = newP0
                latLngList!![1] = newP1
            }
        }
    }

    /**
     * Plain Euclidean distance in degrees, not meters; for example, points 3 and 4 degrees apart
     * in latitude and longitude give 5.0.
     */
    private fun computeDistance(from: LatLng, to: LatLng): Double {
        return sqrt((to.latitude - from.latitude).pow(2.0) + (to.longitude - from.longitude).pow(2.0))
    }

    /**
     * Takes the first entry as the start label and the last as the end label, so the list must not
     * be empty; with a single entry both labels sit on the same point.
     */
    private fun createLabelOverlays() {
        if(!isDetached) {
            latLngList?.apply {
                val startLatLng = this[0]
                addClusterItem(SimpleClusterItem(2131231166, startLatLng))
                val endLatLng = this[this.size - 1]
                addClusterItem(SimpleClusterItem(2131231163, endLatLng))
            }
        }
    }

    private fun centerRoute(animate: Boolean) {
        computePathBounds()
        pathBounds?.apply {
            centerMapOnBounds(this, animate, padding)
        }
    }

    /**
     * LatLngBounds.Builder.build throws IllegalStateException when no point was included, so this
     * needs a non-empty latLngList.
     */
    private fun computePathBounds() {
        latLngList?.apply {
            val mapBoundsBuilder = LatLngBounds.builder()
            this.forEach { latLng ->
                mapBoundsBuilder.include(latLng)
            }
            pathBounds = mapBoundsBuilder.build()
        }
    }

    // Path bounds widened on each side by maxCurrentLocationDist meters, converted to degrees
    private fun computeExtendedBounds(): LatLngBounds? {
        if (pathBounds == null) {
            return null
        }

        val northeast = pathBounds!!.northeast ?: return null
        val southwest = pathBounds!!.southwest ?: return null

        val arr = FloatArray(3)
        var lon1 = northeast.latitude
        var lon2 = northeast.longitude
        android.location.Location.distanceBetween(lon1, lon2, lon1, lon2 + 1, arr)
        val mTop = NEAR_ZERO_METERS / arr[0] * maxCurrentLocationDist

        lon1 = southwest.latitude
        lon2 = southwest.longitude
        android.location.Location.distanceBetween(lon1, lon2, lon1, lon2 + 1, arr)
        val mLeft = NEAR_ZERO_METERS / arr[0] * maxCurrentLocationDist

        android.location.Location.distanceBetween(lon1, lon2, lon1 + 1, lon2, arr)
        val mBase = NEAR_ZERO_METERS / arr[0] * maxCurrentLocationDist

        val topRightLatLng = LatLng((northeast.latitude + mBase).toDouble()
                , (northeast.longitude + mTop).toDouble())
        val baseLeftLatLng = LatLng((southwest.latitude - mBase).toDouble()
                , (southwest.longitude - mLeft).toDouble())

        return LatLngBounds(baseLeftLatLng, topRightLatLng)
    }

    /**
     * Does nothing while hidden. If the fix lies outside the widened route box, it shows an error
     * snackbar and leaves the camera unchanged; otherwise it animates to a box holding the user
     * and both path corners.
     */
    private fun centerOnStartDestAndLocation(location: Location) {
        if (!isVisible) return

        if (pathBounds == null) {
            computePathBounds()
        }

        val userLatLng = LatLng(location.latitude, location.longitude)
        val extendedPathBounds = computeExtendedBounds()

        if (extendedPathBounds == null) {
            return
        }

        if (!extendedPathBounds.contains(userLatLng)) {
            snackbarManager!!.showError(2131821318)
            return
        }

        val mapBoundsBuilder = LatLngBounds.Builder()
        mapBoundsBuilder.include(userLatLng)
        mapBoundsBuilder.include(pathBounds!!.southwest)
        mapBoundsBuilder.include(pathBounds!!.northeast)
        centerMapOnBounds(mapBoundsBuilder.build(), true, padding)
    }

    override fun onLocateMeClicked() {

    }

    override fun getLayoutId(): Int {
        return 2131492997
    }

    override fun getSupportMapFragId(): Int {
        return R.id.map_footpath
    }

    companion object {

        private val EXT_LEG_DETAILS = "leg_details"
        private val EXT_ACTION_BAR_TITLE = "actionBarTitle"
        private val EXT_TIME_CALC_NEEDED = "time_calc_needed"
        private val EXT_SETTING_FOLLOW = "setting_follow"

        private val NEAR_ZERO_METERS = 1f

        /**
         * Stores only the leg, so getTitle falls back to its default string.
         */
        fun newInstance(leg: Leg): FootPathFragment {
            val fragment = FootPathFragment()
            val args = Bundle()
            args.putSerializable(EXT_LEG_DETAILS, leg)
            fragment.arguments = args
            return fragment
        }

        /**
         * The two boolean flags are stored in the arguments alongside the leg and title, but
         * onViewCreated reads only the leg and title.
         */
        fun newInstance(title: String, leg: Leg, is_time_calc_needed: Boolean, is_setting_follow: Boolean): FootPathFragment {
            val fragment = FootPathFragment()
            val args = Bundle()
            args.putSerializable(EXT_LEG_DETAILS, leg)
            args.putString(EXT_ACTION_BAR_TITLE, title)
            args.putBoolean(EXT_TIME_CALC_NEEDED, is_time_calc_needed)
            args.putBoolean(EXT_SETTING_FOLLOW, is_setting_follow)
            fragment.arguments = args
            return fragment
        }

    }

}
