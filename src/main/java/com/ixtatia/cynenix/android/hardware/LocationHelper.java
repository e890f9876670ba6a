/*
 * getInstance lazily builds one helper. Updates are requested from every enabled provider except
 * the passive one and arrive on the main looper in onLocationChanged, which caches the fix and
 * hands it to a snapshot of the listeners. Updates stop only when no listener is registered and
 * connect() is not in effect. A timeout runnable, armed when a listener joins with no known
 * position, warns listeners if no fix arrives.
 */
package com.ixtatia.cynenix.android.hardware;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.ixtatia.cynenix.android.CynenixApp;
import com.ixtatia.cynenix.android.models.PlaceMobilityPointAndTripSearch;
import com.ixtatia.cynenix.android.models.PlaceSearch;
import com.ixtatia.cynenix.android.utils.PlaceUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * App-wide source of the device position, over the framework LocationManager (GPS and network),
 * so it needs no Play services. Updates run while a listener is registered or between connect()
 * and disconnect(). Callers must hold the location permission.
 * <p>It also keeps the user place: the resolved place of the last fix, which trip searches use as
 * the CURRENT origin or destination.</p>
 */
public class LocationHelper implements LocationListener {

    private static final long LOCATION_TIMEOUT_MS = 20000;
    /**
     * Passed to requestLocationUpdates as the minimum time and distance between updates, so
     * providers are asked for fixes no more often than every 5 seconds and 10 metres.
     */
    private static final long MIN_UPDATE_TIME_MS = 5000;
    private static final float MIN_UPDATE_DISTANCE_M = 10;

    private static LocationHelper instance;

    private final Context context;
    private final LocationManager locationManager;
    /**
     * Posts the timeout and the cached fix for a new listener on the same main thread that
     * location updates are delivered on.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<LocationServiceListener> listeners = new ArrayList<>();
    /**
     * One Runnable instance, so removeCallbacks(timeout) can cancel the pending timeout.
     */
    private final Runnable timeout = this::onTimeout;
    private Location lastLocation;
    private PlaceMobilityPointAndTripSearch userPlace;
    private boolean connected;
    private boolean updating;
    /**
     * False from the moment a timeout is armed until the next fix arrives; onTimeout checks it.
     */
    private boolean fixSinceRequest;

    public interface LocationServiceListener {
        void onLocationChanged(Location location);

        void onLocationRequestTimeout();

        void onConnectionFailed(ConnectionResult connectionResult);
    }

    private LocationHelper(Context context) {
        this.context = context;
        this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        this.userPlace = PlaceUtils.createCurrent(context);
    }

    /**
     * synchronized so two first callers cannot create two helpers.
     */
    public static synchronized LocationHelper getInstance() {
        if (instance == null) {
            instance = new LocationHelper(CynenixApp.Companion.getAppContext());
        }
        return instance;
    }

    public void connect() {
        connected = true;
        startUpdates();
    }

    public void disconnect() {
        connected = false;
        // Updates keep running while any listener is still registered; unregisterListener stops
        // them once the last one leaves.
        if (listeners.isEmpty()) {
            stopUpdates();
        }
    }

    /**
     * A known position is delivered to the new listener at once. Otherwise it is told if no fix
     * comes within LOCATION_TIMEOUT_MS.
     */
    public void registerListener(LocationServiceListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
        startUpdates();
        // If no provider could be started, startUpdates has already sent onConnectionFailed, so no
        // fix or timeout is arranged.
        if (!updating) {
            return;
        }
        final Location known = getLastLocation();
        if (known != null) {
            // Posted rather than called, so the listener gets the fix after registerListener
            // returns, and only if it has not been unregistered by then.
            handler.post(() -> {
                if (listeners.contains(listener)) {
                    listener.onLocationChanged(known);
                }
            });
        } else {
            // Re-arms the timeout from now; an earlier pending timeout is dropped, so all
            // listeners share one window counted from the latest registration without a fix.
            fixSinceRequest = false;
            handler.removeCallbacks(timeout);
            handler.postDelayed(timeout, LOCATION_TIMEOUT_MS);
        }
    }

    public void unregisterListener(LocationServiceListener listener) {
        listeners.remove(listener);
        if (listeners.isEmpty() && !connected) {
            stopUpdates();
        }
    }

    /**
     * The newest fix seen here, else the newest one the system knows; null if there is none.
     */
    @SuppressLint("MissingPermission")
    public Location getLastLocation() {
        Location best = lastLocation;
        for (String provider : locationManager.getProviders(true)) {
            try {
                Location location = locationManager.getLastKnownLocation(provider);
                // Keeps the fix with the later time: a cached fix at time 1000 loses to a provider
                // fix at 2000, and a provider returning null is skipped.
                if (location != null && (best == null || location.getTime() > best.getTime())) {
                    best = location;
                }
            } catch (SecurityException e) {
                // Without permission the search stops and returns the best fix found so far, which
                // may be null.
                return best;
            }
        }
        return best;
    }

    public PlaceMobilityPointAndTripSearch getUserPlace() {
        return userPlace;
    }

    public void setUserPlace(PlaceMobilityPointAndTripSearch userPlace) {
        this.userPlace = userPlace;
    }

    /**
     * The user place as a CURRENT entry for place lists.
     */
    public PlaceSearch getCurrentUserPlace() {
        PlaceSearch place = PlaceUtils.createCurrentPlace(context);
        // With no geoPoint the user place has no usable position, so the plain CURRENT entry is
        // returned unchanged.
        if (userPlace.geoPoint != null) {
            place.id = userPlace.id;
            place.name = userPlace.name;
            place.address = userPlace.postalAddress;
            place.location = new com.ixtatia.cynenix.android.models.v1.Location(userPlace.geoPoint.lng,
                    userPlace.geoPoint.lat);
        }
        return place;
    }

    @SuppressLint("MissingPermission")
    private void startUpdates() {
        if (updating) {
            return;
        }
        List<String> providers = new ArrayList<>(locationManager.getProviders(true));
        // The passive provider only relays fixes requested by others, so it is left out of the
        // requests.
        providers.remove(LocationManager.PASSIVE_PROVIDER);
        try {
            for (String provider : providers) {
                locationManager.requestLocationUpdates(provider, MIN_UPDATE_TIME_MS, MIN_UPDATE_DISTANCE_M, this,
                        Looper.getMainLooper());
                updating = true;
            }
        } catch (SecurityException e) {
            locationManager.removeUpdates(this);
            updating = false;
        }
        // No enabled provider or no permission: every current listener gets SERVICE_DISABLED; a
        // snapshot of the list is iterated so listeners may unregister from inside the callback.
        if (!updating) {
            for (LocationServiceListener listener : new ArrayList<>(listeners)) {
                listener.onConnectionFailed(new ConnectionResult(ConnectionResult.SERVICE_DISABLED));
            }
        }
    }

    private void stopUpdates() {
        handler.removeCallbacks(timeout);
        locationManager.removeUpdates(this);
        updating = false;
    }

    private void onTimeout() {
        if (!fixSinceRequest) {
            for (LocationServiceListener listener : new ArrayList<>(listeners)) {
                listener.onLocationRequestTimeout();
            }
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        // A fix cancels any pending timeout, and lastLocation makes it the first candidate in
        // getLastLocation.
        fixSinceRequest = true;
        handler.removeCallbacks(timeout);
        lastLocation = location;
        for (LocationServiceListener listener : new ArrayList<>(listeners)) {
            listener.onLocationChanged(location);
        }
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
