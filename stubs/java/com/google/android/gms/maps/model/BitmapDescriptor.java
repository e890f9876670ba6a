// Stand-in for Google Maps (play-services-maps): only AndroidX builds are served, and the code needs the support-library SupportMapFragment.
package com.google.android.gms.maps.model;

/** Markers are not drawn, so a descriptor keeps no image. */
public final class BitmapDescriptor {
    BitmapDescriptor() {
    }
}
