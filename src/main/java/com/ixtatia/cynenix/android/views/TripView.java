/*
 * Builds one trip row for the search results from a TripBounds. The constructor inflates the row
 * layout, looks up its child views and then fills them in a fixed order: the lane icons, the
 * duration and time range, the price, and the departure info line. Each generate method reads only
 * tripBounds.trip and writes only to its own views. None of them depends on another's output.
 */
package com.ixtatia.cynenix.android.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixtatia.cynenix.android.R;
import com.ixtatia.cynenix.android.fragments.SearchResultsFragment;
import com.ixtatia.cynenix.android.models.PlaceMobilityPointAndTripSearch;
import com.ixtatia.cynenix.android.models.PlaceType;
import com.ixtatia.cynenix.android.models.v9.Leg;
import com.ixtatia.cynenix.android.models.v9.MobilitygroupType;
import com.ixtatia.cynenix.android.models.v9.Price;
import com.ixtatia.cynenix.android.models.v9.Route;
import com.ixtatia.cynenix.android.utils.DeprecationUtils;
import com.ixtatia.cynenix.android.utils.I18n;
import com.ixtatia.cynenix.android.utils.PriceUtils;
import com.ixtatia.cynenix.android.utils.TimeUtils;
import com.ixtatia.cynenix.android.utils.TripUtils;

import java.util.Calendar;
import java.util.List;

/**
 * Only the constructor here takes a TripBounds, so every row is filled once, when it is built.
 * Showing a different trip means building a new view.
 */
public class TripView extends LinearLayout {

    private final TextView txtTime;
    private final TextView txtDuration;
    private final TextView txtInfo;
    private final TextView txtDivider;
    private final TextView txtPrice;
    /**
     * Held as a plain View because only its visibility is changed. It is shown only when a price
     * is shown and the trip has a partial fare.
     */
    private final View txtPriceInfo;

    public TripView(Context context, SearchResultsFragment.TripBounds tripBounds) {
        super(context);
        // Inflating must come before the findViewById calls below. Otherwise the final fields
        // would be null and every generate method would fail.
        inflate(context, R.layout.view_trip, this);
        txtTime = findViewById(R.id.txtTime);
        txtDuration = findViewById(R.id.txtDuration);
        txtInfo = findViewById(R.id.txtInfo);
        txtDivider = findViewById(R.id.txtDivider);
        txtPrice = findViewById(R.id.txtPrice);
        txtPriceInfo = findViewById(R.id.txtPriceInfo);

        generateIconView(tripBounds);
        generateTimes(tripBounds);
        generatePrice(tripBounds);
        generateAdditionalInfo(tripBounds);

    }

    private void generateIconView(SearchResultsFragment.TripBounds tripBounds) {
        TripDnaView tripDnaView = findViewById(R.id.container_trip_dna_view);
        // The whole trip goes to the lane view, with the flag set to false.
        tripDnaView.showLanes(tripBounds.trip, false);
    }

    private void generateTimes(SearchResultsFragment.TripBounds tripBounds) {
        // The duration comes from the trip's total minutes, formatted by TimeUtils, and not from
        // the start and end times used just below.
        String durationText = TimeUtils.formatTimeString(getContext(), tripBounds.trip.lengthInMinutes());
        txtDuration.setText(durationText);

        String timeText = I18n.getDateTimeRangeLabelWithoutDate(tripBounds.trip.startTime(), tripBounds.trip.endTime());
        txtTime.setText(timeText);
    }

    private void generatePrice(SearchResultsFragment.TripBounds tripBounds) {
        // The text stays empty when the trip has no costs or when formatCurrency returns null.
        // Either case hides txtPrice below.
        String priceText = "";
        if (tripBounds.trip.costs != null) {
            Price price = PriceUtils.INSTANCE.getPrice(tripBounds.trip.costs.allCosts);
            String currencyString = I18n.formatCurrency(price, true, false, true);
            if (currencyString != null) {
                if (Price.Type.FIXED.equals(price.type)) {
                    // fixed price: shown as is
                    priceText = currencyString;
                } else if (Price.Type.APPROXIMATE.equals(price.type)) {
                    // estimated price: wrapped in the estimate label
                    priceText = String.format(getResources().getString(R.string.price_before), currencyString);
                } else {
                    // Any price type other than FIXED or APPROXIMATE falls back to the plain
                    // currency text.
                    priceText = currencyString;
                }
            }
        }
        // TextUtils.isEmpty is true for both null and "", so both hide the price and leave
        // txtPriceInfo as the layout set it.
        if (TextUtils.isEmpty(priceText)) {
            txtPrice.setVisibility(GONE);
        } else {
            if (TripUtils.hasPartialFare(tripBounds.trip)) {
                txtPriceInfo.setVisibility(VISIBLE);
            } else {
                txtPriceInfo.setVisibility(GONE);
            }
            txtPrice.setText(priceText);

            // For a trip that can't be booked the price stays shown, on a grey background.
            if (!TripUtils.isTripBookable(tripBounds.trip)) {
                // A bookable trip keeps the visibility and background that the layout gives
                // txtPrice.
                txtPrice.setVisibility(VISIBLE);
                txtPrice.setBackground(DeprecationUtils.getDrawable(getContext(), R.drawable.rounded_rect_grey_dark));
            }
        }
    }

    @SuppressLint("StringFormatInvalid")
    private void generateAdditionalInfo(SearchResultsFragment.TripBounds tripBounds) {
        // An empty route list, or a first route with no legs, leaves txtInfo and txtDivider as the
        // layout set them.
        List<Route> routes = tripBounds.trip.routes;

        if (routes.size() > 0) {
            Route firstRoute = routes.get(0);
            Route nextRoute = null;
            if (routes.size() > 1) {
                nextRoute = routes.get(1);
            }
            List<Leg> legs = firstRoute.legs;

            if (legs.size() > 0) {
                Leg firstLeg = legs.get(0);
                // The divider and info line are hidden only when the single route is a walking
                // one. A walking first route followed by other routes falls through to the
                // departure text.
                if (MobilitygroupType.WALKING.equals(firstRoute.mobilityGroupType) && routes.size() == 1) {//walking only
                    txtDivider.setVisibility(GONE);
                    txtInfo.setVisibility(GONE);
                } else if (MobilitygroupType.TAXI.equals(firstRoute.mobilityGroupType)) {
                    txtInfo.setText(firstLeg.label);
                } else if (isCarSharing(routes)) {
                    txtInfo.setText(getCarSharingProviderName(routes));
                } else {
                    long timeDiffMillis;
                    PlaceMobilityPointAndTripSearch relevantPlace = null;

                    // When the route after the walk is neither public transport nor rail,
                    // relevantPlace stays null and txtInfo is not set.
                    if (MobilitygroupType.WALKING.equals(firstRoute.mobilityGroupType) && nextRoute != null) {
                        // walking to public transport

                        timeDiffMillis = firstLeg.getRealOrPlanedDepartureTime().getTimeInMillis() -
                                Calendar.getInstance().getTimeInMillis();

                        if (MobilitygroupType.PUBLIC_TRANSPORT.equals(nextRoute.mobilityGroupType)
                                || MobilitygroupType.RAIL.equals(nextRoute.mobilityGroupType)) {
                            relevantPlace = nextRoute.getOrigin();
                        }
                    } else if (firstLeg.start.type == PlaceType.ADDRESS) {
                        timeDiffMillis = firstLeg.getRealOrPlanedDepartureTime().getTimeInMillis() -
                                Calendar.getInstance().getTimeInMillis();
                        relevantPlace = firstLeg.start;
                    } else {
                        timeDiffMillis = firstLeg.getRealOrPlanedDepartureTime().getTimeInMillis() -
                                Calendar.getInstance().getTimeInMillis();
                        relevantPlace = firstLeg.start;
                    }

                    if (relevantPlace != null) {
                        // Integer division truncates toward zero, so 150 000 ms gives 2 minutes
                        // ("starting in"), while 90 000 ms gives 1 minute. A departure already in
                        // the past gives 0 or a negative number. The last two both take the
                        // "immediately" text.
                        int timeInMins = (int) (timeDiffMillis / DateUtils.MINUTE_IN_MILLIS);
                        if (timeInMins <= 1) {
                            txtInfo.setText(getContext().getString(R.string.trips_immediately, relevantPlace.getPlaceTitle()));
                        } else {
                            txtInfo.setText(getContext().getString(R.string.trips_starting_in,
                                    TimeUtils.formatTimeString(getContext(), timeInMins), relevantPlace.getPlaceTitle()));
                        }
                    }
                }
            }
        }
    }

    private boolean isCarSharing(List<Route> routes) {
        for (Route route : routes) {
            if (MobilitygroupType.CAR_SHARING.equals(route.mobilityGroupType)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the providerId of the first car-sharing route, or null if there is none. It is
     * called only after isCarSharing has returned true, so a match is found there.
     */
    private String getCarSharingProviderName(List<Route> routes) {
        for (Route route : routes) {
            if (MobilitygroupType.CAR_SHARING.equals(route.mobilityGroupType)) {
                return route.providerId;
            }
        }
        return null;
    }
}
