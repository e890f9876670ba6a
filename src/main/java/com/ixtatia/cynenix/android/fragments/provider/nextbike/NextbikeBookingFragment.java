/*
 * Starts a bike booking from one of two sources: a trip leg with its route and connection, or a
 * mobility point with an optional bike number. onCreate reads every argument key, and any key the
 * chosen factory did not set comes back as null. The getters and setupButtons then branch on which
 * of leg and mobilitypoint is present. setupButtons wires onBooking only for a bookable mobility
 * point; in every other case the button opens an external app or its store page. A successful
 * booking is stored locally, triggers a sync and offers a jump to its connection. Request
 * subscriptions live in a CompositeDisposable that is disposed in onDestroy.
 */
package com.ixtatia.cynenix.android.fragments.provider.nextbike;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import com.ixtatia.cynenix.android.R;
import com.ixtatia.cynenix.android.activities.MainActivity;
import com.ixtatia.cynenix.android.database.OrderDAO;
import com.ixtatia.cynenix.android.models.v9.FavoriteConnection;
import com.ixtatia.cynenix.android.models.v9.Leg;
import com.ixtatia.cynenix.android.models.v9.Mobilitypoint;
import com.ixtatia.cynenix.android.models.v9.OrderViaConnection;
import com.ixtatia.cynenix.android.models.v9.OrderViaMobilityPoint;
import com.ixtatia.cynenix.android.models.v9.Route;
import com.ixtatia.cynenix.android.models.v9.Trip;
import com.ixtatia.cynenix.android.utils.PlaceString;
import com.ixtatia.cynenix.android.utils.SyncUtils;
import com.ixtatia.cynenix.android.utils.UIUtils;
import com.ixtatia.cynenix.android.utils.rxutils.ObservableIoTransformer;

import io.reactivex.disposables.CompositeDisposable;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class NextbikeBookingFragment extends NextBikeFragment {

    /**
     * These are argument keys; the trip is stored under the literal key "trip" in both the factory
     * and onCreate.
     */
    private static final String BUNDLE_MOBILITY_POINT = "mobility_point";
    private static final String BUNDLE_LEG_DETAILS = "leg_details";
    private static final String BUNDLE_ROUTE = "route";
    private static final String BUNDLE_NEXTBIKE_NUMBER = "nextbike_number";
    private static final String BUNDLE_CONNECTION = "connection";

    /**
     * Filled in onCreate from the arguments; leg, route and connection come from the leg factory,
     * and mobilitypoint and bikeNumber come from the point factory.
     */
    private Leg leg;
    private Route route;
    private String bikeNumber;
    private FavoriteConnection connection;
    private Mobilitypoint mobilitypoint;
    /**
     * Holds both booking request subscriptions so that onDestroy can dispose them together.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();

    /**
     * The connection may be null here, and onCreate then builds one around the trip.
     */
    public static NextbikeBookingFragment newInstance(Leg leg, Route route, Trip trip, FavoriteConnection connection) {
        final NextbikeBookingFragment fragment = new NextbikeBookingFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable(BUNDLE_LEG_DETAILS, leg);
        bundle.putSerializable(BUNDLE_ROUTE, route);
        bundle.putSerializable(BUNDLE_CONNECTION, connection);
        bundle.putSerializable("trip", trip);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * The number is only stored when it is non-empty, so otherwise getString returns null and
     * getBikeNumber falls back to the leg.
     */
    public static NextbikeBookingFragment newInstance(Mobilitypoint mobilitypoint, String number) {
        final NextbikeBookingFragment fragment = new NextbikeBookingFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable(BUNDLE_MOBILITY_POINT, mobilitypoint);
        if (!TextUtils.isEmpty(number)) {
            bundle.putSerializable(BUNDLE_NEXTBIKE_NUMBER, number);
        }
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The buttons are wired after the base class has filled its views, using the same root
        // view.
        setupButtons(view);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mobilitypoint = getArguments().getParcelable(BUNDLE_MOBILITY_POINT);
        leg = (Leg) getArguments().getSerializable(BUNDLE_LEG_DETAILS);
        route = (Route) getArguments().getSerializable(BUNDLE_ROUTE);
        final Trip trip = (Trip) getArguments().getSerializable("trip");
        bikeNumber = getArguments().getString(BUNDLE_NEXTBIKE_NUMBER);
        connection = (FavoriteConnection) getArguments().getSerializable(BUNDLE_CONNECTION);
        mobilitypoint = getArguments().getParcelable(BUNDLE_MOBILITY_POINT);
        // A point-based instance has no connection and no trip argument, so it gets a SAVED
        // connection whose trip is null.
        if (connection == null) {
            connection = new FavoriteConnection(FavoriteConnection.ConnectionState.SAVED, trip, null, null, null);
        }
    }

    private void setupButtons(View view) {
        final Button actionButton = (Button) view.findViewById(R.id.nextbikedetail_button_action);
        final Button optionsButton = (Button) view.findViewById(R.id.nextbikedetail_button_option);
        // The options button is always hidden here; only the action button is used.
        optionsButton.setVisibility(View.GONE);
        actionButton.setVisibility(View.VISIBLE);

        // A missing or non-bookable point makes the button open the external app; only a bookable
        // point books in-app.
        if (mobilitypoint == null || !mobilitypoint.bookable) {
            actionButton.setText(2131822154);
            actionButton.setOnClickListener(clickedView -> openNextbikeApp());
        } else {
            actionButton.setText(2131820712);
            actionButton.setOnClickListener(clickedView -> onBooking());
        }
    }

    protected void openNextbikeApp() {
        final String name = "de.nextbike";
        // The launch intent is null when the package is not installed, and the code then falls
        // back to a market: URI for that package's store listing.
        final Intent intent = getActivity().getPackageManager().getLaunchIntentForPackage(name);
        if (intent != null) {
            startActivity(intent);
        } else {
            final Intent browserIntent = new Intent(Intent.ACTION_VIEW);
            browserIntent.setData(Uri.parse("market://details?id=" + name));
            startActivity(browserIntent);
        }
    }

    protected void onBooking() {
        if (mobilitypoint != null) {
            // The details are copied into a new list so that the removals below leave the point's
            // own list untouched.
            List<Mobilitypoint.Detail> details = new ArrayList<>(mobilitypoint.details);
            // We only want a single bike in a booking
            for (int i = 0; i < details.size(); i++) {
                // Each detail is matched by vehicle id against getBikeNumber, and after a removal
                // i is stepped back so the element that shifted into slot i is checked next.
                // Example: ids [A, B, C] with number B: A is removed and i returns to 0, B is
                // kept, C is removed, leaving [B]. If no id matches, the list ends up empty.
                if (!details.get(i).vehicle.id.equals(getBikeNumber())) {
                    details.remove(i);
                    i--;
                }
            }

            // The new point keeps every field of the original except the details, which now hold
            // only the chosen bike.
            Mobilitypoint copyMobilitypoint = new Mobilitypoint(mobilitypoint.place,
                    mobilitypoint.id,
                    mobilitypoint.detailType,
                    mobilitypoint.name,
                    mobilitypoint.mobilitygroupType,
                    mobilitypoint.providerId,
                    mobilitypoint.providerLocationId,
                    details,
                    mobilitypoint.properties,
                    mobilitypoint.bookingAttributes,
                    mobilitypoint.bookable,
                    mobilitypoint.reservationPossible,
                    mobilitypoint.agencies);

            OrderViaMobilityPoint order = new OrderViaMobilityPoint(copyMobilitypoint, null, null);
            // A progress dialog is shown before the request, and each callback below hides it
            // again.
            UIUtils.showProgressDialog(getActivity(), 2131822099, "nextbike");
            // The request passes through ObservableIoTransformer and is added to the disposables
            // so that onDestroy ends it.
            disposables.add(getOrderService().invoke().createMobilitypointBooking(order)
                    .compose(new ObservableIoTransformer<>())
                    .subscribe(resultOrder -> {
                        // The returned order is stored through OrderDAO, and a sync is requested
                        // for the connections authority.
                        OrderDAO.set(resultOrder).subscribe();
                        SyncUtils.requestSync("com.ixtatia.cynenix.android.provider.connections");
                        // The activity is captured once, so the snackbar action builds the
                        // MainActivity intent for the order's connection id with that same
                        // instance.
                        final Activity activity = getActivity();
                        UIUtils.hideProgressDialog(activity);
                        getSnackbarManager().showInfo(R.string.nextbike_booked_message,
                                snackbar -> startActivity(MainActivity.createIntent(activity, resultOrder.connectionId)));
                    }, throwable -> {
                        // Any error hides the dialog and shows a fixed error string; the
                        // throwable's details are not shown.
                        UIUtils.hideProgressDialog(getActivity());
                        String string = getString(2131822843);
                        getSnackbarManager().showError(string);
                    }));
        } else {
            // The order is built from the connection, which may be the one created in onCreate,
            // and the route's uuid; the remaining arguments are null.
            final OrderViaConnection order = new OrderViaConnection(null, null, connection, route.uuid, null, null, null);
            UIUtils.showProgressDialog(getActivity(), 2131822099, "nextbike");
            // Success and error handling match the point branch, but the order goes through
            // createBooking.
            disposables.add(getOrderService().invoke().createBooking(order)
                    .compose(new ObservableIoTransformer<>())
                    .subscribe(resultOrder -> {
                        OrderDAO.set(resultOrder).subscribe();
                        SyncUtils.requestSync("com.ixtatia.cynenix.android.provider.connections");
                        final Activity activity = getActivity();
                        UIUtils.hideProgressDialog(activity);
                        getSnackbarManager().showInfo(R.string.nextbike_booked_message,
                                snackbar -> startActivity(MainActivity.createIntent(activity, resultOrder.connectionId)));
                    }, throwable -> {
                        UIUtils.hideProgressDialog(getActivity());
                        String string = getString(2131822843);
                        getSnackbarManager().showError(string);
                    }));
        }
    }

    @Override
    public void onDestroy() {
        // The booking callbacks use the activity and the snackbar, so they end with the fragment.
        disposables.dispose();
        super.onDestroy();
    }

    @Override
    protected Calendar getStartTime() {
        // Without a leg or a departure time, the start falls back to the current time, so the date
        // view always gets a start.
        if (leg == null || leg.getRealOrPlanedDepartureTime() == null) {
            return Calendar.getInstance();
        } else {
            return leg.getRealOrPlanedDepartureTime();
        }
    }

    @Override
    protected Calendar getEndTime() {
        // Without a leg the end time is null, and that null is passed on to the date and place
        // view.
        if (leg == null) {
            return null;
        } else {
            return leg.getRealOrPlanedArrivalTime();
        }
    }

    @Override
    protected String getOrigin() {
        // The point's place name takes precedence over the leg's start.
        if (mobilitypoint != null) {
            return mobilitypoint.place.name;
        } else if (leg != null) {
            return new PlaceString(leg.start).formatShort();
        } else {
            return null;
        }
    }

    @Override
    protected String getDestination() {
        // Only a leg provides a destination; point-based screens get null.
        if (leg != null) {
            return new PlaceString(leg.end).formatShort();
        } else {
            return null;
        }
    }

    @Override
    protected int getStatusDrawable() {
        // A booking that has not been made shows no status: 0 clears the icon, and a null text
        // hides the status view in the base class.
        return 0;
    }

    @Override
    protected String getStatusText() {
        return null;
    }

    @Override
    protected String getBikeNumber() {
        // The explicit number comes first, then the leg's first vehicle id, and otherwise the
        // result is null.
        if (!TextUtils.isEmpty(bikeNumber)) {
            return bikeNumber;
        } else if (leg != null && leg.vehicles != null && !leg.vehicles.isEmpty()) {
            return leg.vehicles.get(0).id;
        }
        return null;
    }

    @Override
    protected String getBikeCode() {
        // A null code hides the code row in the base class.
        return null;
    }
}
