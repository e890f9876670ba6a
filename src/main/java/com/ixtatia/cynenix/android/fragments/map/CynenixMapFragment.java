/*
 * Hosts a Google map with marker clustering and location tracking, as a base class for fragments
 * that plug in a cluster renderer and the id of the map fragment in their layout. The map and
 * cluster manager are published through two behavior subjects only once onMapReady has location
 * permission. Public operations subscribe to these subjects, so calls made before the map is ready
 * wait and then run. Each subscription stays in one composite until onDestroy, so it runs again on
 * every later emission, such as a second onMapReady after permission is granted.
 */
package com.ixtatia.cynenix.android.fragments.map;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.view.View;

import com.ixtatia.cynenix.android.R;
import com.ixtatia.cynenix.android.fragments.BaseFragment;
import com.ixtatia.cynenix.android.listeners.Destroyable;
import com.ixtatia.cynenix.android.utils.mapclustering.ClusterAlgorithm;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.maps.android.clustering.ClusterItem;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.clustering.algo.PreCachingAlgorithmDecorator;
import com.google.maps.android.clustering.view.ClusterRenderer;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Observable;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.subjects.BehaviorSubject;

import timber.log.Timber;

public abstract class CynenixMapFragment<T extends ClusterItem> extends BaseFragment
        implements GoogleMap.OnMyLocationChangeListener, OnMapReadyCallback {

    private static final String TAG = CynenixMapFragment.class.getName();

    /**
     * Set on every onMapReady call, even when setup then stops for missing permission, so it may
     * be non-null before the subjects have emitted.
     */
    public GoogleMap googleMap;
    /**
     * Target area for updateCluster's camera move; if it is null, updateCluster only reclusters.
     */
    protected LatLngBounds bounds;

    /**
     * Replays the latest map to each new subscriber, so queued operations run at once after the
     * first emission.
     */
    protected BehaviorSubject<GoogleMap> mapBehaviorSubject = BehaviorSubject.create();
    protected BehaviorSubject<ClusterManager> clusterBehaviorSubject = BehaviorSubject.create();
    private ClusterManager<T> clusterManager;
    /**
     * One-shot callback that onMyLocationChange clears after its first call; a newer call to
     * runOnNextLocationFix replaces a pending one.
     */
    private LocationRunnable runOnceWhenLocationFound;
    private LocationRunnable locationListener;
    private OnLocationClickListener onLocationClickListener;

    private String[] permissionsBundle = new String[]{
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION
    };

    SupportMapFragment mapFragment;

    /**
     * Holds every subscription made by the public operations until onDestroy disposes them
     * together.
     */
    private final CompositeDisposable composite = new CompositeDisposable();

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The layout must contain a SupportMapFragment with this id, or the lookup yields null and
        // getMapAsync throws.
        mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(
                getSupportMapFragId());
        mapFragment.getMapAsync(this);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        this.googleMap = googleMap;
        // A detached fragment has no context for the permission check or style loading, so setup
        // stops here.
        if (getActivity() == null) {
            return;
        }

        // Setup goes on if either fine or coarse location is granted; only when both are missing
        // are they requested and the subjects left empty.
        if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

            requestPermissions(permissionsBundle, 0);
            return;
        }
        // Customise the styling of the base map using a JSON object defined
        // in a raw resource file.
        try {
            boolean success = googleMap.setMapStyle(
                    MapStyleOptions.loadRawResourceStyle(getActivity(), R.raw.map_stylejson));

            if (!success) {
                Timber.tag(TAG).e("Map styling failed :-(");
            }
        } catch (Resources.NotFoundException nfe) {
            Timber.e(nfe, "Map style not found :-(");
        }

        googleMap.setMyLocationEnabled(true);
        googleMap.setOnMyLocationChangeListener(this);
        googleMap.getUiSettings().setZoomControlsEnabled(false);
        googleMap.getUiSettings().setMyLocationButtonEnabled(false);
        googleMap.getUiSettings().setCompassEnabled(false);
        googleMap.getUiSettings().setRotateGesturesEnabled(true);
        googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        googleMap.setIndoorEnabled(false);


        // A new cluster manager is made on each ready map, so items added earlier are re-added by
        // their still-live subscriptions.
        clusterManager = new ClusterManager<>(getActivity(), googleMap);

        // Point the map's listeners at the listeners implemented by the cluster manager.
        googleMap.setOnMarkerClickListener(clusterManager);
        googleMap.setOnInfoWindowClickListener(clusterManager);


        // Subclasses may return null to keep the cluster manager's default renderer.
        ClusterRenderer<T> clusterRenderer = setupClusterItemRenderer(googleMap, clusterManager);
        if(clusterRenderer != null){
            clusterManager.setRenderer(clusterRenderer);
        }

        // Wrap our algorithm with the decorator.
        clusterManager.setAlgorithm(new PreCachingAlgorithmDecorator<T>(new ClusterAlgorithm<T>()));

        // Emitting here releases every operation queued on the subjects; the cluster manager goes
        // first, so combineLatest sees both values when the map arrives.
        clusterBehaviorSubject.onNext(clusterManager);
        mapBehaviorSubject.onNext(googleMap);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // A null bundle skips super as well as forwarding the state to the map fragment.
        if (outState == null) {
            return;
        }

        super.onSaveInstanceState(outState);
        mapFragment.onSaveInstanceState(outState);
    }

    @Override
    public void onPause() {
        super.onPause();
        mapFragment.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        mapFragment.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
        mapFragment.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // After disposal, any later subscription added to the composite is disposed at once, so
        // calls made after onDestroy do nothing.
        if (!composite.isDisposed()) {
            composite.dispose();
        }

        if (clusterManager instanceof Destroyable) {
            ((Destroyable) clusterManager).onDestroy();
        }
    }

    @Override
    public void onMyLocationChange(Location location) {
        // The one-shot callback is cleared after it runs, so it fires only on the first fix after
        // registration; the steady listener fires on every fix.
        if (runOnceWhenLocationFound != null) {
            runOnceWhenLocationFound.onLocation(location);
            runOnceWhenLocationFound = null;
        }

        if (locationListener != null) {
            locationListener.onLocation(location);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode != 0) {
            return;
        }

        // If the grantResults length is 2 then we got results for both permission requests
        if (grantResults.length == 2 && (grantResults[0] == PackageManager.PERMISSION_GRANTED
                || grantResults[1] == PackageManager.PERMISSION_GRANTED)) {
            Snackbar.make(getActivity().findViewById(android.R.id.content),
                    R.string.location_permission_granted, Snackbar.LENGTH_SHORT).show();
            mapFragment.getMapAsync(this);
        } else if (permissions.length > 0 && !shouldShowRequestPermissionRationale(permissions[0])) {
            Snackbar.make(getView(), R.string.location_permission_denied_forever, Snackbar.LENGTH_LONG)
                    .setAction(R.string.open_settings, view -> {
                        Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        Uri uri = Uri.parse("package:com.ixtatia.cynenix.android");
                        intent.setData(uri);
                        startActivityForResult(intent, 0);
                    }).show();
        }
    }

    public LatLngBounds getCurrentVisibleBounds() {
        // Reads the subject rather than the field, so this returns null until a map has passed the
        // permission check.
        GoogleMap map = mapBehaviorSubject.getValue();

        if (map != null) {
            return map.getProjection().getVisibleRegion().latLngBounds;
        } else {
            return null;
        }
    }

    public void addClusterItem(T clusterItem) {
        // Each call adds a new subscription, so the item is re-added to each cluster manager
        // emitted later.
        composite.add(clusterBehaviorSubject.subscribe(manager -> manager.addItem(clusterItem)));
    }

    public void clearClusterItems() {
        composite.add(clusterBehaviorSubject.subscribe(ClusterManager::clearItems));
    }

    public void removeClusterItem(T clusterItem) {
        // A null item is ignored rather than queued.
        if (clusterItem != null) {
            composite.add(clusterBehaviorSubject.subscribe(manager -> manager.removeItem(clusterItem)));
        }
    }


    public void updateCluster() {
        updateCluster(true);
    }

    @SuppressLint("CheckResult")
    public void updateCluster(final boolean animate) {
        // combineLatest waits for both the map and cluster manager, and reruns whenever either is
        // emitted again.
        composite.add(Observable.combineLatest(mapBehaviorSubject, clusterBehaviorSubject,
                (map, clusterManager1) -> {

                    // A map view of width zero has not been laid out, and bounds-based camera
                    // updates need the map size, so the whole step is skipped in that case.
                    if (mapFragment.getView() == null || mapFragment.getView().getWidth() > 0) {
                        clusterManager1.cluster();

                        if (bounds != null) {
                            // Padding is 50 density-independent pixels; at a density of 2.0 this
                            // gives 100 pixels on each side.
                            float density = getResources().getDisplayMetrics().density;
                            CameraUpdate update = CameraUpdateFactory.newLatLngBounds(bounds, (int) (50 *
                                    density));
                            if (animate) {
                                map.animateCamera(update);
                            } else {
                                map.moveCamera(update);
                            }
                        }
                    }

                    // The combiner must return a non-null value, so an empty string stands in;
                    // only its side effects matter.
                    return "";
                }
        ).subscribe(value -> {
                    // Nothing to do here
                },
                error -> Timber.tag(CynenixMapFragment.class.getSimpleName())
                        .e(error)));
    }

    public void centerAroundLocation(final Location userLocation, final boolean isZoom) {
        // Uses the latest map; the camera is reset to north-up and flat before it moves.
        composite.add(mapBehaviorSubject.toFlowable(BackpressureStrategy.LATEST).subscribe(map -> {
            LatLng coordinate = new LatLng(userLocation.getLatitude(),
                    userLocation.getLongitude());

            CameraPosition.Builder cameraBuilder = CameraPosition.builder();

            cameraBuilder.bearing(0).tilt(0).target(coordinate);
            if (isZoom) {
                // Zoom 17 is street level; otherwise the current zoom is kept so only the position
                // changes.
                cameraBuilder.zoom(17.0F);
            } else {
                cameraBuilder.zoom(map.getCameraPosition().zoom);
            }

            map.animateCamera(CameraUpdateFactory.newCameraPosition(cameraBuilder.build()));
        }));
    }

    public void centerMapOnBounds(final LatLngBounds bounds, final boolean isAnimated,
                                          final int padding) {

        composite.add(mapBehaviorSubject.toFlowable(BackpressureStrategy.LATEST).subscribe(map -> {
            // Padding is in pixels, unlike updateCluster, which scales by screen density.
            CameraUpdate update = CameraUpdateFactory.newLatLngBounds(bounds, padding);
            if (isAnimated) {
                map.animateCamera(update);
            } else {
                map.moveCamera(update);
            }
        }));
    }

    protected void onLocateMeClicked() {
        composite.add(mapBehaviorSubject.subscribe(map -> {
            // With no current fix, centering waits for the next location change through the
            // one-shot callback.
            if (map.isMyLocationEnabled() && map.getMyLocation() != null) {
                centerAroundLocation(map.getMyLocation(), true);
            } else {
                runOnNextLocationFix(location -> centerAroundLocation(location, true));
            }

            // The listener fires whether centering happened at once or waits for a fix.
            if (onLocationClickListener != null) {
                onLocationClickListener.onLocationClick();
            }
        }));
    }

    protected void setOnCameraChangeListener(final GoogleMap.OnCameraChangeListener listener) {

        // The method reference adapts the given listener to the map's own listener type.
        composite.add(mapBehaviorSubject.subscribe(googleMap1 -> googleMap1.setOnCameraChangeListener(listener::onCameraChange)));
    }

    protected void setOnClusterItemClickListener(final ClusterManager.OnClusterItemClickListener<T> listener) {
        composite.add(Observable.combineLatest(mapBehaviorSubject, clusterBehaviorSubject,
                (map, clusterManager1) -> {

                    // The map value is unused; combining with it only delays the call until the
                    // map is ready.
                    clusterManager1.setOnClusterItemClickListener(listener);

                    return "";
                }
        ).subscribe());
    }

    protected void setOnClusterClickListener(final ClusterManager.OnClusterClickListener<T> listener) {
        composite.add(Observable.combineLatest(mapBehaviorSubject, clusterBehaviorSubject,
                (map, clusterManager1) -> {

                    clusterManager1.setOnClusterClickListener(listener);

                    return "";
                }
        ).subscribe());
    }

    /**
     * Only one pending callback is held; it runs on the next location change and is then dropped.
     */
    protected void runOnNextLocationFix(LocationRunnable runnable) {
        this.runOnceWhenLocationFound = runnable;
    }

    protected void setLocationListener(LocationRunnable locationListener) {
        this.locationListener = locationListener;
    }

    protected void moveCamera(final CameraUpdate update) {
        composite.add(mapBehaviorSubject.subscribe(googleMap1 -> googleMap1.moveCamera(update)));
    }

    protected void setMapType(final int type) {
        composite.add(mapBehaviorSubject.subscribe(googleMap1 -> googleMap1.setMapType(type)));
    }

    /**
     * Called from onMapReady with the new cluster manager; null keeps the default renderer.
     */
    public abstract ClusterRenderer<T> setupClusterItemRenderer(GoogleMap map, ClusterManager<T> clusterManager);

    /**
     * Id of the SupportMapFragment that onViewCreated looks up in the child fragment manager.
     */
    public abstract int getSupportMapFragId();

    public void setOnLocatedClickListener(OnLocationClickListener onLocatedClickListener) {
        this.onLocationClickListener = onLocatedClickListener;
    }
}
