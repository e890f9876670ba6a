/*
 * Picks map markers for Mobilitypoint items in a Google Maps cluster layer, where groups of more
 * than six points become one cluster marker and smaller groups get per-item icons. Item icons
 * depend on the provider id and on the details list. Bike providers and points without details get
 * fixed resources, transit providers get a ticket or vehicle icon, and car2go gets either a
 * fuel-level icon or a station bitmap drawn from an inflated layout. The station path reuses one
 * lazily inflated marker view and the isStation flag across calls, so each render overwrites the
 * view's text and image before drawing it into a new bitmap.
 */
package com.ixtatia.cynenix.android.utils.mapclustering

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.animation.LinearInterpolator
import android.widget.Button
import android.widget.ImageView

import com.ixtatia.cynenix.android.R
import com.ixtatia.cynenix.android.models.v9.Mobilitypoint
import com.ixtatia.cynenix.android.models.v9.Vehicle
import com.ixtatia.cynenix.android.utils.MspResources
import com.ixtatia.cynenix.android.utils.PropertyUtils
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.maps.android.clustering.Cluster
import com.google.maps.android.clustering.ClusterManager
import com.google.maps.android.clustering.view.DefaultClusterRenderer
import com.google.maps.android.ui.IconGenerator

import rx.Observable

internal class MobilitypointClusterItemRenderer(val context: Context, map: GoogleMap, clusterManager: ClusterManager<Mobilitypoint>) : DefaultClusterRenderer<Mobilitypoint>(context, map, clusterManager) {

    /**
     * This is set again at the start of every car2go item in setIdOnProvider and read only right
     * after, so no value carries over from one marker to the next.
     */
    private var isStation: Boolean = false

    /**
     * This is inflated on first access with no parent and then shared by every station marker. The
     * image and button fields below are looked up inside this same view.
     */
    private val customMarkerView: View by lazy { LayoutInflater.from(context).inflate(R.layout.my_custom_marker_layout, null) }
    private val imgCustomMarker: ImageView by lazy { customMarkerView.findViewById(R.id.img_custom_map_marker) as ImageView }
    private val btnCustomMarker: Button by lazy { customMarkerView.findViewById(R.id.btn_custom_map_marker) as Button }

    init {
        val reusableIconGenerator = IconGenerator(context)
        reusableIconGenerator.setContentView(LayoutInflater.from(context).inflate(R.layout.map_item_reusable, null) as View)
        reusableIconGenerator.setBackground(TRANSPARENT_DRAWABLE)
        reusableIconGenerator.setContentPadding(10, 10, 10, 10)
    }

    private val DURATION = 320L
    private val interpolator = LinearInterpolator()

    /**
     * The threshold is strict, so seven or more items draw one cluster marker and six or fewer are
     * drawn as separate item markers.
     */
    override fun shouldRenderAsCluster(cluster: Cluster<Mobilitypoint>): Boolean {
        return cluster.size > 6
    }

    override fun onBeforeClusterRendered(cluster: Cluster<Mobilitypoint>, markerOptions: MarkerOptions) {

        // The car2go icon is used only when every item's providerId is "car2go", so a single item
        // from another provider switches the whole cluster to the saloon icon.
        val isAllCar2Go = cluster?.items?.all { mobilitypoint -> mobilitypoint.providerId == "car2go" } ?: false
        if (isAllCar2Go) {
            markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.map_car2go_icon))
        } else {
            markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.map_saloon_icon))
        }
    }

    /**
     * Nothing is done after an item marker is added, so the icon chosen before rendering is final.
     */
    override fun onClusterItemRendered(mobilitypoint: Mobilitypoint?, marker: Marker?) {
    }

    /**
     * If either argument is null, no icon is set and the marker keeps the default icon from the
     * options.
     */
    override fun onBeforeClusterItemRendered(mobilitypoint: Mobilitypoint?, options: MarkerOptions?) {
        if (mobilitypoint != null && options != null) {
            setMapIconBasedOnMsp(mobilitypoint, options)
        }
    }

    private fun setMapIconBasedOnMsp(mobilitypoint: Mobilitypoint, options: MarkerOptions) {
        // This counts the entries in details, not distinct providers. A point with 3 details
        // passes 3, and that is the number shown on a car2go station badge.
        val numberOfProviders = mobilitypoint.details.size
        val providerId = mobilitypoint.providerId

        if (listOf(mobilitypoint, numberOfProviders, providerId, options).all { it != null }) {
            // Without details there is no vehicle to look up, so the icon comes from providerId
            // alone. The three bike ids share the FAHRRAD vehicle icon resolved by MspResources.
            if (mobilitypoint.details.isEmpty()) {
                if (providerId == "nextbike" || providerId == "metropolradruhr" || providerId == "norisbike") {
                    val drawable = Vehicle.Type.FAHRRAD
                    options.icon(BitmapDescriptorFactory.fromResource(MspResources.getVehicleIcon(drawable, providerId)))
                } else if (providerId == "car2go") {
                    options.icon(BitmapDescriptorFactory.fromResource(R.drawable.map_car2go_icon))

                } else {
                    options.icon(BitmapDescriptorFactory.fromResource(R.drawable.map_saloon_icon))
                }
            } else {
                // Details are non-empty here, which lets the branches below read details[0]
                // safely.
                setIdOnProvider(providerId, mobilitypoint, options, numberOfProviders)
            }

        }
    }

    private fun setIdOnProvider(providerId: String, mobilitypoint: Mobilitypoint, options: MarkerOptions, numberOfProviders: Int) {
        when (providerId) {
            "car2go" -> {
                isStation = false
                // A point counts as a station when its properties yield a non-null stationType
                // value.
                if (PropertyUtils.parseString(Mobilitypoint.Property.stationType.name, mobilitypoint.properties) != null) {
                    isStation = true
                }
                // For example, a station with 1 detail, or any non-station point, takes the
                // fuel-level path instead of the numbered station bitmap.
                if (isStation && numberOfProviders > 1) {
                    // The station marker can only be drawn once the marker view has a size
                    if (customMarkerView != null) {
                        customMarkerView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
                        // The bitmap is built only when measuring gives a positive width and
                        // height; otherwise the options keep their default icon.
                        if (listOf(customMarkerView.measuredHeight, customMarkerView.measuredWidth).all { it > 0 }) {
                            val bitmap = getCar2goStationCustomMarker(R.drawable.map_car2go_icon, numberOfProviders)
                            bitmap?.let {
                                options.icon(BitmapDescriptorFactory.fromBitmap(it))
                            }
                        }
                    }
                } else {
                    setCar2goIconBasedOnFuelLevel(mobilitypoint, options)
                }
            }
            "hvv", "vbb", "vgn", "vrr", "vvs" -> {
                // More than one detail shows the generic ticket icon, while exactly one detail
                // uses that vehicle's own type.
                if (numberOfProviders > 1) {
                    options.icon(BitmapDescriptorFactory.fromResource(R.drawable.map_ticket_icon));
                } else {
                    val vehicle = mobilitypoint.details[0]
                    if (listOf(vehicle, vehicle.vehicle, vehicle.vehicle.vehicleType).all { it != null }) {
                        options.icon(BitmapDescriptorFactory.fromResource(MspResources.getVehicleIcon(vehicle.vehicle.vehicleType, providerId)))
                    }
                }
            }
            else -> {
                // Any other provider is drawn with the icon for the first detail's vehicle type.
                val vehicle = mobilitypoint.details[0]
                if (listOf(vehicle, vehicle.vehicle, vehicle.vehicle.vehicleType).all { it != null }) {
                    options.icon(BitmapDescriptorFactory.fromResource(MspResources.getVehicleIcon(vehicle.vehicle.vehicleType, providerId)))
                }
            }
        }
    }

    private fun getCar2goStationCustomMarker(drawableId: Int, numberOfProviders: Int): Bitmap? {
        customMarkerView?.let {

            // Because the view is shared, the count and image must be written on every call and
            // before measuring, so that the size fits the new text.
            btnCustomMarker.text = numberOfProviders.toString()
            imgCustomMarker.setImageResource(drawableId)

            customMarkerView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)

            // This layout call sets the width and height that createBitmap reads below, so it has
            // to run first.
            customMarkerView.layout(0, 0, customMarkerView.measuredWidth, customMarkerView.measuredHeight)

            // The bitmap takes the view's size from the layout above.
            val bitmap = Bitmap.createBitmap(customMarkerView.width, customMarkerView.height, Bitmap.Config.ARGB_8888)

            customMarkerView.buildDrawingCache()

            // Create a canvas object for drawing
            val canvas = Canvas(bitmap)

            // Fill the canvas with white in SRC_IN mode
            canvas.drawColor(Color.WHITE, PorterDuff.Mode.SRC_IN)
            val backgroundDrawable = customMarkerView.background
            if (backgroundDrawable != null) {
                backgroundDrawable.draw(canvas)
                customMarkerView.draw(canvas)
            }

            return bitmap
        }
        return null
    }

    /**
     * With no scheduler, the chain runs synchronously before this method returns. Every FUEL entry
     * in every detail sets the icon, so the last one wins. For example, a value of 80 becomes
     * getCar2goChargingIcon(80).
     */
    private fun setCar2goIconBasedOnFuelLevel(mobilitypoint: Mobilitypoint, markerOptions: MarkerOptions) {
        Observable.from(mobilitypoint.details.asIterable())
                .filter { it?.vehicle != null }
                .map { it.vehicle.vehicleInfoPropertiesMap }
                .filter { it != null }
                .map { it.entries }
                .flatMapIterable { it }
                .filter { it.key != null && it.value != null && it.key == FUEL }
                .subscribe {
                    val integer = it.value.toInt()
                    markerOptions.icon(BitmapDescriptorFactory.fromResource(MspResources.getCar2goChargingIcon(integer)))
                }
    }

    companion object {
        /**
         * This key is matched against each vehicle's info property map to find the fuel level.
         */
        val FUEL = "FUEL"
        /**
         * This background is applied to the icon generator in init.
         */
        private val TRANSPARENT_DRAWABLE = ColorDrawable(Color.TRANSPARENT)
    }
}
