/*
 * Lets the user end a nextbike rental by choosing a return station on a map or typing it, then
 * sends the finished order to the server. A MapView is set up in onCreateView, and onMapReady
 * centers it on the last known location. A camera listener then loads mobility points for the
 * visible area, keeps only nextbike bike-sharing points whose ids are new, and adds a marker for
 * each. Tapping a marker copies its point id into the station field, and the return button passes
 * that text to returnBike, which sends an order marked FINISHED. All Rx work is held in one
 * CompositeDisposable that is disposed in onDestroy.
 */
package com.ixtatia.cynenix.android.fragments.dialogs;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.ixtatia.cynenix.android.R;
import com.ixtatia.cynenix.android.database.OrderDAO;
import com.ixtatia.cynenix.android.fragments.BaseFragment;
import com.ixtatia.cynenix.android.hardware.LocationHelper;
import com.ixtatia.cynenix.android.models.v9.MobilitygroupType;
import com.ixtatia.cynenix.android.models.v9.Mobilitypoint;
import com.ixtatia.cynenix.android.models.v9.Order;
import com.ixtatia.cynenix.android.models.v9.OrderState;
import com.ixtatia.cynenix.android.utils.LogUtil;
import com.ixtatia.cynenix.android.utils.UIUtils;
import com.ixtatia.cynenix.android.utils.rxutils.ObservableIoTransformer;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import io.reactivex.Observable;
import io.reactivex.disposables.CompositeDisposable;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArraySet;

public class NextBikeReturnFragment extends BaseFragment implements OnMapReadyCallback {

    private Order order;
    private Button btnReturn;
    private EditText etStation;
    private MapView mapView;
    private GoogleMap googleMap;
    private BitmapDescriptor bitmapDescriptor;
    /**
     * Ids of every mobility point already passed through the camera-change filter, so each id gets
     * at most one marker. It is created fresh in onAttach, so a re-attached fragment starts empty.
     */
    private CopyOnWriteArraySet<String> pointsCache;
    /**
     * Collects the point queries and the return request so that onDestroy can cancel all of them
     * at once.
     */
    private CompositeDisposable subscriptions = new CompositeDisposable();
    /**
     * Set only in onMapReady when a last location exists; while it is null the current-location
     * button does nothing.
     */
    private LatLng initialPosition;

    private final GoogleMap.OnMarkerClickListener markerClickListener = new GoogleMap.OnMarkerClickListener() {
        @Override
        public boolean onMarkerClick(Marker marker) {
            // The snippet holds the mobility point id written in addMarker, so the station field
            // receives that id and not a display name.
            etStation.setText(marker.getSnippet());
            // Returning false keeps the map's default marker behavior, which centers the marker
            // and opens its info window.
            return false;
        }
    };

    private final GoogleMap.OnCameraChangeListener cameraChangeListener = new GoogleMap.OnCameraChangeListener() {

        // Time of the last emitted marker, used to throttle point queries to at most about one per
        // second.
        private long lastUpdate = 0;

        @Override
        public void onCameraChange(CameraPosition cameraPosition) {
            final long now = System.currentTimeMillis();
            // Example: if lastUpdate is 10000 and a change arrives at 10500, it is ignored; one at
            // 11200 queries again. lastUpdate is set only when a new marker is emitted, so a query
            // that adds no marker does not delay the next one.
            if (now - lastUpdate > 1000L) {
                if(googleMap != null) {
                    // The visible region's south-west and north-east corners become the bounding
                    // box sent to the point service.
                    LatLngBounds latLngBounds = googleMap.getProjection().getVisibleRegion().latLngBounds;
                    subscriptions.add(getMobilityPointService()
                            .invoke()
                            .getMobilitypoints(latLngBounds.southwest.latitude,
                                    latLngBounds.southwest.longitude,
                                    latLngBounds.northeast.latitude,
                                    latLngBounds.northeast.longitude)
                            .compose(new ObservableIoTransformer<>())
                            .filter(mobilitypoints -> mobilitypoints != null && !mobilitypoints.isEmpty())
                            .flatMap(Observable::fromIterable)
                            .filter(mobilitypoint -> {
                                // The id is added to the cache before the type check, so points of
                                // other providers are also recorded and skipped on later queries.
                                if (pointsCache.contains(mobilitypoint.id)) {
                                    return false;
                                } else {
                                    pointsCache.add(mobilitypoint.id);
                                    // Example: a point with BIKE_SHARING and providerId "nextbike"
                                    // gets a marker; a bike-sharing point from another provider is
                                    // cached but dropped.
                                    return MobilitygroupType.BIKE_SHARING.equals(mobilitypoint.mobilitygroupType) && "nextbike".equals(mobilitypoint.providerId);
                                }
                            })
                            .subscribe(mobilitypoint -> {
                                addMarker(mobilitypoint);

                                lastUpdate = now;
                            }, LogUtil::logException));
                } else {
                    // Without a map the query is skipped and the map is requested again;
                    // onMapReady stores it for the next camera change.
                    mapView.getMapAsync(NextBikeReturnFragment.this);
                }
            }
        }
    };

    /**
     * The order travels as a Serializable argument, so it is restored from the arguments if the
     * fragment is recreated; onCreate reads it back under the same key.
     */
    public static NextBikeReturnFragment newInstance(Order order) {
        NextBikeReturnFragment fragment = new NextBikeReturnFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("order", order);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Needs googleMap to be set; it is only called from the camera listener, which onMapReady
     * registers after storing the map.
     */
    private void addMarker(Mobilitypoint mobilitypoint) {
        final LatLng position = new LatLng(mobilitypoint.place.geoPoint.lat, mobilitypoint.place.geoPoint.lng);
        googleMap.addMarker(new MarkerOptions().position(position).icon(bitmapDescriptor).snippet(mobilitypoint.id));
    }

    @Override
    public void onAttach(Context activity) {
        // Runs before super.onAttach. The maps library is initialized before the marker icon is
        // built from the nextbike drawable.
        pointsCache = new CopyOnWriteArraySet<>();
        MapsInitializer.initialize(activity);
        bitmapDescriptor = UIUtils.createMarkerIcon(activity, R.drawable.icon_nextbike_default);
        super.onAttach(activity);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        order = (Order)getArguments().getSerializable("order");
    }

    @Override
    protected String getTitle() {
        return getString(R.string.rental_return_tripending);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        btnReturn = (Button)view.findViewById(R.id.nextbike_return_button);
        etStation = (EditText)view.findViewById(R.id.nextbike_return_station);
        mapView = (MapView)view.findViewById(R.id.compoundmap_mapview);
        // getMapAsync later calls onMapReady on this fragment, which completes the map setup.
        if (mapView != null) {
            mapView.onCreate(savedInstanceState);
            mapView.getMapAsync(this);
        }
        // Re-centers on the position captured in onMapReady, not on a fresh location fix.
        view.findViewById(R.id.compoundmap_current).setOnClickListener(v -> {
            if(initialPosition != null) {
                moveToPosition(initialPosition);
            }
        });
        return view;
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // Stored first so that the camera listener, registered below, finds a non-null map.
        this.googleMap = googleMap;

        googleMap.getUiSettings().setZoomControlsEnabled(false);
        googleMap.getUiSettings().setMyLocationButtonEnabled(false);
        googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        googleMap.setIndoorEnabled(false);

        final Location lastLocation = LocationHelper.getInstance().getLastLocation();
        // With no known location the camera keeps its default view and initialPosition stays null.
        if (lastLocation != null) {
            initialPosition = new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude());
            moveToPosition(initialPosition);
        }

        // Listeners are attached last, so the camera animation started above triggers the first
        // point query around the user.
        googleMap.setOnCameraChangeListener(cameraChangeListener);
        googleMap.setOnMarkerClickListener(markerClickListener);
    }

    /**
     * Animates to a north-up, untilted view at zoom 16 centered on the position; googleMap must
     * already be set.
     */
    private void moveToPosition(LatLng position) {
        final CameraPosition.Builder cameraBuilder = CameraPosition.builder();
        cameraBuilder.bearing(0);
        cameraBuilder.tilt(0);
        cameraBuilder.target(position);
        cameraBuilder.zoom(16f);

        CameraUpdate cameraUpdate = CameraUpdateFactory.newCameraPosition(cameraBuilder.build());
        googleMap.animateCamera(cameraUpdate);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        btnReturn.setOnClickListener(v -> {
            String station = etStation.getText().toString();
            // An empty field shows an error and sends nothing; any non-empty text, typed or taken
            // from a marker, is accepted.
            if(TextUtils.isEmpty(station)) {
                getSnackbarManager().showError(R.string.nextbike_station_invalidformat);
            } else {
                returnBike(station);
            }
        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_nextbike_return;
    }

    /**
     * Shows a progress dialog, then sends an update built on a new Order made from the current
     * one. The state is set to FINISHED and the station is passed as endStationId.
     */
    public void returnBike(String stationName) {

        UIUtils.showProgressDialog(getActivity(), R.string.rental_return_returninprogress, "nextbike");

        Order updateObject = new Order(order);

        updateObject.setOrderState(OrderState.FINISHED);
        Map<String, String> orderDetails = new HashMap<>();
        // The order details are replaced with a map holding only the end station.
        orderDetails.put("endStationId", stationName);

        updateObject.setOrderDetails(orderDetails);

        subscriptions.add(getOrderService().invoke().updateBooking(updateObject)
                .compose(new ObservableIoTransformer<>())
                .subscribe(order -> {
                    // Saves the order returned by the server through OrderDAO before any UI work,
                    // so it is stored even if the fragment is already gone.
                    OrderDAO.set(order).subscribe();
                    // After the request the fragment may be detached or hidden; UI calls are
                    // skipped then because getActivity could be null.
                    if(isAdded() && isVisible()) {
                        UIUtils.hideProgressDialog(getActivity());
                        UIUtils.showSelfClosingAlertDialog(getActivity(), R.drawable.circle_request_customer, R.string.nextbike_successfully_returned, di -> {
                            // Checked again because the alert closes later, when the fragment may
                            // already have left.
                            if (isAdded() && isVisible()) {
                                getActivity().finish();
                            }
                        });
                    }
                }, e -> {
                    // On failure the progress dialog is hidden and a generic error is shown; the
                    // user can try again with the same station text.
                    if(isAdded() && isVisible()) {
                        UIUtils.hideProgressDialog(getActivity());
                        UIUtils.showSelfClosingAlertDialog(getActivity(), R.drawable.circle_request_vendor, R.string.generic_error_message, null);
                    }
                }));

    }

    @Override
    public void onPause() {
        // MapView requires its host to forward lifecycle events; the calls in onResume, onDestroy
        // and onLowMemory serve the same purpose.
        mapView.onPause();
        super.onPause();
    }

    @Override
    public void onResume() {
        mapView.onResume();
        super.onResume();
    }

    @Override
    public void onDestroy() {
        // Disposing cancels pending point queries and the return request, so their callbacks do
        // not touch views after destruction.
        subscriptions.dispose();
        if(mapView != null) {
            mapView.onDestroy();
        }
        super.onDestroy();
    }

    @Override
    public void onLowMemory() {
        mapView.onLowMemory();
        super.onLowMemory();
    }

}
