// Stand-in for Google Maps (play-services-maps): only AndroidX builds are served, and the code needs the support-library SupportMapFragment.
package com.google.android.gms.maps.model;

import java.util.List;

/** Held in its map's marker list until removed. */
public final class Marker {
    private final List<Marker> owner;
    private final String snippet;
    private LatLng position;
    private boolean visible = true;

    public Marker(List<Marker> owner, MarkerOptions options) {
        this.owner = owner;
        this.position = options.position;
        this.snippet = options.snippet;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    public String getSnippet() {
        return snippet;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean isVisible() {
        return visible;
    }

    public void remove() {
        owner.remove(this);
    }
}
