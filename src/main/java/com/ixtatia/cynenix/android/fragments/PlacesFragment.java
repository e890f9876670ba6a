/*
 * Lets the user pick a place from stored recent and favorite places or from a text search against
 * the places service, then either starts a trip search or returns the place to the calling
 * activity. A Realm query over all PlaceRealm rows drives onChange, which rebuilds the adapter's
 * favorite and place lists. Typed text flows through inputTextStream into filterPlaces and
 * lookupLocation, which append remote results. While the fragment is resumed and permitted,
 * location updates keep userLocation current, bias searches and reverse-geocode the user's own
 * place. Rx work is held in subscriptions and cleared when the view is destroyed.
 */
package com.ixtatia.cynenix.android.fragments;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.ixtatia.cynenix.android.R;
import com.ixtatia.cynenix.android.activities.FavoriteActivity;
import com.ixtatia.cynenix.android.activities.PlacesActivity;
import com.ixtatia.cynenix.android.activities.SearchResultsActivity;
import com.ixtatia.cynenix.android.adapters.PlacesAdapter;
import com.ixtatia.cynenix.android.hardware.LocationHelper;
import com.ixtatia.cynenix.android.models.PersistenceType;
import com.ixtatia.cynenix.android.models.PlaceMobilityPointAndTripSearch;
import com.ixtatia.cynenix.android.models.PlaceSearch;
import com.ixtatia.cynenix.android.models.PlaceType;
import com.ixtatia.cynenix.android.models.v9.SerializableLatLng;
import com.ixtatia.cynenix.android.models.v9.TripSearchParams;
import com.ixtatia.cynenix.android.realm.PlaceRealm;
import com.ixtatia.cynenix.android.utils.LanguageUtils;
import com.ixtatia.cynenix.android.utils.rxutils.ObservableIoTransformer;
import com.ixtatia.cynenix.android.views.SpeakableInputWithoutRoboGuice;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.maps.model.LatLng;
import com.google.common.base.Strings;
import com.google.maps.android.SphericalUtil;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.subjects.BehaviorSubject;
import io.realm.RealmChangeListener;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import timber.log.Timber;

public class PlacesFragment extends BaseFragment implements PlacesAdapter.OnPlaceClickListener,
    LocationHelper.LocationServiceListener, SpeakableInputWithoutRoboGuice.OnTextChangedListener,
    RealmChangeListener<RealmResults<PlaceRealm>> {

    /**
     * Minimum move, in meters, between two consecutive fixes before onLocationChanged
     * reverse-geocodes the new position again.
     */
    private static final int UPDATE_USER_POSITION_THRESHOLD_IN_METER = 5;

    /**
     * Holds the latest search text. As a BehaviorSubject it replays the last value to a new
     * subscriber, so a view rebuilt after onDestroyView gets the last text again.
     */
    private final BehaviorSubject<String> inputTextStream = BehaviorSubject.create();
    private final CompositeDisposable subscriptions = new CompositeDisposable();
    private PlacesActivity.LocationType locationType;
    private SpeakableInputWithoutRoboGuice searchInput;
    private TextView emptyView;
    private RecyclerView lvPlaces;
    private PlacesAdapter placesAdapter;
    /**
     * Replaced in onCreate by the helper's last location. The code below treats null as having no
     * known position.
     */
    private Location userLocation = new Location("");
    private RealmResults<PlaceRealm> places;

    /**
     * Stays null when no arguments were given, and then onViewCreated creates no adapter.
     */
    private Boolean showUserPlace;
    /**
     * When set, this place is used instead of the user's own place as the trip origin in
     * onPlaceClick.
     */
    private PlaceMobilityPointAndTripSearch mobilityPointPlace;

    /**
     * Packs the arguments under the keys that onCreate reads back. The place may be null, which
     * onPlaceClick treats as starting from the user's position.
     */
    public static PlacesFragment newInstance(final boolean showUserPlace,
                                             final PlacesActivity.LocationType fromOrTo,
                                             PlaceMobilityPointAndTripSearch mobilityPointPlace) {

        PlacesFragment placesFragment = new PlacesFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("show_user_place", showUserPlace);
        bundle.putSerializable("from_or_to", fromOrTo);
        bundle.putSerializable("mobility_point_place", mobilityPointPlace);
        placesFragment.setArguments(bundle);

        return placesFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //noinspection ConstantConditions
        if (getArguments() != null) {
            showUserPlace = getArguments().getBoolean("show_user_place");
        }
        //noinspection ConstantConditions
        if (getArguments() != null) {
            mobilityPointPlace = (PlaceMobilityPointAndTripSearch) getArguments()
                .getSerializable("mobility_point_place");
        }
        locationType = (PlacesActivity.LocationType) getArguments().getSerializable(
            "from_or_to");

        // Seeds the position before any listener is registered, so the first searches can already
        // be location-biased.
        userLocation = LocationHelper.getInstance().getLastLocation();
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        searchInput = (SpeakableInputWithoutRoboGuice) view.findViewById(R.id.location_input);
        searchInput.setHint(getHint(locationType));
        searchInput.setOnTextChangedListener(this);

        emptyView = (TextView) view.findViewById(R.id.places_empty);
        lvPlaces = (RecyclerView) view.findViewById(R.id.location_list);
        // Returning false hides the keyboard without consuming the touch, so the list still
        // scrolls and handles clicks.
        lvPlaces.setOnTouchListener((v, event) -> {
            hideKeyboard(searchInput);
            return false;
        });
        lvPlaces.setHasFixedSize(true);

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        lvPlaces.setLayoutManager(mLayoutManager);
        if (showUserPlace != null) {
            placesAdapter = new PlacesAdapter(showUserPlace, this);
            lvPlaces.setAdapter(placesAdapter);
        }

        // The async query loads every stored place off the main thread. onChange fills the adapter
        // once the results arrive and again on each later change.
        places = getRealm().invoke()
            .where(PlaceRealm.class)
            .findAllAsync();
        places.addChangeListener(this);

        // Single quotes are doubled before filtering, so "O'B" becomes "O''B", which has length 4
        // and passes the length check. Results are observed on the main thread because
        // filterPlaces touches views.
        subscriptions.add(inputTextStream.map(s -> s.replaceAll("'", "''"))
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(this::filterPlaces));
    }

    /**
     * Clears the adapter and rebuilds it from the full result set each time. Rows with a favorite
     * label go to the favorites list and all others go to the places list.
     */
    @Override
    public void onChange(final RealmResults<PlaceRealm> element) {
        placesAdapter.clearPlacesAndFavorites();
        for (final PlaceRealm placeRealm : element) {
            // PlaceRealm stores one type, so it is wrapped in a one-element list to fit
            // PlaceSearch. The address is not stored and is passed as null.
            ArrayList<String> types = new ArrayList<>(1);
            types.add(placeRealm.getType());
            if (placeRealm.getFavoriteLabel() != null) {
                placesAdapter.addFavorite(new PlaceSearch(placeRealm.getId(),
                    placeRealm.getName(),
                    placeRealm.getDataProvider(),
                    types,
                    placeRealm.getLocation(),
                    null,
                    PersistenceType.parse(placeRealm.getPersistenceType()),
                    placeRealm.getFavoriteLabel(),
                    placeRealm.getBackendId()));
            } else {
                placesAdapter.addPlace(new PlaceSearch(placeRealm.getId(),
                    placeRealm.getName(),
                    placeRealm.getDataProvider(),
                    types,
                    placeRealm.getLocation(),
                    null,
                    PersistenceType.parse(placeRealm.getPersistenceType()),
                    null,
                    placeRealm.getBackendId()));
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        //noinspection ConstantConditions
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION)
            == PackageManager.PERMISSION_GRANTED) {
            LocationHelper.getInstance().registerListener(this);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Unregistered on every pause, so updates stop even when registration was skipped in
        // onResume.
        LocationHelper.getInstance().unregisterListener(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Both the Realm-level listeners and the query's listener are removed, so onChange cannot
        // run against views that no longer exist.
        getRealm().invoke().removeAllChangeListeners();
        if (places != null) {
            places.removeAllChangeListeners();
        }
        // After clear, the composite still accepts disposables added later.
        subscriptions.clear();
    }

    /**
     * Picking the current-position entry needs fine location. Without that permission the request
     * (code 0) is made and the method returns without saving or finishing, and
     * onRequestPermissionsResult handles the answer.
     */
    @Override
    public void onPlaceClick(final PlaceSearch location, int position) {
        hideKeyboard(searchInput);
        if (location.persistenceType == PersistenceType.CURRENT
            && ContextCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION)
            != PackageManager.PERMISSION_GRANTED) {

            requestPermissions(
                new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                0);
            return;
        }

        // Favorites are left as they are. Any other pick is stored as RECENT, and
        // copyToRealmOrUpdate overwrites an existing row with the same id, so picking the same
        // place twice does not add a second row.
        if (location.favoriteLabel == null) {
            final PlaceRealm place = new PlaceRealm();
            place.setId(location.id);
            place.setPersistenceType(PersistenceType.RECENT.toString());
            place.setType(location.types.get(0));

            if (location.location != null) {
                place.setLocation(location.location);
            }
            place.setName(location.name);
            place.setDataProvider(location.dataProvider);

            getRealm().invoke().executeTransaction(realm -> {
                final PlaceRealm realmPlace = realm.copyToRealmOrUpdate(place);
            });
        }
        Adjust.trackEvent(new AdjustEvent(getString(2131820691)));
        SerializableLatLng serializableLatLng = null;
        if (location.location != null) {
            serializableLatLng = new SerializableLatLng(location.location.lat,
                location.location.lng);
        }
        PlaceMobilityPointAndTripSearch searchedPlace = new PlaceMobilityPointAndTripSearch(
            PlaceType.parse(location.types.get(0)),
            location.persistenceType,
            serializableLatLng,
            location.address,
            location.id, location.getPlaceTitle());
        //noinspection ConstantConditions
        if (getActivity().getCallingActivity() == null) {
            if (mobilityPointPlace == null) {

                // With no mobility point given, the trip runs from the user's place held by
                // LocationHelper to the chosen place, starting now.
                TripSearchParams tripSearchParams = new TripSearchParams(
                    LocationHelper.getInstance().getUserPlace(),
                    searchedPlace, Calendar.getInstance(), true);

                startActivity(SearchResultsActivity.createIntent(getActivity(), tripSearchParams));
            } else {
                TripSearchParams tripSearchParams = new TripSearchParams(mobilityPointPlace,
                    searchedPlace, Calendar.getInstance(), true);

                startActivity(
                    SearchResultsActivity.createIntent(getActivity(), tripSearchParams, true));
            }
        } else {
            Intent result = new Intent();
            result.putExtra("param_place", searchedPlace);
            getActivity().setResult(Activity.RESULT_OK, result);
        }

        // The activity is finished on both paths, after the trip search is launched or the result
        // is set.
        getActivity().finish();
    }

    @Override
    public void onAddFavoriteClick(final PlaceSearch location) {
        // Request code 1. onActivityResult reloads the stored places whatever comes back.
        startActivityForResult(FavoriteActivity.createIntent(getActivity(), location),
            1);
    }

    @Override
    public void onDeleteFavoriteClick(final PlaceSearch location, int position) {
        // The local row is changed only after the backend deletion succeeds. On failure the error
        // is logged and nothing changes. The Realm delete changes the observed results, so
        // onChange will rebuild the lists as well.
        subscriptions.add(getFavoritesServiceHelper().invoke().deleteFavoritePlace(location.backendId)
            .subscribe(samsResponse -> {

                placesAdapter.removeFavorite(location);
                placesAdapter.notifyDataSetChanged();
                // Deleting the top entry scrolls back to the start so the list does not stay
                // offset.
                if (position == 0) {
                    lvPlaces.scrollToPosition(0);
                }

                getRealm().invoke().executeTransaction(realm ->
                    realm.where(PlaceRealm.class)
                        .equalTo("backendId", location.backendId)
                        .findFirst()
                        .deleteFromRealm());
            }, Timber::e)
        );
    }

    /**
     * FROM gets its own hint, and every other location type gets the second one.
     */
    private String getHint(PlacesActivity.LocationType locationType) {
        switch (locationType) {
            case FROM: {
                return getString(2131822505);
            }
            default: {
                return getString(2131822504);
            }
        }
    }

    private void filterPlaces(final String input) {
        // Only input longer than three characters starts a remote lookup: "Bern" (4) does, "Zug"
        // (3) does not. The lookup itself reads the text from searchInput, so this value only
        // decides whether a lookup runs.
        if (!Strings.isNullOrEmpty(input) && input.length() > 3) {
            searchInput.showLoadingIndicator(true);
            lookupLocation();
        } else {
            final Bundle parameter = new Bundle();
            parameter.putString("parsed_input", input);

            searchInput.showLoadingIndicator(false);
        }
    }

    /**
     * Runs for any request or result code. It swaps in a fresh query, removing the old listener
     * first so the old results stop calling onChange, and empties the adapter until the new
     * results load.
     */
    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        if (places != null) {
            places.removeChangeListener(this);
        }
        places = getRealm().invoke()
            .where(PlaceRealm.class)
            .findAllAsync();
        places.addChangeListener(this);
        searchInput.showLoadingIndicator(false);
        placesAdapter.clearPlacesAndFavorites();
    }

    private void lookupLocation() {
        // Results can arrive after the fragment has been detached, so nothing is started without
        // an activity.
        if (getActivity() == null) {
            return;
        }
        String query = searchInput.getText();
        if (TextUtils.isEmpty(query)) {
            return;
        }

        // Whitespace-only text is searched only when a position is known. For example, "   " with
        // a null userLocation starts no request.
        if (!TextUtils.isEmpty(query.trim()) || userLocation != null) {
            String text = "";
            String lat = "";
            // Without a position both strings stay empty, and getPlaces then falls back to the
            // search without coordinates.
            if (userLocation != null) {
                lat = String.valueOf(userLocation.getLatitude());
                text = String.valueOf(userLocation.getLongitude());
            }
            subscriptions.add(getPlaces(query, text, lat)
                .filter(samsLocationResult -> samsLocationResult != null)
                .compose(new ObservableIoTransformer<>())
                .subscribe(samsLocationResult -> {
                    // Remote results are appended to what the adapter already shows. An empty
                    // answer hides the list and shows the empty view instead.
                    if (!samsLocationResult.isEmpty()) {

                        placesAdapter.addPlaces(samsLocationResult);
                        placesAdapter.notifyDataSetChanged();
                        lvPlaces.setVisibility(View.VISIBLE);
                        emptyView.setVisibility(View.GONE);
                    } else {
                        lvPlaces.setVisibility(View.GONE);
                        emptyView.setVisibility(View.VISIBLE);
                    }
                    searchInput.showLoadingIndicator(false);
                }, e -> {
                    searchInput.showLoadingIndicator(false);
                    Timber.e(e);
                }));
        }
    }

    /**
     * The location-biased search is used only when both coordinates are non-empty. The v1 Location
     * takes longitude first, then latitude.
     */
    private Observable<List<PlaceSearch>> getPlaces(final String query, final String userLocationLong, final String userLocationLat) {
        if (!Strings.isNullOrEmpty(userLocationLat) && !Strings.isNullOrEmpty(userLocationLong)) {
            return getCynenixClassicSdk().invoke().getPlacesService()
                .searchPlaces(query,
                    new com.ixtatia.cynenix.android.models.v1.Location(userLocationLong, userLocationLat),
                    LanguageUtils.getLanguage());
        } else {
            return getCynenixClassicSdk().invoke().getPlacesService()
                .searchPlacesSearch(query, LanguageUtils.getLanguage());
        }
    }

    @Override
    public void onLocationChanged(final Location location) {
        // Location callbacks can arrive while the fragment is not attached, and then they are
        // ignored.
        if (!isAdded()) {
            return;
        }
        final LatLng newPosition = new LatLng(location.getLatitude(), location.getLongitude());

        final LatLng oldPosition;
        if (userLocation == null) {
            oldPosition = null;
        } else {
            oldPosition = new LatLng(userLocation.getLatitude(), userLocation.getLongitude());
        }
        // userLocation is replaced on every fix, so the distance is measured from the previous fix
        // rather than from the last lookup. A user drifting 3 m per fix never crosses the 5 m
        // threshold, while a first fix or a jump of 6 m triggers a new reverse lookup.
        userLocation = location;
        if (oldPosition == null || SphericalUtil
            .computeDistanceBetween(oldPosition, newPosition)
            > UPDATE_USER_POSITION_THRESHOLD_IN_METER) {

            subscriptions.add(getPlacesService().invoke()
                .searchPlace(new com.ixtatia.cynenix.android.models.v1.Location(
                        userLocation.getLongitude(), userLocation.getLatitude()),
                    LanguageUtils.getLanguage())
                .compose(new ObservableIoTransformer<>())
                .subscribe(placeSearches -> {
                    // The first result of the reverse lookup becomes the user's place. It is
                    // stored in LocationHelper and the adapter shows the helper's current user
                    // place.
                    final PlaceSearch resultLocation = placeSearches.get(0);
                    PlaceMobilityPointAndTripSearch userPlace = new PlaceMobilityPointAndTripSearch(
                        PlaceType
                            .parse(resultLocation.types.get(0)),
                        resultLocation.persistenceType,
                        new SerializableLatLng(resultLocation.location.lat,
                            resultLocation.location.lng),
                        resultLocation.address,
                        resultLocation.id, resultLocation.name);
                    LocationHelper.getInstance().setUserPlace(userPlace);
                    placesAdapter.setUserPlace(
                        LocationHelper.getInstance().getCurrentUserPlace());
                }, e -> Timber.tag("LOCATION SEARCH").e(e)));
        }
    }

    @Override
    public void onConnectionFailed(final ConnectionResult result) {

        /* Empty */
    }

    @Override
    public void onLocationRequestTimeout() {

        /* Empty */
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Code 0 is the location request made from onPlaceClick. Other codes go to the superclass.
        switch (requestCode) {
            case 0: {
                // When access is granted, only a short confirmation is shown, and the user picks
                // the entry again.
                if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    //noinspection ConstantConditions
                    Snackbar.make(getActivity().findViewById(android.R.id.content),
                        2131822299,
                        Snackbar.LENGTH_SHORT).show();
                } else {
                    //noinspection ConstantConditions
                    if (!ActivityCompat.shouldShowRequestPermissionRationale(getActivity(),
                        permissions[0])) {
                        Snackbar.make(getView(), 2131822302,
                            Snackbar.LENGTH_LONG).setAction(2131821552,
                            v -> {
                                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                Uri uri = Uri.parse("package:com.ixtatia.cynenix.android");
                                intent.setData(uri);
                                startActivityForResult(intent, 0);
                            }).show();
                    }
                }
                break;
            }
            default: {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
    }

    @Override
    public void onTextChanged(String input) {
        // Every change is pushed into the stream; the filtering itself happens in the subscriber
        // set up in onViewCreated.
        inputTextStream.onNext(input);
    }

    @Override
    public int getLayoutId() {
        return 2131493015;
    }
}
