// Stand-in for Google Maps (play-services-maps): only AndroidX builds are served, and the code needs the support-library SupportMapFragment.
package com.google.android.gms.maps.model;

/** Nothing is drawn, so a line keeps nothing beyond its place in the map's list. */
public final class Polyline {
}
