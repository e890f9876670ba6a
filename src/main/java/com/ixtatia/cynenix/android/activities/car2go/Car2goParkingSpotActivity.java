/*
 * Shows one parking station passed in as a Mobilitypoint: a map with its marker, a header with the
 * count of free spots and a list of the vehicles parked there. createIntent puts the point into
 * the intent. onCreate reads it back and derives the position, station type, address and free
 * count, then builds the toolbar, the header and the list from those values. The map is only
 * requested once the location client reports its first connection through the behavior processor.
 * Tapping the map starts navigation to the spot, and tapping a vehicle opens a detail screen for
 * that vehicle alone.
 */
package com.ixtatia.cynenix.android.activities.car2go;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.ixtatia.cynenix.android.R;
import com.ixtatia.cynenix.android.activities.ActionBarBaseActivity;
import com.ixtatia.cynenix.android.adapters.Car2goParkingSpotAdapter;
import com.ixtatia.cynenix.android.models.v9.MobilitygroupType;
import com.ixtatia.cynenix.android.models.v9.Mobilitypoint;
import com.ixtatia.cynenix.android.models.v9.Vehicle;
import com.ixtatia.cynenix.android.utils.IntentUtils;
import com.ixtatia.cynenix.android.utils.MspResources;
import com.ixtatia.cynenix.android.utils.PlaceString;
import com.ixtatia.cynenix.android.utils.PropertyUtils;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.MarkerOptions;

import io.reactivex.processors.BehaviorProcessor;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import timber.log.Timber;

public class Car2goParkingSpotActivity extends ActionBarBaseActivity
        implements View.OnClickListener, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, GoogleMap.OnMapClickListener, OnMapReadyCallback {

    private Mobilitypoint mobilitypoint;
    private int freeSpot;
    private String stationType;
    private LatLng pSpotLatLng;
    private String address = "";
    private GoogleApiClient googleApiClient;
    private SupportMapFragment mapFragment;

    /**
     * Carries the connected client from onConnected to the map setup. It is completed on
     * connection failure, on suspension and in onDestroy, and after completion any later
     * onConnected emits nothing.
     */
    protected BehaviorProcessor<GoogleApiClient> googleApiClientBehaviorProcessor = BehaviorProcessor.create();

    /**
     * The extra key must match the one read in readParams. The cast means the point must be
     * serializable at runtime, or putExtra will not accept it.
     */
    public static Intent createIntent(Context context, Mobilitypoint mobilitypoint) {
        Intent intent = new Intent(context, Car2goParkingSpotActivity.class);
        intent.putExtra("mobilitypoint", (Serializable) mobilitypoint);
        return intent;
    }


    @Override
    protected int getLayoutId() {
        return 2131492896;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setupActionBar and initHeader, which read the address and freeSpot it
        // fills in.
        readParams();
        setupActionBar();
        mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.frag_map_car2go_parking_spot);
        googleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
        // take(1) means getMapAsync runs at most once per activity, on the first connection, even
        // though onStart reconnects each time. If the processor completes first, the map is never
        // requested.
        googleApiClientBehaviorProcessor.take(1).subscribe(googleApiClient -> mapFragment.getMapAsync(this));
        initHeader();
        initCarList();

    }

    private void readParams() {
        mobilitypoint = (Mobilitypoint) getIntent().getSerializableExtra("mobilitypoint");
        // This position is reused for the marker, the camera and the navigation intent.
        pSpotLatLng = mobilitypoint.getPosition();
        stationType = PropertyUtils.parseString(Mobilitypoint.Property.stationType.name(), mobilitypoint.properties);
        // address keeps its empty default when there is no place, and setupActionBar then falls
        // back to a fixed title.
        if (mobilitypoint.place != null) {
            address = new PlaceString(mobilitypoint.place).formatSingleLine();
        }

        // Missing capacity properties count as 0.
        int usedCapacity = PropertyUtils.parseIntValue(Mobilitypoint.Property.usedCapacity.name(), mobilitypoint.properties, 0);
        freeSpot = PropertyUtils.parseIntValue(Mobilitypoint.Property.totalCapacity.name(), mobilitypoint.properties, 0) - usedCapacity;
        // Clamps negative results, e.g. total 10 and used 12 gives -2, shown as 0.
        freeSpot = freeSpot > 0 ? freeSpot : 0;
    }

    @Override
    public void onMapReady(final GoogleMap googleMap) {
        try {
            // setMapStyle returns false when the style cannot be applied, and a missing resource
            // throws. Either way the map goes on with its default look.
            if (!googleMap.setMapStyle(MapStyleOptions.loadRawResourceStyle(this, 2131755028))) {
                Timber.e("Map styling failed :-(");
            }
        } catch (Resources.NotFoundException e) {
            Timber.e(e, "Map style not found :-(");
        }
        googleMap.setOnMapClickListener(this);
        // The anchor puts the spot coordinate at the horizontal centre of the icon and 40% down
        // from its top.
        MarkerOptions markerOptions = new MarkerOptions()
                .anchor(.5f, .4f)
                .position(pSpotLatLng);
        googleMap.getUiSettings().setMapToolbarEnabled(false);
        // Centres on the spot at zoom 15 without animation.
        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(pSpotLatLng, 15));
        // The icon depends on the station type parsed in readParams.
        markerOptions.icon(BitmapDescriptorFactory.fromResource(MspResources.getPSpotIcon(stationType)));
        googleMap.addMarker(markerOptions);
    }

    @Override
    public void onMapClick(LatLng latLng) {
        openNavigation();
    }

    private void openNavigation() {
        // This uses the spot position, so it also works for a point without a place.
        startActivity(IntentUtils.mapsIntent(getPackageManager(), pSpotLatLng.latitude, pSpotLatLng.longitude, address));
    }

    private void initHeader() {
        TextView free_parking_spot = (TextView) findViewById(R.id.free_parking_spot);
        // Zero gets its own string rather than a plural form. Other counts pass freeSpot both as
        // the plural quantity and as the format argument.
        if (freeSpot == 0) {
            free_parking_spot.setText(getResources().getString(2131820768));
        } else {
            free_parking_spot.setText(getResources().getQuantityString(2131689472, freeSpot, freeSpot));
        }
    }

    private void initCarList() {
        Car2goParkingSpotAdapter adapter = new Car2goParkingSpotAdapter(mobilitypoint.details);
        adapter.setOnClickListener(this);
        CollapsingToolbarLayout collapsingToolbarLayout = (CollapsingToolbarLayout) findViewById(R.id.collapsing_toolbar);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.car_list);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(adapter);

        // The drawing-order callback serves only as a hook that runs on each draw, after layout.
        // At that point the last visible position shows whether every item fits.
        recyclerView.setChildDrawingOrderCallback((i, i1) -> {

            // enable toolbar collapsing only when the list does not fit on screen
            if (linearLayoutManager.findLastVisibleItemPosition() < mobilitypoint.details.size() - 1) {
                AppBarLayout.LayoutParams params = (AppBarLayout.LayoutParams) collapsingToolbarLayout.getLayoutParams();
                // Once set, the flags are never cleared, so collapsing stays enabled for the rest
                // of the activity's life.
                params.setScrollFlags(AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL | AppBarLayout.LayoutParams.SCROLL_FLAG_EXIT_UNTIL_COLLAPSED);
                collapsingToolbarLayout.setLayoutParams(params);
            }
            // Returning the incoming index keeps the default drawing order.
            return i1;
        });

        // Both a null list and an empty list hide the RecyclerView and show the empty layout
        // instead.
        if (mobilitypoint.details == null || mobilitypoint.details.isEmpty()) {
            findViewById(R.id.empty_layout).setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        }
    }


    @Override
    protected void setupActionBar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
        CollapsingToolbarLayout collapsingToolbarLayout = (CollapsingToolbarLayout) findViewById(R.id.collapsing_toolbar);
        // Uses the address as the collapsing title, or a fixed string when it is empty.
        collapsingToolbarLayout.setTitle(address == null || address.isEmpty() ? getString(2131820772) : address);
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        // Completing here before any onNext leaves the map unrequested.
        googleApiClientBehaviorProcessor.onComplete();
    }

    @Override
    public void onConnected(Bundle bundle) {
        googleApiClientBehaviorProcessor.onNext(googleApiClient);
    }

    @Override
    public void onConnectionSuspended(int i) {
        googleApiClientBehaviorProcessor.onComplete();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Paired with disconnect in onStop, so the client is connected only while the activity is
        // visible.
        googleApiClient.connect();
    }

    @Override
    protected void onStop() {
        super.onStop();
        googleApiClient.disconnect();
    }


    @Override
    public void onClick(View view) {
        // Expects the clicked row's tag to hold the Mobilitypoint.Detail it shows.
        Mobilitypoint.Detail detail = (Mobilitypoint.Detail) view.getTag();
        Vehicle car2goVehicle = detail.vehicle;

        List<Mobilitypoint.Detail> details = new ArrayList<>();
        details.add(detail);
        // Builds a new car-sharing point for just this vehicle. It keeps the station's place and
        // provider location id but uses the vehicle's id and label and a one-item detail list.
        Mobilitypoint mobilitypoint1 = new Mobilitypoint(mobilitypoint.place, car2goVehicle.id, Mobilitypoint.DetailType.VEHICLE, car2goVehicle.label,
                MobilitygroupType.CAR_SHARING, "car2go", mobilitypoint.providerLocationId, details, new HashMap<>(), new HashMap<>(), true, true, null);
        startActivity(Car2goMobilitypointActivity.createIntent(this, mobilitypoint1));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Ends the pending take(1) subscription if no connection ever arrived.
        googleApiClientBehaviorProcessor.onComplete();
    }
}
