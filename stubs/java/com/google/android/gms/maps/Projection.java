// Stand-in for Google Maps (play-services-maps): only AndroidX builds are served, and the code needs the support-library SupportMapFragment.
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;

/** A snapshot of the camera: degrees map linearly to pixels around the centre point. */
public final class Projection {
    private final LatLng target;
    private final double degreesPerPixel;
    private final int centreX, centreY, width, height;

    Projection(LatLng target, double degreesPerPixel, int centreX, int centreY, int width, int height) {
        this.target = target;
        this.degreesPerPixel = degreesPerPixel;
        this.centreX = centreX;
        this.centreY = centreY;
        this.width = width;
        this.height = height;
    }

    public Point toScreenLocation(LatLng location) {
        return new Point((int) Math.round(centreX + (location.longitude - target.longitude) / degreesPerPixel),
                (int) Math.round(centreY - (location.latitude - target.latitude) / degreesPerPixel));
    }

    public LatLng fromScreenLocation(Point point) {
        return new LatLng(target.latitude - (point.y - centreY) * degreesPerPixel,
                target.longitude + (point.x - centreX) * degreesPerPixel);
    }

    public VisibleRegion getVisibleRegion() {
        return new VisibleRegion(new LatLngBounds(fromScreenLocation(new Point(0, height)),
                fromScreenLocation(new Point(width, 0))));
    }
}
