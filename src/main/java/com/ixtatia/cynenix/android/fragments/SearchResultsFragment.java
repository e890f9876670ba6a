/*
 * Shows the results of a trip search. The fragment reads the search parameters from its arguments
 * and hands them to the host activity through SearchParametersListener. It renders the trips
 * passed back through addTrips as a filtered, ordered list of TripView rows that all share one
 * time axis. Header actions, the earlier and later rows, the date picker and activity results all
 * change tripSearchParams and restart the search. Returning from the provider filter only
 * re-renders the stored trips. The host activity must implement SearchParametersListener, because
 * onAttach casts to it and onViewCreated already starts a search.
 */
package com.ixtatia.cynenix.android.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ixtatia.datetimepicker.widget.TripDataPickerDialog;
import com.ixtatia.cynenix.android.CynenixApp;
import com.ixtatia.cynenix.android.R;
import com.ixtatia.cynenix.android.activities.PlacesActivity;
import com.ixtatia.cynenix.android.activities.ProviderFilterActivity;
import com.ixtatia.cynenix.android.activities.SearchResultsActivity;
import com.ixtatia.cynenix.android.activities.TripDetailsActivity;
import com.ixtatia.cynenix.android.models.PersistenceType;
import com.ixtatia.cynenix.android.models.PlaceMobilityPointAndTripSearch;
import com.ixtatia.cynenix.android.models.v1.DataProvider;
import com.ixtatia.cynenix.android.models.v9.Leg;
import com.ixtatia.cynenix.android.models.v9.MobilitygroupType;
import com.ixtatia.cynenix.android.models.v9.Price;
import com.ixtatia.cynenix.android.models.v9.Trip;
import com.ixtatia.cynenix.android.models.v9.TripSearchParams;
import com.ixtatia.cynenix.android.sharedpreferences.MapSearchPreferences;
import com.ixtatia.cynenix.android.utils.LocationUtils;
import com.ixtatia.cynenix.android.utils.PriceUtils;
import com.ixtatia.cynenix.android.utils.StringUtils;
import com.ixtatia.cynenix.android.utils.TripUtils;
import com.ixtatia.cynenix.android.utils.UIUtils;
import com.ixtatia.cynenix.android.views.SearchHeaderView;
import com.ixtatia.cynenix.android.views.TripEarlierView;
import com.ixtatia.cynenix.android.views.TripLaterView;
import com.ixtatia.cynenix.android.views.TripView;
import com.ixtatia.cynenix.android.views.TripsLoadingView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

public class SearchResultsFragment extends BaseFragment implements View.OnClickListener, SearchHeaderView.OnActionClickedListener {
    private final String TAG = SearchResultsFragment.class.getSimpleName();
    /**
     * Holds the last unfiltered list given to addTrips. showLoading clears it, and showTrips uses
     * its emptiness to tell "no trips at all" from "all trips filtered out".
     */
    private ArrayList<Trip> trips = new ArrayList();
    private TripSearchParams tripSearchParams;
    private SearchHeaderView viewSearchHeader;
    private TextView txtPricePlus;
    TextView txtNoResults;
    TextView txtPriceDetails;
    private LinearLayout containerTrips;
    private View containerLegal;
    private LinearLayout mPoweredByGoogle;
    private TripsLoadingView loadingView;
    private SearchParametersListener activityCallback;
    private ScrollView mScrollView;
    private LinearLayout searchResultsView;
    private MapSearchPreferences mapSearchPreferences;
    /**
     * At most one scroll listener is kept here, the one that reveals the earlier row.
     * addEarlierView unregisters the previous one before it builds a new one.
     */
    private ViewTreeObserver.OnScrollChangedListener mScrollListener;

    public SearchResultsFragment() {
    }

    public static SearchResultsFragment newInstance(TripSearchParams tripSearchParams) {
        SearchResultsFragment fragment = new SearchResultsFragment();
        Bundle bundle = new Bundle();
        // The key "trip_search_params" must match the one onViewCreated reads back.
        bundle.putParcelable("trip_search_params", tripSearchParams);
        fragment.setArguments(bundle);
        return fragment;
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(getLayoutId(), container, false);
    }

    public void onViewCreated(View view, Bundle savedInstanceState) {
        if (this.getArguments() != null) {
            this.tripSearchParams = (TripSearchParams) this.getArguments().getParcelable("trip_search_params");
        }

        this.viewSearchHeader = (SearchHeaderView) view.findViewById(R.id.viewSearchHeader);
        this.viewSearchHeader.setActionClickedListener(this);
        this.containerLegal = view.findViewById(R.id.containerLegal);
        this.txtPricePlus = (TextView) view.findViewById(R.id.txtPricePlus);
        this.mScrollView = (ScrollView) view.findViewById(R.id.scrollView);
        this.txtNoResults = (TextView) view.findViewById(R.id.txtNoResults);
        this.txtPriceDetails = (TextView) view.findViewById(R.id.txtPriceDetails);
        this.txtPriceDetails.setText(StringUtils.underlinePattern(this.txtPriceDetails.getText().toString(), this.getString(R.string.mobilicard_details)));
        this.txtPriceDetails.setLinkTextColor(Color.GRAY);
        this.txtPriceDetails.setOnClickListener(this);
        // The resource string is used as a format pattern whose placeholder is filled with the
        // device language code, such as "en", before the link is attached to the underscored part
        // of the info text.
        Uri uri = Uri.parse(this.getString(R.string.mobilicard_link));
        String link = String.format(uri.toString(), Locale.getDefault().getLanguage());
        StringUtils.linkifyUnderscores(this.getString(R.string.mobilicard_info), this.txtPriceDetails, link);
        this.loadingView = (TripsLoadingView) view.findViewById(R.id.loadingView);
        this.containerTrips = (LinearLayout) view.findViewById(R.id.containerTrips);
        this.searchResultsView = (LinearLayout) view.findViewById(R.id.scv_search_results);
        this.mPoweredByGoogle = (LinearLayout) view.findViewById(R.id.poweredByGoogle);
        // When a place is still unresolved, the no-results text is shown instead of the loading
        // animation.
        if (this.tripSearchParams != null) {
            this.viewSearchHeader.addTripSearchParams(this.tripSearchParams);
            if (this.tripSearchParams.hasUnresolvedPlace()) {
                this.txtNoResults.setVisibility(View.VISIBLE);
                this.loadingView.setVisibility(View.GONE);
            } else {
                this.loadingView.showAnimation("all");
            }
        }

        this.setHasOptionsMenu(true);
        this.setContainerView(this.searchResultsView);
        this.startTripSearch();
    }

    /**
     * The cast throws ClassCastException if the activity does not implement
     * SearchParametersListener. mapSearchPreferences is created here because filterTrips needs it.
     */
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof Activity) {
            this.activityCallback = (SearchParametersListener) context;
            this.mapSearchPreferences = new MapSearchPreferences(context);
        }

    }

    public void onResume() {
        super.onResume();
        // The container view can be null on resume, so it is restored before it is registered as
        // the current view for SearchResultsActivity. onPause clears that registration.
        if (this.getContainerView() == null) {
            this.setContainerView(this.searchResultsView);
        }
        CynenixApp.Companion.setCurrentViewClass(this.getContainerView(), SearchResultsActivity.class);
    }

    public void onPause() {
        super.onPause();
        CynenixApp.Companion.clearCurrentViewClass();
    }

    /**
     * The unfiltered list is kept so that a return from the provider filter can re-render the
     * trips without a new search.
     */
    public void addTrips(ArrayList<Trip> trips) {
        this.trips = trips;
        this.showTrips(trips);
    }

    /**
     * Drops every trip that has at least one mobility group disabled in the map search
     * preferences, then orders what is left. Example: transit C (speed 3), transit D (speed 1),
     * taxi B, bike A, bike E, walk F gives D, C, B, A, F, and E is left out because only the first
     * bike-sharing trip is kept. The checks run in order, so a trip that matches both pedestrian
     * and bike sharing counts as pedestrian.
     */
    private ArrayList<Trip> filterTrips(ArrayList<Trip> trips) {
        List<Trip> pedestrianTrips = new ArrayList();
        List<Trip> bikeSharingTrips = new ArrayList();
        List<Trip> carSharingTrips = new ArrayList();
        ArrayList<Trip> otherTrips = new ArrayList();

        for (Trip trip : trips) {
            boolean hasInactiveGroup = false;
            for (MobilitygroupType type : trip.mobilityGroupTypes) {
                // The loop does not break on the first inactive group; the flag only stays true
                // once it is set.
                if (!this.mapSearchPreferences.isMobilityGroupActive(type) && !hasInactiveGroup) {
                    hasInactiveGroup = true;
                }
            }

            if (!hasInactiveGroup) {
                if (TripUtils.isPedestrian(trip)) {
                    pedestrianTrips.add(trip);
                } else if (TripUtils.isBikeSharing(trip)) {
                    bikeSharingTrips.add(trip);
                } else if (TripUtils.isTaxiOrCarSharing(trip)) {
                    carSharingTrips.add(trip);
                } else {
                    otherTrips.add(trip);
                }
            }
        }

        // Other trips sorted by speed, then taxi/car sharing, the first bike sharing trip and pedestrian trips last
        Collections.sort(otherTrips, (trip1, trip2) -> {
            // Sorts by ascending speedIndex. A trip with a null speedIndex as trip1 throws
            // NullPointerException here.
            return trip1.speedIndex.compareTo(trip2.speedIndex);
        });
        otherTrips.addAll(carSharingTrips);
        if (!bikeSharingTrips.isEmpty()) {
            otherTrips.add(bikeSharingTrips.get(0));
        }

        otherTrips.addAll(pedestrianTrips);
        return otherTrips;
    }

    private void showTrips(ArrayList<Trip> trips) {
        ArrayList<Trip> filteredTrips = this.filterTrips(trips);
        // An empty filtered list leads to one of two messages. If no trips were delivered at all,
        // it says none were found; otherwise it says the filters removed them all.
        if (filteredTrips.isEmpty()) {
            if (this.trips.isEmpty()) {
                this.txtNoResults.setText(R.string.search_no_trips_found);
            } else {
                // When this.trips is empty, the trip container keeps whatever visibility it
                // already has.
                this.containerTrips.setVisibility(View.GONE);
                this.txtNoResults.setText(R.string.search_no_trips_filtered);
            }

            this.txtNoResults.setVisibility(View.VISIBLE);
            this.containerLegal.setVisibility(View.GONE);
        } else {
            this.containerTrips.setVisibility(View.VISIBLE);
            this.txtNoResults.setVisibility(View.GONE);
            this.containerLegal.setVisibility(View.VISIBLE);
            // When any Google-sourced trip is shown, the Google notice replaces the regular legal
            // block. INVISIBLE keeps that block's space in the layout.
            if (this.isPoweredByGoogle(filteredTrips)) {
                this.mPoweredByGoogle.setVisibility(View.VISIBLE);
                this.containerLegal.setVisibility(View.INVISIBLE);
            } else {
                this.mPoweredByGoogle.setVisibility(View.GONE);
            }

            // Bounds are computed from containerTrips.getWidth(), which is 0 if the container has
            // not been laid out yet.
            List<TripBounds> bounds = this.mkBounds(filteredTrips);
            this.containerTrips.removeAllViews();
            this.addEarlierView();
            Iterator iterator = bounds.iterator();

            while (iterator.hasNext()) {
                final TripBounds tripBounds = (TripBounds) iterator.next();
                TripView tripView = new TripView(this.getActivity(), tripBounds);
                // The tag is the child index at the moment the row is added. When the earlier row
                // was inserted first, the first trip gets tag 1; otherwise it gets 0.
                tripView.setTag(this.containerTrips.getChildCount());
                tripView.setClickable(true);
                tripView.setOnClickListener(view -> {
                    // Each row's listener captures its own tripBounds, so a tap opens the details
                    // for that row's trip.
                    this.startActivity(TripDetailsActivity.createIntent(this.getActivity(), tripBounds.trip));
                });
                this.containerTrips.addView(tripView);
            }

            this.txtPricePlus.setVisibility(this.isPartialTripLegalTextNeeded(bounds) ? View.VISIBLE : View.GONE);
            this.txtPriceDetails.setVisibility(this.isPriceDetailTextNeeded(bounds) ? View.VISIBLE : View.GONE);
            this.addLaterView();
            this.containerTrips.setVisibility(View.VISIBLE);
        }

        this.stopLoadingView();
    }

    private void stopLoadingView() {
        this.loadingView.setVisibility(View.GONE);
        this.loadingView.stop();
    }

    /**
     * The earlier row moves the search time back 20 minutes (field 12 is Calendar.MINUTE) and
     * reruns the search through showDate. It is added only when TripUtils.isNow(date, 2) is false.
     * It starts hidden and grows to 47dp the first time the scroll view is at the top.
     */
    private void addEarlierView() {
        TripEarlierView earlierView = new TripEarlierView(this.getContext(), (view) -> {
            if (this.tripSearchParams != null) {
                // The shared Calendar is changed in place, and showDate then stores that same
                // object back.
                this.tripSearchParams.date.add(12, -20);
                this.showDate(this.tripSearchParams.date, this.tripSearchParams.isDeparture);
            }

        });
        // Unregistering the old listener keeps a listener for a row that removeAllViews already
        // discarded from staying attached to the scroll view.
        if (this.mScrollListener != null) {
            this.mScrollView.getViewTreeObserver().removeOnScrollChangedListener(this.mScrollListener);
            this.mScrollListener = null;
        }
        if (this.tripSearchParams != null && !TripUtils.isNow(this.tripSearchParams.date, 2)) {
            this.containerTrips.addView(earlierView);
            earlierView.setVisibility(View.GONE);
            // The animation grows the row from 0 to 47dp, converted to pixels, over 200 ms.
            final SearchResultsFragment.ResizeAnimation animation = new SearchResultsFragment.ResizeAnimation(earlierView, UIUtils.dipToPx(this.getContext(), 47), 0);
            animation.setDuration(200L);
            this.mScrollListener = () -> {
                // Fires only when the view is scrolled fully to the top and the row is still
                // hidden. The listener then unregisters itself, so the reveal happens once per
                // render.
                if (this.mScrollView.getScrollY() == 0 && earlierView.getVisibility() != View.VISIBLE) {
                    earlierView.setVisibility(View.VISIBLE);
                    earlierView.startAnimation(animation);
                    this.mScrollView.getViewTreeObserver().removeOnScrollChangedListener(this.mScrollListener);
                }

            };
            this.mScrollView.getViewTreeObserver().addOnScrollChangedListener(this.mScrollListener);
        }

    }

    /**
     * The later row is always appended last. It moves the search time 20 minutes forward and
     * reruns the search.
     */
    private void addLaterView() {
        this.containerTrips.addView(new TripLaterView(this.getContext(), (view) -> {
            if (this.tripSearchParams != null) {
                this.tripSearchParams.date.add(12, 20);
                this.showDate(this.tripSearchParams.date, this.tripSearchParams.isDeparture);
            }

        }));
    }

    /**
     * Returns true as soon as one trip's dataProvider is GOOGLE. An empty list returns false.
     */
    private boolean isPoweredByGoogle(List<Trip> trips) {
        Iterator iterator = trips.iterator();

        Trip trip;
        do {
            if (!iterator.hasNext()) {
                return false;
            }

            trip = (Trip) iterator.next();
        } while (!DataProvider.GOOGLE.equals(trip.dataProvider));

        return true;
    }

    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_provider_filter, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_provider_filter: {
                // Request code 2 is handled in onActivityResult, where the stored trips are
                // filtered again without a new search.
                this.startActivityForResult(ProviderFilterActivity.createIntent(this.getActivity(), false), 2);
                return true;
            }
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Returns true if any trip with costs resolves, through PriceUtils on allCosts, to a price
     * whose type is the PRICE_PLUS name. Trips without costs or without a resolved price are
     * skipped. A resolved price with a null type throws NullPointerException.
     */
    private boolean isPartialTripLegalTextNeeded(List<TripBounds> tripBounds) {
        Iterator iterator = tripBounds.iterator();

        TripBounds tripBound;
        Price price;
        do {
            if (!iterator.hasNext()) {
                return false;
            }

            tripBound = (TripBounds) iterator.next();
            price = tripBound.trip.costs != null ? PriceUtils.INSTANCE.getPrice(tripBound.trip.costs.allCosts) : null;
        } while (tripBound.trip.costs == null || price == null || !price.type.equals(Price.Type.PRICE_PLUS.name()));

        return true;
    }

    /**
     * Returns true if at least one trip carries costs. An empty list returns false.
     */
    private boolean isPriceDetailTextNeeded(List<TripBounds> tripBounds) {
        Iterator iterator = tripBounds.iterator();

        TripBounds tripBound;
        do {
            if (!iterator.hasNext()) {
                return false;
            }

            tripBound = (TripBounds) iterator.next();
        } while (tripBound.trip.costs == null);

        return true;
    }

    /**
     * The first pass finds the earliest real-or-planned departure of any first leg and the latest
     * arrival of any last leg. The second pass gives every trip that same window and the container
     * width, so all TripViews share one time scale. Example: trips from 08:10 to 08:40 and from
     * 08:00 to 09:05 give the window 08:00 to 09:05. Every trip needs at least one leg, or
     * legs.get(0) throws.
     */
    private List<TripBounds> mkBounds(ArrayList<Trip> trips) {
        List<TripBounds> result = new LinkedList();
        Calendar absoluteEnd = null;
        Calendar absoluteStart = null;
        Iterator iterator = trips.iterator();

        while (iterator.hasNext()) {
            Trip trip = (Trip) iterator.next();
            List<Leg> legs = trip.legs();
            Leg firstLeg = legs.get(0);
            if (absoluteStart == null) {
                absoluteStart = firstLeg.getRealOrPlanedDepartureTime();
            } else if (absoluteStart.after(firstLeg.getRealOrPlanedDepartureTime())) {
                absoluteStart = firstLeg.getRealOrPlanedDepartureTime();
            }

            Leg lastLeg = legs.get(legs.size() - 1);
            if (absoluteEnd == null) {
                absoluteEnd = lastLeg.getRealOrPlanedArrivalTime();
            } else if (absoluteEnd.before(lastLeg.getRealOrPlanedArrivalTime())) {
                absoluteEnd = lastLeg.getRealOrPlanedArrivalTime();
            }
        }

        iterator = trips.iterator();

        while (iterator.hasNext()) {
            Trip trip = (Trip) iterator.next();
            result.add(TripBounds.mkBounds(trip, this.containerTrips.getWidth(), absoluteStart, absoluteEnd));
        }

        return result;
    }

    public void onClick(View v) {
        if (v.getId() == R.id.txtPriceDetails) {
            Uri uri = Uri.parse(this.getString(R.string.mobilicard_link));
            // Opens the raw resource link, without the language substitution done in
            // onViewCreated. The standard browser application-id extra is set to this app's
            // package name.
            Intent intent = new Intent("android.intent.action.VIEW", uri);
            intent.putExtra("com.android.browser.application_id", this.getActivity().getPackageName());
            this.getActivity().startActivity(intent);
        }
    }

    public void onOriginClicked() {
        if (this.tripSearchParams != null) {
            // PlacesActivity gets true unless the params contain a user place and the origin is
            // not the CURRENT persistence type. Request code 0 brings the chosen place back into
            // onActivityResult as the new origin.
            boolean result = this.tripSearchParams.containsUserPlace() && this.tripSearchParams.origin.persistenceType != PersistenceType.CURRENT;
            this.startActivityForResult(PlacesActivity.createIntent(this.getActivity(), !result, PlacesActivity.LocationType.FROM), 0);
        }

    }

    public void onDestinationClicked() {
        if (this.tripSearchParams != null) {
            // The same rule applies to the destination, with request code 1.
            boolean result = this.tripSearchParams.containsUserPlace() && this.tripSearchParams.destination.persistenceType != PersistenceType.CURRENT;
            this.startActivityForResult(PlacesActivity.createIntent(this.getActivity(), !result, PlacesActivity.LocationType.TO), 1);
        }

    }

    /**
     * Opens the date and time picker with the current time as its start and the current search
     * date selected, in 24-hour view. The chosen value goes to showDate. Nothing is shown while
     * the fragment has no FragmentManager.
     */
    public void onDateClicked(Calendar date, boolean isDeparture) {
        Calendar now = Calendar.getInstance();
        if (this.tripSearchParams != null) {
            Calendar tripSearchDate = this.tripSearchParams.date;
            if (this.getFragmentManager() != null) {
                (new TripDataPickerDialog.Builder()).start(now).selected(tripSearchDate).isDeparture(isDeparture).is24HourView(true).onTimeSelected(this::showDate).build().show(this.getFragmentManager(), (String) null);

            }

        }
    }

    /**
     * Replaces the date and the departure/arrival flag, restarts the search, then refreshes the
     * header with the updated params.
     */
    private void showDate(Calendar date, boolean isDeparture) {
        if (this.tripSearchParams != null) {
            this.tripSearchParams.date = date;
            this.tripSearchParams.isDeparture = isDeparture;
            this.startTripSearch();
            this.viewSearchHeader.addTripSearchParams(this.tripSearchParams);
        }

    }

    public void onSwitchClicked() {
        if (this.tripSearchParams != null) {
            // switchPlaces returns a new params object, which replaces the old one before the
            // search restarts.
            this.tripSearchParams = this.tripSearchParams.switchPlaces();
            this.startTripSearch();
        }

    }

    /**
     * Puts the screen into the loading state, which also clears the stored trips, then passes the
     * params, possibly null, to the host. addTrips and showSearchResultsErrorMessage are the
     * public methods that leave this state.
     */
    private void startTripSearch() {
        this.showLoading();
        this.activityCallback.onSearchParametersUpdated(this.tripSearchParams);

    }

    /**
     * Any result without a data Intent is ignored, and resultCode is not checked. Cases 0 and 1
     * need tripSearchParams to be non-null and read the place from the "param_place" extra.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (data != null) {
            switch (requestCode) {
                case 0:
                    this.tripSearchParams.origin = (PlaceMobilityPointAndTripSearch) data.getSerializableExtra("param_place");
                    this.viewSearchHeader.addTripSearchParams(this.tripSearchParams);
                    this.startTripSearch();
                    break;
                case 1:
                    this.tripSearchParams.destination = (PlaceMobilityPointAndTripSearch) data.getSerializableExtra("param_place");
                    this.viewSearchHeader.addTripSearchParams(this.tripSearchParams);
                    this.startTripSearch();
                    break;
                case 2:
                    this.showTrips(this.trips);
            }
        }

    }

    /**
     * Ends the loading state with the given message and hides the price and legal texts. The trip
     * container keeps its current visibility.
     */
    public void showSearchResultsErrorMessage(int messageId) {
        this.txtNoResults.setText(messageId);
        this.txtNoResults.setVisibility(View.VISIBLE);
        this.stopLoadingView();
        this.txtPriceDetails.setVisibility(View.GONE);
        this.txtPricePlus.setVisibility(View.GONE);
        this.containerLegal.setVisibility(View.GONE);
    }

    public int getLayoutId() {
        return R.layout.fragment_search_results;
    }

    /**
     * Clearing the stored trips means that a return from the filter screen during loading renders
     * the "no trips found" message.
     */
    public void showLoading() {
        this.trips.clear();
        this.loadingView.setVisibility(View.VISIBLE);
        this.loadingView.showAnimation("all");
        this.containerTrips.setVisibility(View.GONE);
        this.containerLegal.setVisibility(View.GONE);
        this.txtNoResults.setVisibility(View.GONE);
        this.txtPriceDetails.setVisibility(View.GONE);
        this.txtPricePlus.setVisibility(View.GONE);
    }

    protected void onLocationProviderChanged(final LocationUtils.LocationProvider provider) {
        // Reacts only when location becomes inactive, showing the location accuracy error.
        if (!LocationUtils.isLocationActive(this.getActivity())) {
            this.showSearchResultsErrorMessage(R.string.err_no_location_accuracy);
        }

    }

    /**
     * Needs non-null params. With an unresolved place, it renders an empty list, which shows one
     * of the empty messages and stops the loading view.
     */
    public void updateSearchHeader(TripSearchParams tripSearchParams) {
        this.tripSearchParams = tripSearchParams;
        this.viewSearchHeader.addTripSearchParams(tripSearchParams);
        if (tripSearchParams.hasUnresolvedPlace()) {
            this.showTrips(new ArrayList());
        }

    }


    /**
     * Carries one trip together with the shared time window and container width for TripView.
     * Every bound built in one render has the same window.
     */
    public static class TripBounds {
        public int containerWidth;
        public Calendar absoluteStart;
        public Calendar absoluteEnd;
        public Trip trip;

        public TripBounds() {
        }

        public static SearchResultsFragment.TripBounds mkBounds(Trip trip, int containerWidth, Calendar absoluteStart, Calendar absoluteEnd) {
            SearchResultsFragment.TripBounds bounds = new SearchResultsFragment.TripBounds();
            bounds.containerWidth = containerWidth;
            bounds.trip = trip;
            bounds.absoluteEnd = absoluteEnd;
            bounds.absoluteStart = absoluteStart;
            return bounds;
        }

        public String toString() {
            return "TripBounds{containerWidth=" + this.containerWidth + ", absoluteStart=" + this.absoluteStart + ", absoluteEnd=" + this.absoluteEnd + ", trip=" + this.trip + '}';
        }
    }

    /**
     * Height is startHeight + targetHeight × interpolatedTime, so targetHeight is the final height
     * only when startHeight is 0. Example: 94px at halfway gives 47px. willChangeBounds returning
     * true signals that the animation changes the view's layout size.
     */
    public static class ResizeAnimation extends Animation {
        int startHeight;
        final int targetHeight;
        View view;
        public ResizeAnimation(View view, int targetHeight, int startHeight) {
            this.view = view;
            this.targetHeight = targetHeight;
            this.startHeight = startHeight;
        }

        protected void applyTransformation(float interpolatedTime, Transformation t) {
            int newHeight = (int)((float)this.startHeight + (float)this.targetHeight * interpolatedTime);
            this.view.getLayoutParams().height = newHeight;
            this.view.requestLayout();
        }

        public void initialize(int width, int height, int parentWidth, int parentHeight) {
            super.initialize(width, height, parentWidth, parentHeight);
        }

        public boolean willChangeBounds() {
            return true;
        }
    }

    /**
     * Implemented by the host activity. It receives the current params each time a search starts.
     */
    public interface SearchParametersListener {
        void onSearchParametersUpdated(TripSearchParams params);
    }
}
