// Stand-in for Google Maps (play-services-maps): only AndroidX builds are served, and the code needs the support-library SupportMapFragment.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps markers, polylines, camera and listeners over a plain view; draws nothing. The projection
 * is linear: the camera target sits at the centre of the padded view. A tap within 24 dp of a
 * marker clicks it; the my-location layer takes its fixes from the framework LocationManager.
 */
public class GoogleMap {
    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_SATELLITE = 2;

    private final View view;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final UiSettings uiSettings = new UiSettings();
    private final List<Marker> markers = new ArrayList<>();
    private final List<Polyline> polylines = new ArrayList<>();
    private CameraPosition camera = CameraPosition.builder().target(new LatLng(0, 0)).zoom(2).build();
    private int mapType = MAP_TYPE_NORMAL;
    private boolean myLocationEnabled;
    private Location myLocation;
    private int padLeft, padTop, padRight, padBottom;
    private OnMarkerClickListener onMarkerClick;
    private OnMapClickListener onMapClick;
    private OnInfoWindowClickListener onInfoWindowClick;
    private OnCameraChangeListener onCameraChange;
    private OnMyLocationChangeListener onMyLocationChange;
    private final LocationListener locationListener = location -> {
        myLocation = location;
        if (onMyLocationChange != null) {
            onMyLocationChange.onMyLocationChange(location);
        }
    };

    GoogleMap(View view) {
        this.view = view;
        view.setOnTouchListener((v, e) -> {
            Marker hit = e.getAction() == MotionEvent.ACTION_UP ? markerAt(e.getX(), e.getY()) : null;
            // The listener's return value is ignored here, while the real map, when it gets false,
            // also centres the camera on the marker and opens its info window.
            if (hit != null && onMarkerClick != null) {
                onMarkerClick.onMarkerClick(hit);
            } else if (e.getAction() == MotionEvent.ACTION_UP && onMapClick != null) {
                onMapClick.onMapClick(getProjection().fromScreenLocation(new Point((int) e.getX(), (int) e.getY())));
            }
            return onMapClick != null || onMarkerClick != null;
        });
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(markers, options);
        markers.add(marker);
        return marker;
    }

    private Marker markerAt(float x, float y) {
        Marker best = null;
        double bestDistance = 24 * view.getResources().getDisplayMetrics().density;
        for (Marker marker : markers) {
            Point p = getProjection().toScreenLocation(marker.getPosition());
            double d = Math.hypot(p.x - x, p.y - y);
            if (marker.isVisible() && d <= bestDistance) {
                best = marker;
                bestDistance = d;
            }
        }
        return best;
    }

    public Polyline addPolyline(PolylineOptions options) {
        // The options are not passed on, so the polyline gets none of their points, colour or
        // width, unlike on the real map.
        Polyline polyline = new Polyline();
        polylines.add(polyline);
        return polyline;
    }

    /** The camera change is reported afterwards on the main thread, as after a rendered move. */
    public void moveCamera(CameraUpdate update) {
        final CameraPosition position = camera = update.toPosition(this);
        handler.post(() -> {
            if (onCameraChange != null) {
                onCameraChange.onCameraChange(position);
            }
        });
    }

    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    public void animateCamera(CameraUpdate update, int durationMs, CancelableCallback callback) {
        moveCamera(update);
        if (callback != null) {
            // onFinish runs at once, even before the posted camera change; the real map calls it
            // only when the animation has ended.
            callback.onFinish();
        }
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public float getMaxZoomLevel() {
        // Fixed here, while on the real map the maximum zoom depends on the location and map type.
        return 21f;
    }

    public float getMinZoomLevel() {
        return 2f;
    }

    public Projection getProjection() {
        int w = view.getWidth(), h = view.getHeight();
        return new Projection(camera.target, degreesPerPixel(camera.zoom),
                (padLeft + w - padRight) / 2, (padTop + h - padBottom) / 2, w, h);
    }

    /** Throws like the real map when the view has no size yet. */
    CameraPosition fit(LatLngBounds bounds, int padding) {
        if (view.getWidth() == 0 || view.getHeight() == 0) {
            throw new IllegalStateException("Map size can't be 0");
        }
        int w = Math.max(1, view.getWidth() - padLeft - padRight - 2 * padding);
        int h = Math.max(1, view.getHeight() - padTop - padBottom - 2 * padding);
        double zoom = Math.min(zoomFor(w, bounds.northeast.longitude - bounds.southwest.longitude),
                zoomFor(h, bounds.northeast.latitude - bounds.southwest.latitude));
        LatLng centre = new LatLng((bounds.southwest.latitude + bounds.northeast.latitude) / 2,
                (bounds.southwest.longitude + bounds.northeast.longitude) / 2);
        return CameraPosition.builder().target(centre)
                .zoom((float) Math.max(getMinZoomLevel(), Math.min(getMaxZoomLevel(), zoom))).build();
    }

    /** 256 dp per 360 degrees at zoom 0, doubling with each level. */
    private double degreesPerPixel(double zoom) {
        return 360 / (256 * view.getResources().getDisplayMetrics().density * Math.pow(2, zoom));
    }

    private double zoomFor(int pixels, double degrees) {
        return Math.log(pixels * degreesPerPixel(0) / degrees) / Math.log(2);
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    /**
     * The argument is ignored; the real map turns indoor floor plans on or off.
     */
    public void setIndoorEnabled(boolean enabled) {
    }

    public boolean setMapStyle(MapStyleOptions style) {
        // Always true, while the real map returns false when the style cannot be parsed.
        return true;
    }

    public void setMapType(int type) {
        mapType = type;
    }

    /** Like the real map, this needs the location permission when enabling. */
    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
        LocationManager manager = (LocationManager) view.getContext().getSystemService(Context.LOCATION_SERVICE);
        manager.removeUpdates(locationListener);
        for (String provider : enabled ? manager.getProviders(true) : new ArrayList<String>()) {
            if (!LocationManager.PASSIVE_PROVIDER.equals(provider)) {
                manager.requestLocationUpdates(provider, 1000, 0, locationListener, Looper.getMainLooper());
            }
        }
    }

    public boolean isMyLocationEnabled() {
        return myLocationEnabled;
    }

    public Location getMyLocation() {
        return myLocationEnabled ? myLocation : null;
    }

    public void setPadding(int left, int top, int right, int bottom) {
        padLeft = left;
        padTop = top;
        padRight = right;
        padBottom = bottom;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        onMarkerClick = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        onMapClick = listener;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        // Stored but never called, as this map shows no info windows; the real map calls it when a
        // shown info window is tapped.
        onInfoWindowClick = listener;
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        onCameraChange = listener;
    }

    public void setOnMyLocationChangeListener(OnMyLocationChangeListener listener) {
        onMyLocationChange = listener;
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);
    }

    public interface OnMyLocationChangeListener {
        void onMyLocationChange(Location location);
    }

    public interface CancelableCallback {
        void onFinish();
    }

    // The next three are implemented by android-maps-utils (ClusterManager, MarkerManager).
    public interface OnCameraIdleListener {
        void onCameraIdle();
    }

    public interface OnMarkerDragListener {
        void onMarkerDragStart(Marker marker);

        void onMarkerDrag(Marker marker);

        void onMarkerDragEnd(Marker marker);
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }
}
