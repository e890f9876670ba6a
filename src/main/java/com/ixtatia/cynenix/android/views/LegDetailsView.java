/*
 * Builds the row for one leg of a trip by inflating a shared layout and filling it from the leg,
 * its neighbouring legs and the route that owns it. The full constructor runs a fixed sequence:
 * initMembers looks up the child views, initTextValues writes times, addresses, line, provider and
 * price text plus one station row per step, handleVisibility hides the parts that do not apply,
 * initClickListener wires either a steps toggle or a trip-detail callback, and
 * initIconAndColorOfLeg tints the leg badge. The short constructor builds a platform-change row
 * between two legs and puts its text into the walking line. stepsExpanded is the only field that
 * changes after construction.
 */
package com.ixtatia.cynenix.android.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Space;
import android.widget.TextView;

import com.ixtatia.cynenix.android.CynenixApp;
import com.ixtatia.cynenix.android.R;
import com.ixtatia.cynenix.android.models.v9.FavoriteConnection;
import com.ixtatia.cynenix.android.models.v9.Leg;
import com.ixtatia.cynenix.android.models.v9.MobilitygroupType;
import com.ixtatia.cynenix.android.models.v9.Price;
import com.ixtatia.cynenix.android.models.v9.Route;
import com.ixtatia.cynenix.android.models.v9.Step;
import com.ixtatia.cynenix.android.models.v9.Trip;
import com.ixtatia.cynenix.android.models.v9.Vehicle;
import com.ixtatia.cynenix.android.utils.DeprecationUtils;
import com.ixtatia.cynenix.android.utils.I18n;
import com.ixtatia.cynenix.android.utils.PlaceString;
import com.ixtatia.cynenix.android.utils.PriceUtils;
import com.ixtatia.cynenix.android.utils.TimeUtils;
import com.ixtatia.cynenix.android.utils.TripUtils;
import com.ixtatia.cynenix.android.utils.UIUtils;

import java.util.Arrays;

/**
 * View for a single leg of a trip
 */
public class LegDetailsView extends LinearLayout {

    /**
     * Whether the station list under the leg is open; it starts collapsed and is flipped by a tap
     * on the duration container, but only for legs that have steps.
     */
    private boolean stepsExpanded = false;
    /**
     * Set by the caller; when true, showPrice switches the price text to a different text
     * appearance.
     */
    private boolean sameRoute = false;
    /**
     * firstLeg and lastLeg decide, for walking-style rows, whether the departure or the arrival
     * block stays visible and whether the address texts are limited to one line.
     */
    private boolean firstLeg = false;
    private boolean lastLeg = false;

    private TextView providerText;
    private TextView priceText;
    private TextView fromTimeText;
    private TextView fromAddressText;
    private TextView toTimeText;
    private TextView toAddressText;

    private View tripLegView;
    private View tripLegWalkingFirst;
    private View tripLegWalkingLast;
    private TextView walkingText;

    private ImageView legIcon;
    private TextView lineText;

    private Space firstElementSpace;
    private Space lastElementSpace;

    private LinearLayout stationContainer;
    private TextView dividerText;
    private TextView stepsText;
    private LinearLayout durationContainer;
    private LinearLayout iconContainer;
    private TextView durationText;

    /**
     * Receives taps on legs without steps; when it is null such a tap does nothing.
     */
    private OnClickTripDetails tripClickListener = null;

    /**
     * Callback for a tap on a leg row without intermediate steps; it gets back the trip, the leg
     * and the favourite connection that were passed to the constructor.
     */
    public interface OnClickTripDetails {
        void onTripDetailsClicked(Trip trip, Leg leg, FavoriteConnection favoriteConnection);
    }

    /**
     * The flags are stored before initMembers and the later steps because handleVisibility and
     * showPrice read them, and initMembers must run before the remaining steps because all of them
     * use the looked-up views.
     */
    public LegDetailsView(Context context, Trip trip, Leg previousLeg, Leg currentLeg, Leg nextLeg, Route currentRoute, boolean sameRoute, boolean isFirstLeg, boolean isLastLeg, FavoriteConnection connection, OnClickTripDetails tripClickListener) {
        super(context);
        // Inflating into this layout returns this layout itself, and for legs without steps that
        // becomes the tap target.
        View view = inflate(getContext(), 2131493173, this);

        this.sameRoute = sameRoute;
        this.firstLeg = isFirstLeg;
        this.lastLeg = isLastLeg;
        this.tripClickListener = tripClickListener;

        initMembers();

        initTextValues(trip, previousLeg, currentLeg, nextLeg, currentRoute);
        handleVisibility(currentLeg, currentRoute);
        initClickListener(trip, currentLeg, connection, view);
        initIconAndColorOfLeg(currentLeg, currentRoute);
    }

    /**
     * Builds a platform-change row between two legs; passing null to handleVisibility takes the
     * walking branch, and since firstLeg and lastLeg stay false only the walking text remains
     * while the times, addresses, badge, line and duration are hidden.
     */
    public LegDetailsView(Context context, Leg previousLeg, Leg currentLeg) {
        super(context);
        inflate(getContext(), 2131493173, this);
        initMembers();
        handleVisibility(null, null);
        setTextValuesForChangePlatformLeg(previousLeg, currentLeg);
    }

    private void setTextValuesForChangePlatformLeg(Leg previousLeg, Leg currentLeg) {
        // Minutes between the previous leg's arrival and this leg's departure; the cast applies to
        // the millisecond difference and integer division then truncates, so 150000 ms gives 2.
        int duration = (int) (currentLeg.getRealOrPlanedDepartureTime().getTimeInMillis() - previousLeg.getRealOrPlanedArrivalTime().getTimeInMillis()) / (1000 * 60);
        String formatedLine = "";
        // The line label falls back from the line name to the localised vehicle type and then to
        // the vehicle label; with no line at all it stays empty.
        if (currentLeg.line != null) {
            if (TextUtils.isEmpty(currentLeg.line.name)) {
                Vehicle vehicle = currentLeg.vehicles.get(0);
                if (vehicle != null && vehicle.vehicleType != null && vehicle.vehicleType.getLocalisation() > 0) {
                    formatedLine = getContext().getResources().getString(vehicle.vehicleType.getLocalisation());
                } else {
                    formatedLine = vehicle != null ? vehicle.label : null;
                }
            } else {
                formatedLine = currentLeg.line.name;
            }
        }
        String address = " ";
        // With platforms known on both sides the text names the arrival and the departure
        // platform; with only the departure platform it names that one; otherwise a single space
        // keeps the surrounding words apart.
        if (currentLeg.start != null && previousLeg.end != null && !TextUtils.isEmpty(currentLeg.start.platform) && !TextUtils.isEmpty(previousLeg.end.platform)) {
            address = " " + getResources().getString(2131821368, previousLeg.end.platform, currentLeg.start.platform) + " ";
        }
        else if (currentLeg.start != null && currentLeg.start.platform != null) {
            if (!TextUtils.isEmpty(currentLeg.start.platform)) {
                address = " " + getResources().getString(2131821367, currentLeg.start.platform) + " ";
            }
        }
        // Waits longer than ten minutes get a leading icon on the walking text; a wait of exactly
        // ten minutes does not.
        if (duration > 10) {
            Drawable drawable = DeprecationUtils.getDrawable(getContext(), 2131231428);
            walkingText.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
        }
        // The text joins a prefix string, the line label, the platform part, a second string and
        // the wait formatted by TimeUtils, in that order.
        String text = getResources().getString(2131822508) + " " + formatedLine + address + getResources().getString(2131821473) + " " + TimeUtils.formatTimeString(getContext(), duration);
        walkingText.setText(text);
    }

    /**
     * Resolves each child view once; every other method reads these fields, so this has to run
     * right after inflation.
     */
    private void initMembers() {
        providerText = (TextView) findViewById(R.id.txtProvider);
        priceText = (TextView) findViewById(R.id.txtPrice);
        fromTimeText = (TextView) findViewById(R.id.txtFromTime);
        fromAddressText = (TextView) findViewById(R.id.txtFromAddress);
        toTimeText = (TextView) findViewById(R.id.txtToTime);
        toAddressText = (TextView) findViewById(R.id.txtToAddress);
        
        tripLegView = findViewById(R.id.tripLegPublicTransport);
        tripLegWalkingFirst = findViewById(R.id.tripLegWalking);
        tripLegWalkingLast = findViewById(R.id.tripLegWalkingLast);
        walkingText = (TextView) findViewById(R.id.walkingText);

        legIcon = (ImageView) findViewById(R.id.legIcon);
        lineText = (TextView) findViewById(R.id.lineText);
        firstElementSpace = (Space) findViewById(R.id.firstElementSpace);
        lastElementSpace = (Space) findViewById(R.id.lastElementSpace);

        stationContainer = (LinearLayout) findViewById(R.id.stationContainer);
        dividerText = (TextView) findViewById(R.id.txtDivider);
        stepsText = (TextView) findViewById(R.id.txtSteps);
        durationText = (TextView) findViewById(R.id.txtDuration);
        durationContainer = (LinearLayout) findViewById(R.id.durationContainer);
        iconContainer = (LinearLayout) findViewById(R.id.iconContainer);

    }
    
    /**
     * Runs only when both leg and route are present; the background drawable is mutated before
     * tinting so the colour applies to this row's copy and not to other users of the same
     * drawable.
     */
    private void initIconAndColorOfLeg(Leg currentLeg, Route currentRoute) {
        if(currentLeg != null && currentRoute != null) {
            int legIconId = TripUtils.getIconIdForLeg(currentLeg, currentRoute.mobilityGroupType, true);
            GradientDrawable gradientDrawable = (GradientDrawable) DeprecationUtils.getDrawable(getContext(), 2131231422).mutate();
            gradientDrawable.setColor(TripUtils.getColorForLeg(currentLeg, currentRoute.mobilityGroupType));
            DeprecationUtils.setBackgroundToView(tripLegView, gradientDrawable);
            legIcon.setImageDrawable(DeprecationUtils.getDrawable(getContext(), legIconId));
        }


    }


    /**
     * Walking legs, and rows built without a leg or route, hide the times, addresses, badge,
     * provider and duration and show the walking text instead; of those rows, only the first leg
     * gets its departure block back and only the last leg its arrival block, each with its spacer.
     */
    private void handleVisibility(Leg currentLeg, Route currentRoute) {

        if (currentLeg == null || currentRoute == null || TripUtils.isWalking(currentLeg, currentRoute.mobilityGroupType)) {
            fromTimeText.setVisibility(View.GONE);
            fromAddressText.setVisibility(View.INVISIBLE);

            toTimeText.setVisibility(View.GONE);
            toAddressText.setVisibility(View.INVISIBLE);

            tripLegView.setVisibility(View.GONE);
            legIcon.setVisibility(View.GONE);

            walkingText.setVisibility(View.VISIBLE);

            providerText.setVisibility(View.GONE);

            durationContainer.setVisibility(View.GONE);

            // Address texts on an end of the row that is not the trip's start or end are limited
            // to a single line.
            if (!lastLeg) {
                toAddressText.setSingleLine();
            }
            
            if(!firstLeg) {
                fromAddressText.setSingleLine();
            }

            if (firstLeg) {
                fromAddressText.setVisibility(View.VISIBLE);
                tripLegWalkingFirst.setVisibility(VISIBLE);
                fromTimeText.setVisibility(View.VISIBLE);

                firstElementSpace.setVisibility(View.VISIBLE);
            }

            if(lastLeg) {
                toAddressText.setVisibility(View.VISIBLE);
                tripLegWalkingLast.setVisibility(View.VISIBLE);
                toTimeText.setVisibility(View.VISIBLE);

                lastElementSpace.setVisibility(View.VISIBLE);

            }
        }

        // The line label is hidden when there is no line name or when trimming it for the route's
        // mobility group leaves nothing; this check runs for every row, walking or not.
        if(currentLeg == null || currentLeg.line == null || (TextUtils.isEmpty(currentLeg.line.name) || TextUtils.isEmpty(TripUtils.trimLine(currentLeg.line.name, currentRoute != null ? currentRoute.mobilityGroupType : null)))) {
            lineText.setVisibility(View.GONE);
        }

        // Rows with steps show the divider and the steps label and apply the current expand state,
        // which is collapsed at construction.
        if(currentLeg != null && currentLeg.steps != null && !currentLeg.steps.isEmpty()) {
            setStepsVisible(stepsExpanded);
            dividerText.setVisibility(View.VISIBLE);
            stepsText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows or hides the station list and swaps the trailing icon on the steps label so both match
     * the same open or closed state.
     */
    private void setStepsVisible(boolean visible) {
        if (visible) {
            stationContainer.setVisibility(View.VISIBLE);
            stepsText.setCompoundDrawablesWithIntrinsicBounds(null, null, DeprecationUtils.getDrawable(getContext(), 2131231411), null);
        } else {
            stationContainer.setVisibility(View.GONE);
            stepsText.setCompoundDrawablesWithIntrinsicBounds(null, null, DeprecationUtils.getDrawable(getContext(), 2131231415), null);
        }
    }

    /**
     * Every text is filled here, including ones that handleVisibility hides later; the same
     * description goes to both the provider line and the walking line so whichever layout stays
     * visible shows it.
     */
    private void initTextValues(Trip trip, Leg previousLeg, Leg currentLeg, Leg nextLeg, Route currentRoute) {
        providerText.setText(getLocalizedVehicleDescription(previousLeg, currentLeg, nextLeg, trip));
        walkingText.setText(getLocalizedVehicleDescription(previousLeg, currentLeg, nextLeg, trip));

        // Times use the real value when available and the planned one otherwise, formatted as
        // clock time only.
        fromTimeText.setText(DateUtils.formatDateTime(getContext(), currentLeg.getRealOrPlanedDepartureTime().getTimeInMillis(), DateUtils.FORMAT_SHOW_TIME));
        durationText.setText(TimeUtils.formatTimeString(getContext(), TripUtils.getMinuteDurationForLeg(currentLeg)));


        if(currentLeg.start != null) {
            String fromAddress = new PlaceString(currentLeg.start).formatSingleLine();

            if (!TextUtils.isEmpty(currentLeg.start.platform)) {
                // Appends a comma, a platform label and the platform, so a start place with
                // platform 3 reads as the place text followed by the label and 3.
                fromAddress += ", " + getResources().getString(2131821526) + " " + currentLeg.start.platform;
            }

            fromAddressText.setText(fromAddress);
        }

        if(currentLeg.line != null && !TextUtils.isEmpty(currentLeg.line.name)) {
            String line = TripUtils.trimLine(currentLeg.line.name, currentRoute.mobilityGroupType);
            if(!TextUtils.isEmpty(line)) {
                lineText.setText(line);
            }
        }

        // The arrival time and the destination address are written only when an arrival time
        // exists.
        if(currentLeg.getRealOrPlanedArrivalTime() != null) {
            toTimeText.setText(DateUtils.formatDateTime(getContext(), currentLeg.getRealOrPlanedArrivalTime().getTimeInMillis(), DateUtils.FORMAT_SHOW_TIME));

            if (currentLeg.end != null) {
                String toAddress = new PlaceString(currentLeg.end).formatSingleLine();

                if (currentLeg.end.platform != null && !TextUtils.isEmpty(currentLeg.end.platform)) {
                    toAddress += ", " + getResources().getString(2131821526) + " " + currentLeg.end.platform;
                }

                toAddressText.setText(toAddress);
            }

        }

        // Sets a plural-aware count label from the number of steps and adds one station row per
        // step with its departure time and start name.
        if (currentLeg.steps != null && !currentLeg.steps.isEmpty()) {
            stepsText.setText(getResources().getQuantityString(2131689477, currentLeg.steps.size(), currentLeg.steps.size()));

            for(Step step : currentLeg.steps) {
                LegDetailsStationView stationView = new LegDetailsStationView(getContext(), step.getRealOrPlanedDepartureTime(), step.start.name);
                stationContainer.addView(stationView);
            }
        }
        // The price comes from the route rather than from the leg.
        showPrice(currentRoute);
    }

    /**
     * Legs with steps narrow the icon column to 75 dp, push it 80 dp down and let the duration
     * area toggle the station list; legs without steps make the whole row tappable and forward to
     * tripClickListener instead, so a row never gets both behaviours.
     */
    private void initClickListener(final Trip trip, final Leg leg, final FavoriteConnection favoriteConnection, View mainView) {
        if (leg.steps != null && !leg.steps.isEmpty()) {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(UIUtils.dipToPx(getContext(), 75), ViewGroup.LayoutParams.WRAP_CONTENT);
            params.topMargin = UIUtils.dipToPx(getContext(), 80);
            params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            iconContainer.setLayoutParams(params);

            durationContainer.setOnClickListener(v -> {
                // The flag is flipped before the view update, so the list state and the icon
                // always follow the same value.
                stepsExpanded = !stepsExpanded;
                setStepsVisible(stepsExpanded);
            });
        } else {
            mainView.setClickable(true);
            mainView.setOnClickListener(v -> {
                if(tripClickListener != null) {
                    tripClickListener.onTripDetailsClicked(trip, leg, favoriteConnection);
                }
            });
        }
    }

    /**
     * A fixed price is shown as formatted; an approximate price and any other non-fixed type are
     * each wrapped in their own format string.
     */
    private void showPrice(Route currentRoute){

        if (sameRoute) {
            priceText.setTextAppearance(getContext(), 2131886305);
        }

        // Nothing is written when the route has no cost list, so the text from the layout stays.
        if (currentRoute.costs != null && currentRoute.costs.allCosts != null) {
            Price price = PriceUtils.INSTANCE.getPrice(currentRoute.costs.allCosts);

            if (price != null) {
                // This local string shadows the field, which is why the view is reached through
                // this.priceText below.
                String priceText = I18n.formatCurrency(price, true, false, true);
                if (priceText != null) {
                    if (!Price.Type.FIXED.equals(price.type)) {
                        if (Price.Type.APPROXIMATE.equals(price.type)) {
                            priceText = String.format(getResources().getString(2131822326), priceText);
                        } else {
                            priceText = String.format(getResources().getString(2131822735), priceText);
                        }
                    }

                    this.priceText.setText(priceText);
                }
            } else {
                // A cost list from which no price can be resolved clears the text.
                this.priceText.setText("");
            }
        }
    }

    /**
     * Finds the route that contains the leg within the trip and returns that route's provider id.
     */
    private String getProvider(Leg leg, Trip trip) {
        return trip.getRoute(leg).providerId;
    }

    /**
     * Picks the label in two stages: first by the type of the first vehicle, where bicycles, walks
     * and taxis get their own text; otherwise by the route's mobility group, falling back to the
     * vehicle label, then the leg label, then a generic string when the group is unknown.
     */
    private String getLocalizedVehicleDescription(Leg previousLeg, Leg currentLeg, Leg nextLeg, Trip theTrip) {

        if(currentLeg != null
                && currentLeg.vehicles != null
                && currentLeg.vehicles.get(0) != null
                && currentLeg.vehicles.get(0).vehicleType != null) {
            switch(currentLeg.vehicles.get(0).vehicleType) {
                case FAHRRAD:
                    // Bicycle legs prefer the provider id and fall back to the leg's own label.
                    if (getProvider(currentLeg, theTrip) != null) {
                        return getProvider(currentLeg, theTrip);
                    }
                    else {
                        return currentLeg.label;
                    }

                case FUSSWEG:
                    String durationMin = TimeUtils.formatTimeString(getContext(), TripUtils.getMinuteDurationForLeg(currentLeg));
                    String address = "";

                    // A walk between two legs names both platforms when both are known, such as
                    // arriving on 2 and leaving from 5; with only the next leg's platform it names
                    // that one.
                    if (nextLeg != null && previousLeg != null && !TextUtils.isEmpty(nextLeg.start.platform) && !TextUtils.isEmpty(previousLeg.end.platform)) {
                        address = " " + getResources().getString(2131821368, previousLeg.end.platform, nextLeg.start.platform) + " ";
                    }
                    else if (nextLeg != null && !TextUtils.isEmpty(nextLeg.start.platform)) {
                        address = " " + getResources().getString(2131821367, nextLeg.start.platform) + " ";
                    }

                    // The result is a prefix string, the formatted walking duration and the
                    // optional platform part.
                    return CynenixApp.Companion.getAppContext().getString(2131821597) + " " + durationMin + address;

                case TAXI:
                    // One fixed provider id is shown verbatim; every other taxi gets the generic
                    // taxi string.
                    if ("mytaxi".equals(getProvider(currentLeg, theTrip))) {
                        return "mytaxi";
                    }
                    else {
                        return CynenixApp.Companion.getAppContext().getString(2131822879);
                    }
            }
        }

        // Reached for legs without a first vehicle type and for vehicle types the switch above
        // does not handle.
        MobilitygroupType mobilityGroupType = theTrip.getRoute(currentLeg).mobilityGroupType;

        if (mobilityGroupType == null) {
            if(currentLeg != null && currentLeg.vehicles != null && currentLeg.vehicles.get(0) != null && currentLeg.vehicles.get(0).label != null) {
                return
                        currentLeg.vehicles.get(0).label;
            }

            if(currentLeg != null && currentLeg.label != null) {
                return
                        currentLeg.label;
            }
            return CynenixApp.Companion.getAppContext().getString(2131822882);
        }

        // Rail and public transport use the line text with its terminus; sharing and rental use
        // the vehicle label; ride sharing uses the provider id; own car and own bike use the leg
        // label.
        switch(mobilityGroupType) {
            case RAIL:
                return
                        lineDescription(currentLeg);

            case PUBLIC_TRANSPORT:
                return
                        currentLeg != null ? lineDescription(currentLeg) : null;

            case CAR_SHARING:
            case CAR_RENTAL:
                return
                        currentLeg != null && currentLeg.vehicles != null ? currentLeg.vehicles.get(0).label : null;

            case RIDE_SHARING:
                return
                        currentLeg != null ? getProvider(currentLeg, theTrip) : null;

            case MYCAR:
                return
                        currentLeg != null ? currentLeg.label : null;

            case MYBIKE:
                return
                        currentLeg != null ? currentLeg.label : null;

            default:
                return CynenixApp.Companion.getAppContext().getString(2131822882);
        }
    }

    /**
     * Builds the line text from the line name, or from the first vehicle's label when the name is
     * empty, and adds a connector word and the terminus when a terminus exists.
     */
    private String lineDescription(Leg leg) {
        if (leg != null) {
            String terminus = "";
            String trainNo = "";

            if (leg.line != null && leg.line.terminus != null) {
                terminus = leg.line.terminus;
            }

            if (leg.line != null && leg.line.name != null) {
                trainNo = leg.line.name;
            }

            if (TextUtils.isEmpty(trainNo)) {
                if (!leg.vehicles.isEmpty()) {
                    trainNo = leg.vehicles.get(0).label;
                }
            }
            else if (leg.vehicles != null && !leg.vehicles.isEmpty()) {
                //case of leg contains a bus vehicle but no BUS or Bus or bus in trainNo
                String bus = getResources().getString(2131822855);
                // For a bus vehicle with no bus spelling in the name, the whole name is replaced
                // rather than prefixed, so "42" becomes just the bus text.
                if (leg.vehicles.get(0).vehicleType == Vehicle.Type.BUS) {
                    // The check covers the localised bus word and three fixed spellings, so a name
                    // such as Bus 42 is kept unchanged.
                    if (Arrays.stream(new String[]{bus, "Bus", "BUS", "bus"}).noneMatch(trainNo::contains)) {
                        trainNo = bus;
                    }
                }
            }

            if (TextUtils.isEmpty(terminus)) {
                return trainNo;
            }
            else {
                // Removes the STB prefix before joining, so the name STB 7 with a terminus gives
                // 7, then the connector string, then the terminus.
                return (!TextUtils.isEmpty(trainNo) ? trainNo.replace("STB ", "") + " " : "") + getResources().getString(2131821580) + " " + terminus;
            }
        } else {
            // A null leg yields an empty string rather than null.
            return "";
        }
    }
}
