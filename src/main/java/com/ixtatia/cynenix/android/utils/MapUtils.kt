/*
 * Helpers for map screens: drawing a drawable resource into a marker icon, checking runtime
 * permissions, and building a LocationRequest while starting a location-settings check for it.
 */
package com.ixtatia.cynenix.android.utils

import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.support.v4.content.ContextCompat
import android.support.v4.content.res.ResourcesCompat

import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.LocationSettingsRequest
import com.google.android.gms.maps.model.BitmapDescriptor
import com.google.android.gms.maps.model.BitmapDescriptorFactory

fun Context.vectorToBitmap(drawableId: Int): BitmapDescriptor? {
    val drawable = ResourcesCompat.getDrawable(resources, drawableId, theme)
    // The bitmap takes the drawable's intrinsic size and is null when no drawable is found, so the
    // !! below only runs on a non-null drawable.
    val bitmap = drawable?.intrinsicHeight?.let {
        Bitmap.createBitmap(
                drawable.intrinsicWidth,
                it,
                Bitmap.Config.ARGB_8888
        )
    }

    return bitmap?.let {
        val canvas = Canvas(it)
        // Without bounds that match the canvas, the drawable would not fill the bitmap.
        drawable!!.setBounds(0, 0, canvas.width, canvas.height)
        drawable.draw(canvas)
        BitmapDescriptorFactory.fromBitmap(it)
    }
}

fun Context.hasPermissions(vararg permissions: String): Boolean {
    // With no permissions passed, all() returns true.
    return permissions.all { permission ->
        ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED
    }
}

fun Context.createLocationRequest(
    priority: Int, interval: Long
) = LocationRequest().apply {
    this.priority = priority
    this.interval = interval
}
        .also {
            val builder = LocationSettingsRequest.Builder()
            builder.addLocationRequest(it)
            LocationServices.getSettingsClient(this).checkLocationSettings(builder.build())
        }
