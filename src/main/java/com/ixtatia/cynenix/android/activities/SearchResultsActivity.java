/*
 * Hosts a search results fragment and turns trip search parameters into a list of trips that it
 * hands to that fragment, sorted by speed index. Parameters arrive from the fragment's listener
 * callback, from a location fix, or from a deep link in the launching intent. Each route ends by
 * pushing the activity's current parameters into a behavior subject. One subscription built in
 * onCreate filters that stream, moves past times up to now and starts a trip search. It delivers
 * the sorted trips, or an empty list on failure. When an end of the trip needs the user's own
 * position, the activity registers as a location listener and pushes again once a place near the
 * fix is found.
 */
package com.ixtatia.cynenix.android.activities;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.View;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.ixtatia.cynenix.android.CynenixApp;
import com.ixtatia.cynenix.android.R;
import com.ixtatia.cynenix.android.fragments.SearchResultsFragment;
import com.ixtatia.cynenix.android.hardware.LocationHelper;
import com.ixtatia.cynenix.android.models.PersistenceType;
import com.ixtatia.cynenix.android.models.PlaceMobilityPointAndTripSearch;
import com.ixtatia.cynenix.android.models.PlaceSearch;
import com.ixtatia.cynenix.android.models.PlaceType;
import com.ixtatia.cynenix.android.models.v9.SerializableLatLng;
import com.ixtatia.cynenix.android.models.v9.Trip;
import com.ixtatia.cynenix.android.models.v9.TripSearchParams;
import com.ixtatia.cynenix.android.utils.DeepLinkHelper;
import com.ixtatia.cynenix.android.utils.LanguageUtils;
import com.ixtatia.cynenix.android.utils.LocationUtils;
import com.ixtatia.cynenix.android.utils.LogUtil;
import com.ixtatia.cynenix.android.utils.UIUtils;
import com.ixtatia.cynenix.android.utils.rxutils.ObservableIoTransformer;
import com.google.android.gms.common.ConnectionResult;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.BehaviorSubject;

import java.util.ArrayList;
import java.util.Calendar;

import timber.log.Timber;

public class SearchResultsActivity extends ActionBarBaseActivity
        implements SearchResultsFragment.SearchParametersListener,
        LocationHelper.LocationServiceListener {
    private static final String TAG = SearchResultsActivity.class.getSimpleName();

    private SearchResultsFragment fragment;

    /**
     * Each onNext here starts a new trip search through the subscription built in onCreate; as a
     * BehaviorSubject it also hands its latest value to a subscriber that attaches later.
     */
    private BehaviorSubject<TripSearchParams> searchParamsStream = BehaviorSubject.create();
    private Disposable searchSubscription;
    /**
     * Current parameters shared by the listener callbacks; onLocationChanged, setPlaceholder and
     * the date step in onCreate change its origin, destination or date in place.
     */
    private TripSearchParams tripSearchParams;
    /**
     * Passed with every trip search request; onCreate reads it from the intent, and it stays false
     * when the extra is absent.
     */
    private Boolean searchfromMobilityPoint = false;

    /**
     * Set to true once null parameters make the activity fall back to the deep link in its intent.
     */
    private boolean deeplinkSearch = false;

    /**
     * Collects the trip searches and place or link lookups so that onDestroy can cancel them
     * together.
     */
    private CompositeDisposable subscriptions = new CompositeDisposable();
    private View containerLayout = null;

    /* *********************************************************************************************
     * *********** LIFE-CYCLE *************
     * *******************************************************************************************/

    public static Intent createIntent(Context context, TripSearchParams params) {
        // Stores the parameters under the key onCreate reads; the mobility-point flag is not
        // stored, so onCreate reads it as false.
        Intent intent = new Intent(context, SearchResultsActivity.class);
        intent.putExtra("trip_search_params", params);
        return intent;
    }

    public static Intent createIntent(Context context, TripSearchParams params, Boolean searchfromMobilityPoint) {
        // Same as the two-argument form, but also stores the flag that onCreate copies into
        // searchfromMobilityPoint.
        Intent intent = new Intent(context, SearchResultsActivity.class);
        intent.putExtra("trip_search_params", params);
        intent.putExtra("search_from_mobility_point", searchfromMobilityPoint);
        return intent;
    }

    @Override
    protected int getLayoutId() {
        return 2131492998;
    }

    @Override
    public int getTitleResId() {
        return 2131821374;
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupActionBar();

        // Null when the intent lacks this extra, as for an activity opened from a link;
        // onSearchParametersUpdated handles null by reading the intent's deep link instead.
        tripSearchParams =
                getIntent().getParcelableExtra("trip_search_params");

        searchfromMobilityPoint = getIntent().getBooleanExtra(
                "search_from_mobility_point", false);

        Intent intent = getIntent();
        if (intent != null) {
            // Hands the intent's URI to Adjust so opens from links can be attributed; the URI is
            // null for a plain in-app launch.
            Uri urlData = intent.getData();
            Adjust.appWillOpenUrl(urlData);
        }

        // The fragment starts from the intent's parameters and reports changes back through the
        // SearchParametersListener methods this class implements.
        fragment = SearchResultsFragment.newInstance(tripSearchParams);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, fragment)
                .commit();

        // Kept for onResume, which looks the view up again if this is still null.
        containerLayout = findViewById(R.id.container);

        // Runs on every creation, so a recreated activity, for example after rotation, records the
        // event again.
        AdjustEvent event = new AdjustEvent(getString(2131820684));
        Adjust.trackEvent(event);

        // Setup the ahead of time param subscription.
        searchSubscription = searchParamsStream
                .filter(tripSearchParams1 -> tripSearchParams1 != null
                        && !tripSearchParams1.hasUnresolvedPlace())
                .map(new Function<TripSearchParams, TripSearchParams>() {
                    // Reached only for non-null parameters with no unresolved place, because the
                    // filter above drops the rest; a set that still waits for a location lookup
                    // therefore starts no search.
                    @Override
                    public TripSearchParams apply(TripSearchParams tripSearchParams) throws Exception {
                        // A time in the past is replaced by the current time, e.g. a 10:00 request
                        // handled at 10:05 searches from 10:05. The object emitted is the
                        // activity's own tripSearchParams, so the field changes too.
                        if (tripSearchParams.date.before(Calendar.getInstance())) {
                            tripSearchParams.date = Calendar.getInstance();
                        }
                        return tripSearchParams;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(tripSearchParams1 ->
                        subscriptions.add(getTripSearchService().invoke()
                                .startTripSearch(
                                        tripSearchParams1.origin,
                                        tripSearchParams1.destination,
                                        tripSearchParams1.isDeparture,
                                        tripSearchParams1.date, searchfromMobilityPoint)
                                .filter(trip -> trip != null)
                                .toSortedList((trip1, trip2) ->
                                        trip1.speedIndex.compareTo(trip2.speedIndex))
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(trips -> {
                                    // Trips arrive with nulls removed and in ascending speedIndex
                                    // order, e.g. indices 3, 1, 2 come out as 1, 2, 3; they are
                                    // copied into an ArrayList before the fragment gets them.
                                    if (!trips.isEmpty()) {
                                        ArrayList<Trip> tripList = new ArrayList<>(trips.size());
                                        tripList.addAll(trips);
                                        fragment.addTrips(tripList);
                                    } else {
                                        // An empty result still reaches the fragment, through the
                                        // same call the error branch makes.
                                        fragment.addTrips(new ArrayList<>(0));
                                    }
                                }, error -> {
                                    // A failed search is logged and shown to the fragment as an
                                    // empty trip list; the error itself is not passed on.
                                    Timber.e(error, "Error requesting trips");
                                    fragment.addTrips(new ArrayList<>(0));
                                })));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Guards against a null view, so the registration below always gets the container looked
        // up again.
        if (containerLayout == null) {
            containerLayout = findViewById(R.id.container);
        }

        // Registers this view with the app while the activity is resumed; onPause clears it, so
        // the registration lasts only between the two.
        CynenixApp.Companion.setCurrentViewClass(containerLayout, SearchResultsActivity.class);
    }

    @Override
    protected void onPause() {
        super.onPause();

        CynenixApp.Companion.clearCurrentViewClass();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Disposing the composite cancels pending trip searches and lookups; unregistering also
        // covers a location request still open when the activity is destroyed.
        subscriptions.dispose();
        LocationHelper.getInstance().unregisterListener(this);
    }

    @Override
    protected int getToolbarID() {
        return R.id.toolbar;
    }

    /**
     * Builds search parameters from the link in the intent. Direction and geo links are resolved
     * off the main thread, and their results go through onSearchParametersUpdated, the same path
     * as fragment updates, before the header is refreshed. Every failure, and any other link type,
     * shows the same alert.
     */
    private void processExternalLink(Intent intent) {
        DeepLinkHelper linkHelper = new DeepLinkHelper(getPlacesService().invoke());
        switch (linkHelper.getType(intent)) {
            case DIRECTION:
                subscriptions.add(linkHelper.getTripSearchParameters(this, intent)
                        .compose(new ObservableIoTransformer<>())
                        .subscribe(result -> {
                            // If the flag in result.second is set or a place is still unresolved,
                            // an alert is shown, but the parameters are applied below anyway.
                            if (result.second || result.first.hasUnresolvedPlace()) {
                                UIUtils.showAlertDialog(this, 2131821440,
                                        getString(2131822799),
                                        null);
                            }
                            // result.first was dereferenced just above, so it is non-null here,
                            // and this call cannot lead back into processExternalLink.
                            this.onSearchParametersUpdated(result.first);
                            fragment.updateSearchHeader(result.first);
                        }, throwable ->
                                UIUtils.showAlertDialog(this,
                                        2131821440,
                                        getString(2131822799),
                                        null)));
                break;
            case GEO:
                // Handled the same way as DIRECTION, with the work explicitly subscribed on the io
                // scheduler and observed on the main thread.
                subscriptions.add(linkHelper.getGeoSearchParameters(this, intent)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(result -> {
                            if (result.second || result.first.hasUnresolvedPlace()) {
                                UIUtils.showAlertDialog(this, 2131821440,
                                        getString(2131822799),
                                        null);
                            }
                            this.onSearchParametersUpdated(result.first);
                            fragment.updateSearchHeader(result.first);
                        }, throwable ->
                                UIUtils.showAlertDialog(this,
                                        2131821440,
                                        getString(2131822799),
                                        null)));
                break;
            default:
                // Any other link type shows the alert and starts no lookup or search.
                UIUtils.showAlertDialog(this,
                        2131821440,
                        getString(2131822799),
                        null);
                break;
        }
    }

    /* *********************************************************************************************
     * *********** LISTENER IMPLEMENTATION *************
     * *******************************************************************************************/

    /* PLACES HELPER LISTENER */

    @Override
    public void onLocationChanged(Location location) {
        // Unregisters at once so that only the first fix is used; a later fix would otherwise
        // start another lookup and search.
        LocationHelper.getInstance().unregisterListener(this);
        // Looks up places at the fix, building the model Location with longitude first, then
        // latitude, in the user's language.
        subscriptions.add(getPlacesService().invoke()
                .searchPlace(new com.ixtatia.cynenix.android.models.v1.Location(
                                location.getLongitude(),
                                location.getLatitude()
                        ),
                        LanguageUtils.getLanguage()
                )
                .compose(new ObservableIoTransformer<>())
                .subscribe(placeSearches -> {
                    // Uses only the first place found, with its first type parsed into a
                    // PlaceType; it is stored as the user's place and then put into the
                    // parameters.
                    if (!placeSearches.isEmpty()) {
                        PlaceSearch placeSearch = placeSearches.get(0);
                        PlaceMobilityPointAndTripSearch tripPlace =
                                new PlaceMobilityPointAndTripSearch(
                                        PlaceType.parse(placeSearch.types.get(0)),
                                        placeSearch.persistenceType,
                                        new SerializableLatLng(placeSearch.location.lat,
                                                placeSearch.location.lng),
                                        placeSearch.address,
                                        placeSearch.id,
                                        placeSearch.name
                                );
                        LocationHelper.getInstance().setUserPlace(tripPlace);
                        // Only one end is replaced: the origin if it is marked CURRENT, otherwise
                        // the destination. For example, a CURRENT origin with a station as
                        // destination gets the found place as origin.
                        if (tripSearchParams.origin.persistenceType == PersistenceType.CURRENT) {
                            tripSearchParams.origin = tripPlace;
                        } else {
                            tripSearchParams.destination = tripPlace;
                        }
                        searchParamsStream.onNext(tripSearchParams);
                        fragment.updateSearchHeader(tripSearchParams);
                    } else {
                        // Finding no place at the fix is handled like a timeout, so the fragment
                        // shows the location error.
                        onLocationRequestTimeout();
                    }
                }, throwable -> {
                    // A lookup error is logged and also ends in the location error message.
                    LogUtil.e(TAG, throwable.getMessage());
                    onLocationRequestTimeout();
                }));
    }

    @Override
    public void onLocationRequestTimeout() {
        // Shows the error in the fragment; nothing is pushed to the stream, so no search starts.
        fragment.showSearchResultsErrorMessage(2131821778);
    }
    
    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        // show error message
        fragment.showSearchResultsErrorMessage(2131821778);
    }


    /* SEARCH PARAMS LISTENER */

    @Override
    public void onSearchParametersUpdated(TripSearchParams tripSearchParams) {
        // Stores the parameters, then takes one of three routes: null falls back to the deep link,
        // an unresolved user place waits for a location fix, and anything else is pushed at once
        // for a search.
        this.tripSearchParams = tripSearchParams;
        if (this.tripSearchParams != null) {
            // Without fine location permission, the end needing the position gets a placeholder.
            // With permission and location turned on, the activity waits for onLocationChanged.
            // With location turned off, a dialog is shown instead.
            if (this.tripSearchParams.hasUnresolvedUserPlace()) {
                // request user location
                if (ActivityCompat.checkSelfPermission(this,
                        Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    // Set a placeholder location: **location not found**
                    setPlaceholder();
                    // Returns without pushing to the stream, so no trip search runs for these
                    // parameters.
                    return;
                } else {
                    if (LocationUtils.isLocationActive(this)) {
                        LocationHelper.getInstance().registerListener(this);
                    } else {
                        LocationUtils.showNoLocationDialog(this);
                    }
                }
                // do nothing and wait for callback
            } else {
                searchParamsStream.onNext(this.tripSearchParams);
            }
        } else {// No search params, fall back to the deep link of the intent
            deeplinkSearch = true;
            processExternalLink(getIntent());
        }
    }

    private void setPlaceholder() {
        // Requires non-null parameters, which the caller has checked. It makes the same
        // origin-or-destination choice as onLocationChanged, marks that end INVALID and names it
        // with two strings joined by ", ".
        if (tripSearchParams.origin.persistenceType == PersistenceType.CURRENT) {
            tripSearchParams.origin.persistenceType = PersistenceType.INVALID;
            tripSearchParams.origin.name = getString(2131822505) + ", " + getString(2131820887);
        } else {
            tripSearchParams.destination.persistenceType = PersistenceType.INVALID;
            tripSearchParams.destination.name = getString(2131822504) + ", "
                    + getString(2131820888);
        }
    }
}
