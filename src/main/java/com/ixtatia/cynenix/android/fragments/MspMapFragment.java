/*
 * Shows mobility points from every provider on a clustered map, loading them for the visible area
 * as the camera moves and keeping the stored points per provider in step with each response.
 * Camera moves go into cameraPositionStream, which drives two pipelines set up in onCreate: one
 * picks a zoom hint and clears items when zoomed far out, the other fetches points at close zoom
 * and passes them to doWithMobilityPoints for a per-provider diff. Stored points and
 * mspGroupVisibility are shared with hideMSPGroups, which adds or removes stored points when group
 * preferences change on resume. The fragment also tracks the user's location fix, shows the
 * location-provider snackbars and a promotion card, and opens details or zooms in when a pin or
 * cluster is tapped.
 */
package com.ixtatia.cynenix.android.fragments;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.ixtatia.cynenix.android.R;
import com.ixtatia.cynenix.android.activities.MainActivity;
import com.ixtatia.cynenix.android.activities.PlacesActivity;
import com.ixtatia.cynenix.android.activities.ProviderFilterActivity;
import com.ixtatia.cynenix.android.fragments.map.LocationRunnable;
import com.ixtatia.cynenix.android.fragments.map.CynenixMapFragment;
import com.ixtatia.cynenix.android.fragments.map.OnLocationClickListener;
import com.ixtatia.cynenix.android.hardware.LocationHelper;
import com.ixtatia.cynenix.android.models.PlaceMobilityPointAndTripSearch;
import com.ixtatia.cynenix.android.models.PlaceSearch;
import com.ixtatia.cynenix.android.models.PlaceType;
import com.ixtatia.cynenix.android.models.v1.DiscountBalancePromotion;
import com.ixtatia.cynenix.android.models.v9.MobilitygroupType;
import com.ixtatia.cynenix.android.models.v9.Mobilitypoint;
import com.ixtatia.cynenix.android.models.v9.SerializableLatLng;
import com.ixtatia.cynenix.android.models.v9.Vehicle;
import com.ixtatia.cynenix.android.navigation.MobilityPointDetailsController;
import com.ixtatia.cynenix.android.sharedpreferences.MapSearchPreferences;
import com.ixtatia.cynenix.android.sharedpreferences.SnackbarPreferences;
import com.ixtatia.cynenix.android.snackbar.SnackbarBuilder;
import com.ixtatia.cynenix.android.snackbar.SnackbarManager;
import com.ixtatia.cynenix.android.utils.LanguageUtils;
import com.ixtatia.cynenix.android.utils.LocationUtils;
import com.ixtatia.cynenix.android.utils.mapclustering.MobilitypointClusterItemRenderer;
import com.ixtatia.cynenix.android.utils.rxutils.ObservableIoTransformer;
import com.ixtatia.cynenix.android.utils.state.MspMapState;
import com.ixtatia.cynenix.android.views.DiscountPromoView;
import com.ixtatia.cynenix.android.views.HintView;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.common.collect.ImmutableListMultimap;
import com.google.common.collect.Maps;
import com.google.common.collect.Multimaps;
import com.google.maps.android.SphericalUtil;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.clustering.view.ClusterRenderer;
import com.nispok.snackbar.Snackbar;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.BehaviorSubject;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import timber.log.Timber;

/**
 * Map fragment that loads the mobility points of all providers for the visible area
 * and shows them as clusters on top of a {@link CynenixMapFragment}.
 */
public class MspMapFragment extends CynenixMapFragment<Mobilitypoint> implements LocationRunnable,
        OnLocationClickListener, GoogleMap.OnCameraChangeListener,
        ClusterManager.OnClusterClickListener<Mobilitypoint>, ClusterManager.OnClusterItemClickListener<Mobilitypoint> {
    private static final String TAG = MspMapFragment.class.getSimpleName();
    /**
     * Fallback camera target, used with zoom 5.7 when no camera position has been saved.
     */
    private static final LatLng CENTER_OF_GERMANY = new LatLng(51.1, 10.6);
    /**
     * Cleared only by the promotion card's close button, so later resumes of this instance stop
     * requesting the promotion.
     */
    private boolean                                 showPromo = true;
    /**
     * A BehaviorSubject, so each subscriber first gets the latest camera position and then every
     * later one from onCameraChange or updateCameraPosition.
     */
    private BehaviorSubject<CameraPosition>         cameraPositionStream;
    private BehaviorSubject<Boolean>                internetAvailableStream;
    /**
     * Holds every subscription made by this fragment; all are disposed together in onDestroy.
     */
    private CompositeDisposable                     disposables;
    /**
     * Shared state holder that keeps the last camera position across fragment instances.
     */
    private MspMapState                             savedState;
    /**
     * Fine and coarse location, requested together with request code 0.
     */
    private String[]                                permissionsBundle;
    /**
     * Last accepted location fix; latitude and longitude are 0 until onLocation replaces it.
     */
    private Location                                userLocation;
    //will keep a reference to the mobilitypoints for each of the loaded providers
    private Map<String, List<Mobilitypoint>>        storedMobilitypointsMap;
    private DiscountPromoView                       promoView;
    private HintView                                hintView;
    private View                                    topBarView;
    private MapSearchPreferences                    mapSearchPreferences;
    /**
     * Visible state per mobility group as last applied to the cluster; compared with the
     * preferences in hideMSPGroups to find groups that changed.
     */
    private Map<MobilitygroupType, Boolean>         mspGroupVisibility;
    private SnackbarPreferences                     snackbarPreferences;

    private LinearLayout                            controls;
    private FloatingActionButton                    fabSettings;
    private FloatingActionButton                    fabLocation;

    public MspMapFragment() {
        cameraPositionStream = BehaviorSubject.create();
        internetAvailableStream = BehaviorSubject.create();
        disposables = new CompositeDisposable();
        permissionsBundle = new String[] { Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION };
        // A fresh Location starts at latitude 0 and longitude 0, so before any fix the distance
        // checks in onCameraChange and onLocation are measured from that point.
        userLocation = new Location("");
        storedMobilitypointsMap = new HashMap<>();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read after super.onCreate; the saved camera position is restored in updateCameraPosition
        // on each resume.
        savedState = MspMapState.getInstance();
        mapSearchPreferences = new MapSearchPreferences(getActivity());
        EnumSet<MobilitygroupType> allGroups = EnumSet.allOf(MobilitygroupType.class);
        // Filled for every enum constant, so lookups with a non-null group type in
        // doWithProviderMobilityPoints always find a Boolean to unbox.
        mspGroupVisibility = Maps.newEnumMap(MobilitygroupType.class);
        for (MobilitygroupType groupType : allGroups) {
            mspGroupVisibility.put(groupType, mapSearchPreferences.isMobilityGroupActive(groupType));
        }
        // Centers the map once, on the first fix after creation.
        runOnNextLocationFix(location -> centerAroundLocation(location, true));
        setLocationListener(this);
        // Maps each zoom to a hint: below 7 clears all items, between 7 and 13 (exclusive) shows a
        // zoom-in hint, and 13 or above hides the hint. For example zoom 12.5 gives
        // ZOOM_LVL_BETWEEN, and the start zoom 5.7 gives ZOOM_CLEAR_ITEMS.
        disposables.add(cameraPositionStream.map(cameraPosition ->  {
            if (cameraPosition.zoom < 13f && cameraPosition.zoom > 7f) {
                return HintView.HintType.ZOOM_LVL_BETWEEN;
            }
            else if (cameraPosition.zoom < 7f) {
                return HintView.HintType.ZOOM_CLEAR_ITEMS;
            }
            return HintView.HintType.NOTHING;
        })
        .subscribeOn(Schedulers.computation())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(hintType -> {
            // Emissions come only from onResume and camera changes, which happen after
            // onViewCreated has set hintView.
            if (hintType == HintView.HintType.NOTHING) {
                hintView.hideHint();
            }
            else {
                if (hintType == HintView.HintType.ZOOM_CLEAR_ITEMS) {
                    // Stored points are cleared with the items so that, after zooming back in, the
                    // next response treats every point as new and adds it again.
                    clearClusterItems();
                    storedMobilitypointsMap.clear();
                    updateCluster();
                }
                else if (hintType == HintView.HintType.ZOOM_LVL_BETWEEN) {
                    // Re-clusters the items already shown without loading anything, since loading
                    // needs zoom 13 or above.
                    updateCluster();
                }
                hintView.setTypeOfHint(hintType);
                hintView.showHint();
            }
        }));
        // Loading runs only at zoom 13 or above, at most once per 500 ms, using the visible bounds
        // at that moment. switchMap drops a pending response when newer bounds arrive. A failed
        // request is retried up to 3 times, after 1, 2 and 3 seconds. After the fourth failure the
        // retry stream completes, so the request ends quietly and Timber::e is not called. Null
        // lists are filtered out; an empty list removes the stored points of every provider.
        disposables.add(cameraPositionStream.sample(500, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread())
                .filter(cameraPosition -> cameraPosition != null && cameraPosition.zoom >= 13f
                        && getCurrentVisibleBounds() != null)
                .map(validCameraPosition -> getCurrentVisibleBounds())
                .filter(bounds -> bounds != null)
                .switchMap(coordinateBounds -> getMobilityPointService().invoke().getMobilitypoints(
                        coordinateBounds.southwest.latitude, coordinateBounds.southwest.longitude,
                            coordinateBounds.northeast.latitude, coordinateBounds.northeast.longitude)
                                .retryWhen(errors -> errors.zipWith(Observable.range(1, 3), (exception, index) -> index)
                                        .flatMap(index -> Observable.timer(index, TimeUnit.SECONDS)))
                                            .filter(mobilityPoints -> mobilityPoints != null)
                                                .subscribeOn(Schedulers.io()))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::doWithMobilityPoints, Timber::e));

        // Registers this fragment for location fixes, the location button, camera moves and
        // cluster taps; the camera listener is what feeds cameraPositionStream.
        setLocationListener(this);
        setOnLocatedClickListener(this);
        setOnCameraChangeListener(this);
        setOnClusterClickListener(this);
        setOnClusterItemClickListener(this);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_msp_map;
    }
    @Override
    public int getSupportMapFragId() {
        return R.id.main_map;
    }
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Created here, rather than in onCreate, so it exists before onResume reads the dismissed
        // flag.
        snackbarPreferences = new SnackbarPreferences(context);
    }
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Tapping the top bar opens the place search with the location type TO.
        topBarView = view.findViewById(R.id.map_top_bar);
        topBarView.setOnClickListener(v -> {
            startActivity(PlacesActivity.createIntent(getActivity(), false, PlacesActivity.LocationType.TO));
        });

        hintView = (HintView) view.findViewById(R.id.view_zoom_hint);
        // The top bar and the promotion card below it follow the hint view's offset, so the hint
        // overlaid at the top covers neither.
        hintView.setListener(((View) topBarView.getParent())::setTranslationY);

        promoView = (DiscountPromoView) view.findViewById(R.id.promoView);

        controls = (LinearLayout) view.findViewById(R.id.compoundmap_controls);

        fabSettings = (FloatingActionButton) view.findViewById(R.id.fab_map_settings);
        fabLocation = (FloatingActionButton) view.findViewById(R.id.fab_map_location);

        // Tracks the filter event and opens the provider filter; group changes made there are
        // applied by hideMSPGroups on the next resume.
        fabSettings.setOnClickListener(v -> {
            Adjust.trackEvent(new AdjustEvent(getContext().getString(R.string.ADJUST_FILTER)));
            getContext().startActivity(ProviderFilterActivity.createIntent(getContext(), true));
        });
        fabLocation.setOnClickListener(v -> onLocateMeClicked());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Skips all map setup when the maps library cannot be initialised or the fragment is no
        // longer attached.
        if (MapsInitializer.initialize(getActivity()) == ConnectionResult.SUCCESS && isAdded()) {
            // Group visibility is re-read first, so items match the preferences before the camera
            // is moved and new points load.
            hideMSPGroups();
            applyMapSettings();
            // Restoring the camera pushes the saved position into cameraPositionStream, which can
            // start a load at once if the saved zoom is 13 or above.
            updateCameraPosition();
            // Checks the provider at once on resume; later changes arrive through
            // onLocationProviderChanged.
            checkLocationProvider(LocationUtils.getLocationProvider(getActivity()),
                    snackbarPreferences.isInaccurateLocationUserDismissed());
            if (showPromo) {
                // Subscribes again on each resume while showPromo is true; any promotion that is
                // not a DiscountBalancePromotion fails the cast and goes to the error handler,
                // which hides the card.
                disposables.add(((MainActivity) getActivity()).getPromotion().cast(DiscountBalancePromotion.class)
                    .subscribe(discountBalancePromotion -> {
                        promoView.setDiscountPromotion(discountBalancePromotion, false);
                        promoView.setVisibility(View.VISIBLE);
                        promoView.setOnButtonClickListener(view -> {
                            Adjust.trackEvent(new AdjustEvent(getString(R.string.ADJUST_PROMOTION)));
                            ((MainActivity)getActivity()).selectTab(2);
                        });
                        promoView.setOnCloseListener(view -> {
                            // Only this fragment instance remembers the close; a new instance
                            // shows the card again.
                            showPromo = false;
                            promoView.setVisibility(View.GONE);
                        });
                    }, throwable -> promoView.setVisibility(View.GONE)));
            }
        }
    }

    /**
     * Splits one response, which mixes providers, by provider id and diffs each provider's points
     * against the points stored for that provider; re-clusters once if any of them changed.
     */
    private void doWithMobilityPoints(List<Mobilitypoint> mobilitypoints) {
        // Groups the response by providerId, keeping response order within each provider; each
        // group has at least one point, which doWithProviderMobilityPoints relies on. Guava's
        // index throws if any point's providerId is null.
        ImmutableListMultimap<String, Mobilitypoint> byProvider = Multimaps.index(mobilitypoints, point -> point.providerId);
        boolean update = false;
        // Providers missing from this response lose all their stored items. For example with
        // stored providers A and B and a response holding only A points, every B point is removed
        // and B is dropped from the map below. An empty response removes every provider this way.
        for (Map.Entry<String, List<Mobilitypoint>> storedEntry : storedMobilitypointsMap.entrySet()) {
            if (!byProvider.containsKey(storedEntry.getKey())) {
                for (Mobilitypoint missing : storedEntry.getValue()) {
                    removeClusterItem(missing);
                    update = true;
                }
            }
        }
        // Done after the loop above, since changing the key set while iterating its entries would
        // break the iteration.
        storedMobilitypointsMap.keySet().retainAll(byProvider.keySet());
        for (String provider : byProvider.keySet()) {
            // Uses the bitwise OR so every provider is diffed even after one has already reported
            // a change.
            update |= doWithProviderMobilityPoints(byProvider.get(provider));
        }
        if (update) {
            // Re-clusters at most once per response, and only when items were added or removed.
            updateCluster();
        }
    }

    /**
     * Diffs the points of one provider against those stored for it; needs at least one point.
     * Returns whether cluster items were added or removed.
     */
    private boolean doWithProviderMobilityPoints(List<Mobilitypoint> mobilitypoints) {
        // Vehicle models are set before the diff, so points added to the cluster already have
        // their model.
        setVehicleModelsForMobilityPoints(mobilitypoints);
        boolean update = false;
        // All points in the list share one providerId, so the first point names the provider.
        String name = mobilitypoints.get(0).providerId;
        List<Mobilitypoint> previous = storedMobilitypointsMap.get(name);
        if (previous == null) {
            previous = new ArrayList<>();
        }
        // Only when the provider is exactly "mytaxi", each point whose providerId contains
        // "mytaxi" gets a new id made from that prefix and a random UUID on every response.
        if (name.equals("mytaxi")) {
            for (Mobilitypoint mobilitypoint : mobilitypoints) {
                if (mobilitypoint.providerId.contains("mytaxi")) {
                    mobilitypoint.id = "mytaxi_" + UUID.randomUUID();
                }
            }
        }
        // Holds every point of this response, including points of hidden groups, so hideMSPGroups
        // can show them later without a new request.
        List<Mobilitypoint> current = new ArrayList<>();
        for (Mobilitypoint modelPoint : mobilitypoints) {
            current.add(modelPoint);
            // Removal uses Mobilitypoint equality; a point found in previous is already on the map
            // and is left alone, and a new point is added only if its group is visible.
            if (!previous.remove(modelPoint) && mspGroupVisibility.get(modelPoint.mobilitygroupType)) {
                addClusterItem(modelPoint);
                update = true;
            }
        }
        // What is left in previous was stored but is absent from this response, so it is taken off
        // the map.
        for (Mobilitypoint missing: previous) {
            removeClusterItem(missing);
            update = true;
        }
        // Stores all of the provider's points, hidden groups included.
        storedMobilitypointsMap.put(name, current);
        return update;
    }

    /**
     * Sets detail.vehicle.model from the MODEL entry of the vehicle properties, only for
     * car-sharing points whose detail type is VEHICLE; other points and details without a vehicle
     * or properties are left unchanged.
     */
    private void setVehicleModelsForMobilityPoints(List<Mobilitypoint> mobilitypoints) {
        for (Mobilitypoint mobilitypoint : mobilitypoints) {
            if (!Mobilitypoint.DetailType.VEHICLE.equals(mobilitypoint.detailType)) {
                continue;
            }
            if (!MobilitygroupType.CAR_SHARING.equals(mobilitypoint.mobilitygroupType)) {
                continue;
            }

            for (Mobilitypoint.Detail detail : mobilitypoint.details) {
                if (detail == null || detail.vehicle == null) {
                    continue;
                }

                Map<String, String> map = detail.vehicle.vehicleInfoPropertiesMap;
                if (map == null || map.isEmpty()) {
                    continue;
                }

                // Walks every key but acts only on MODEL; a value naming none of the listed models
                // leaves the model as it was.
                for (String key : map.keySet()) {
                    String model = map.get(key);
                    if (!"MODEL".equals(key)) {
                        continue;
                    }

                    // Both UNKNOWN and SMART give SMART, so a car reported as UNKNOWN is treated
                    // as a SMART.
                    if (Vehicle.VehicleModel.UNKNOWN.name().equals(model)) {
                        detail.vehicle.model = Vehicle.VehicleModel.SMART;
                    } else if (Vehicle.VehicleModel.SMART.name().equals(model)) {
                        detail.vehicle.model = Vehicle.VehicleModel.SMART;
                    } else if (Vehicle.VehicleModel.ACLASS.name().equals(model)) {
                        detail.vehicle.model = Vehicle.VehicleModel.ACLASS;
                    } else if (Vehicle.VehicleModel.BCLASS.name().equals(model)) {
                        detail.vehicle.model = Vehicle.VehicleModel.BCLASS;
                    } else if (Vehicle.VehicleModel.CLA.name().equals(model)) {
                        detail.vehicle.model = Vehicle.VehicleModel.CLA;
                    } else if (Vehicle.VehicleModel.GLA.name().equals(model)) {
                        detail.vehicle.model = Vehicle.VehicleModel.GLA;
                    }
                }
            }
        }
    }

    /**
     * With a saved position the camera returns there and the position is pushed to the stream
     * right away; without one it moves to CENTER_OF_GERMANY at zoom 5.7 and nothing is pushed
     * here, so the stream waits for the next onCameraChange.
     */
    private void updateCameraPosition() {
        CameraUpdate cameraUpdate;
        CameraPosition cameraPosition = savedState.getLastMapCameraPosition();
        if (cameraPosition != null) {
            cameraUpdate = CameraUpdateFactory.newCameraPosition(cameraPosition);
            cameraPositionStream.onNext(cameraPosition);
        }
        else {
            cameraUpdate = CameraUpdateFactory.newLatLngZoom(CENTER_OF_GERMANY, 5.7f);
        }
        moveCamera(cameraUpdate);
    }

    private void applyMapSettings() {
        // The map type follows the satellite preference on each resume.
        if (mapSearchPreferences.isSatelliteActive()) {
            setMapType(GoogleMap.MAP_TYPE_SATELLITE);
        }
        else {
            setMapType(GoogleMap.MAP_TYPE_NORMAL);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // After this the composite is disposed, and anything added to it later is disposed at once
        // instead of running.
        disposables.dispose();
    }

    @Override
    public void onCameraChange(CameraPosition cameraPosition) {
        // check for 50 meter threshold to hide/show location fab
        if (SphericalUtil.computeDistanceBetween(new LatLng(userLocation.getLatitude(),
                userLocation.getLongitude()), cameraPosition.target) > 50.d) {
            fabLocation.setVisibility(View.VISIBLE);
        } else {
            fabLocation.setVisibility(View.GONE);
        }

        // Saved before being pushed, so a new instance restores the latest position in
        // updateCameraPosition.
        savedState.setLastMapCameraPosition(cameraPosition);
        cameraPositionStream.onNext(cameraPosition);
    }

    @Override
    public ClusterRenderer<Mobilitypoint> setupClusterItemRenderer(GoogleMap map, ClusterManager<Mobilitypoint> clusterManager) {
        // Cluster items are drawn by MobilitypointClusterItemRenderer, created for this map and
        // cluster manager.
        return new MobilitypointClusterItemRenderer(getActivity(), map, clusterManager);
    }

    @Override
    public void onLocation(Location location) {
        // Compares against the last accepted fix; fixes within 5 m of it are ignored, so small
        // jitter does not trigger another place lookup.
        LatLng userLatLng = new LatLng(userLocation.getLatitude(), userLocation.getLongitude());
        LatLng receivedFixLatLng = new LatLng(location.getLatitude(), location.getLongitude());
        if (SphericalUtil.computeDistanceBetween(receivedFixLatLng, userLatLng) > 5.d) {
            userLocation = location;
            // Looks up the place at the new fix in the current language, passing longitude before
            // latitude, and stores the first result as the user's place in LocationHelper; null or
            // empty results are filtered out and errors are only logged.
            Disposable searchPlace = getPlacesService().invoke()
                    .searchPlace(new com.ixtatia.cynenix.android.models.v1.Location(
                            receivedFixLatLng.longitude, receivedFixLatLng.latitude), LanguageUtils.getLanguage())
                    .compose(new ObservableIoTransformer<>())
                    .filter(list -> list != null && !list.isEmpty())
                    .subscribe(list -> {
                        PlaceSearch result = list.get(0);
                        // Takes the place type from the first entry of result.types; this local
                        // shadows the userLocation field, which was already updated above.
                        PlaceMobilityPointAndTripSearch userLocation = new PlaceMobilityPointAndTripSearch(
                                PlaceType.parse(result.types.get(0)), result.persistenceType, new SerializableLatLng(
                                result.location.lat, result.location.lng), result.address, result.id, result.name);
                        LocationHelper.getInstance().setUserPlace(userLocation);
                    }, e -> Log.e(TAG, String.valueOf(e.getMessage())));
            disposables.add(searchPlace);
        }
    }

    @Override
    public void onLocationClick() {
        // Asks for location permission first; when location is still off, the no-location
        // snackbar, if one is shown, flashes as a reminder.
        requestLocationPermission();

        if (!LocationUtils.isLocationActive(getActivity())) {
            Snackbar noLocationSnackbar = getSnackbarManager().getSnackbar("no_location");
            if (noLocationSnackbar != null) {
                Animation anim = AnimationUtils.loadAnimation(getActivity(), R.anim.flash_negative);
                noLocationSnackbar.startAnimation(anim);
            }
        }
        // Hidden right after the tap; onCameraChange shows it again once the camera target is more
        // than 50 m from the user.
        fabLocation.setVisibility(View.GONE);
    }

    private void requestLocationPermission() {
        // A request is made when either permission is missing.
        if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            // The rationale snackbar appears only when the rationale applies to both permissions;
            // its OK action sends the same request as the direct path below.
            if (shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION)
                    && shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_COARSE_LOCATION)) {
                android.support.design.widget.Snackbar.make(getView(), R.string.location_permission_rationale_mspmap,
                        android.support.design.widget.Snackbar.LENGTH_LONG)
                        .setAction(R.string.general_ok, v -> { requestPermissions(permissionsBundle, 0); })
                        .show();
            }
            else {
                requestPermissions(permissionsBundle, 0);
            }
        }
    }

    /**
     * Brings the cluster in line with the group preferences. A group changes when its stored
     * visibility equals its new inactive flag: for example CAR_SHARING stored as true while the
     * preference is now off gives inactive true, so it is set to false and goes into toRemove.
     * Stored points of changed groups are then removed or added, and the cluster is redrawn once.
     */
    private void hideMSPGroups() {
        EnumSet<MobilitygroupType> toRemove = EnumSet.noneOf(MobilitygroupType.class);
        EnumSet<MobilitygroupType> toAdd = EnumSet.noneOf(MobilitygroupType.class);
        for (Map.Entry<MobilitygroupType, Boolean> entry : mspGroupVisibility.entrySet()) {
            boolean inactive = !mapSearchPreferences.isMobilityGroupActive(entry.getKey());
            EnumSet<MobilitygroupType> toUse = inactive ? toRemove : toAdd;
            // the stored visibility differs from the current preference
            if (inactive == entry.getValue()) {
                mspGroupVisibility.put(entry.getKey(), !inactive);
                toUse.add(entry.getKey());
            }
        }
        for (Map.Entry<String, List<Mobilitypoint>> mobilitiesEntry : storedMobilitypointsMap.entrySet()) {
            for (Mobilitypoint storedMobilitypoint : mobilitiesEntry.getValue()) {
                if (toRemove.contains(storedMobilitypoint.mobilitygroupType)) {
                    removeClusterItem(storedMobilitypoint);
                }
                else if (toAdd.contains(storedMobilitypoint.mobilitygroupType)) {
                    addClusterItem(storedMobilitypoint);
                }
            }
        }
        // Runs even when no group changed, so each resume re-clusters once.
        updateCluster();
    }

    @Override
    public boolean onClusterClick(Cluster<Mobilitypoint> cluster) {
        LatLng clusterPosition = cluster.getPosition();
        boolean clusterIsVehicle = false;
        Mobilitypoint mobilitypoint = null;
        // The loop stops at the first item placed away from the cluster center; when every item
        // sits on the center, mobilitypoint ends as the last item.
        for (Mobilitypoint point : cluster.getItems()) {
            mobilitypoint = point;
            if (!clusterPosition.equals(point.getPosition())) {
                clusterIsVehicle = true;
                break;
            }
        }

        // Spread-out items zoom the camera one level toward the cluster, clamped between the map's
        // minimum and maximum zoom, over 250 ms. For example at zoom 15 with maximum 21 the new
        // zoom is 16.
        if (clusterIsVehicle) {
            // Each tap adds a new subscription to the map stream held in disposables.
            disposables.add(mapBehaviorSubject.subscribe(googleMap -> {
                float newZoom = Math.min(googleMap.getMaxZoomLevel(), googleMap.getCameraPosition().zoom + 1f);
                newZoom = Math.max(newZoom, googleMap.getMinZoomLevel());
                CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(cluster.getPosition(), newZoom);
                googleMap.animateCamera(cameraUpdate, 250, null);
            }));
        }
        else if (mobilitypoint != null) {
            // Items that all share one position cannot be split by zooming, so the last item's
            // details are opened instead.
            onClusterItemClick(mobilitypoint);
        }
        // Returning true marks the tap as handled.
        return true;
    }

    @Override
    public boolean onClusterItemClick(Mobilitypoint mobilitypoint) {
        // The pin event is tracked even when the point is null; only a non-null point opens the
        // details screen.
        Adjust.trackEvent(new AdjustEvent(getString(R.string.ADJUST_MSP_PIN)));
        if (mobilitypoint != null) {
            Intent intent = MobilityPointDetailsController.getMobilitypointDetailsIntent(getActivity(), mobilitypoint);
            startActivity(intent);
        }
        return true;
    }

    @Override
    protected void onLocationProviderChanged(LocationUtils.LocationProvider locationProvider) {
        checkLocationProvider(locationProvider, snackbarPreferences.isInaccurateLocationUserDismissed());
    }

    /**
     * NONE shows the no-location snackbar; POWER_SAVING shows the inaccurate-location snackbar
     * unless the user has dismissed it; any other case hides both. For example POWER_SAVING after
     * a dismissal falls through to hiding both snackbars.
     */
    private void checkLocationProvider(LocationUtils.LocationProvider locationProvider,
                                       boolean doNotShowInaccurateLocationSnackbar) {
        SnackbarManager snackbarManager = getSnackbarManager();
        if (LocationUtils.LocationProvider.NONE == locationProvider) {
            Snackbar snackbar = SnackbarBuilder.with(getActivity()).buildNoLocation();
            snackbarManager.showInto(snackbar, this);
        }
        else if (LocationUtils.LocationProvider.POWER_SAVING == locationProvider
                && !doNotShowInaccurateLocationSnackbar) {
            Snackbar snackbar = SnackbarBuilder.with(getActivity()).buildInaccurateLocation();
            snackbarManager.showInto(snackbar, this);
        }
        else {
            // Snackbars are hidden by the same tags used elsewhere, such as the "no_location"
            // lookup in onLocationClick.
            snackbarManager.hide("no_location");
            snackbarManager.hide("inaccurate_location");
        }
    }
}
