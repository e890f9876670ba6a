/*
 * Shows details for one leg of a route, or for an order carried by the intent. On a fresh start
 * the base onCreate first shows a loading fragment. openDetails then replaces it with the real
 * screen, on creation and again on each new intent. Intents with the view-order action go to a
 * provider details screen. All others are routed by createFragment, which looks at the leg's first
 * vehicle, the route's mobility group type and any order stored for the route. A null result from
 * createFragment makes replaceFragment finish the activity.
 */
package com.ixtatia.cynenix.android.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.ixtatia.cynenix.android.fragments.CarPoolingLegDetailsFragment;
import com.ixtatia.cynenix.android.fragments.OEPNVLegDetailsFragment;
import com.ixtatia.cynenix.android.fragments.SearchLoadingFragment;
import com.ixtatia.cynenix.android.fragments.map.FootPathFragment;
import com.ixtatia.cynenix.android.fragments.provider.mytaxi.MyTaxiBookingFragment;
import com.ixtatia.cynenix.android.fragments.provider.mytaxi.MyTaxiDetailsFragment;
import com.ixtatia.cynenix.android.fragments.provider.nextbike.NextbikeBookingFragment;
import com.ixtatia.cynenix.android.fragments.provider.nextbike.NextbikeDetailsFragment;
import com.ixtatia.cynenix.android.models.v9.FavoriteConnection;
import com.ixtatia.cynenix.android.models.v9.Leg;
import com.ixtatia.cynenix.android.models.v9.Order;
import com.ixtatia.cynenix.android.models.v9.Route;
import com.ixtatia.cynenix.android.models.v9.Trip;

import java.util.UUID;

public class LegDetailsActivity extends BaseFragmentHostActivity {

    /**
     * Trip, route, leg and connection go in as separate extras. createFragment dereferences the
     * route extra and tolerates null for a leg that is not inspected or for the connection.
     */
    public static Intent createIntent(Context context, Trip trip, Route route,
                                      Leg leg, FavoriteConnection connection) {
        Intent i = new Intent(context, LegDetailsActivity.class);
        i.putExtra("trip", trip);
        i.putExtra("leg", leg);
        i.putExtra("route", route);
        i.putExtra("connection", connection);
        return i;
    }

    /**
     * This action sends the intent to openFromNotification instead of through the leg routing in
     * createFragment.
     */
    public static Intent createIntent(Context context, Order order) {
        Intent intent = new Intent(context, LegDetailsActivity.class);
        intent.setAction("com.ixtatia.cynenix.android.intent.action.ACTION_VIEW_ORDER");
        intent.putExtra("order", order);
        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        openDetails();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent makes openDetails and createFragment read the new extras
        // rather than those the activity started with.
        setIntent(intent);
        openDetails();
    }

    private void openDetails() {
        if ("com.ixtatia.cynenix.android.intent.action.ACTION_VIEW_ORDER".equals(getIntent().getAction())) {
            openFromNotification();
        } else {
            // Uses the untagged replace, so the loading fragment is swapped out without a back
            // stack entry.
            replaceFragment(createFragment());
        }
    }

    private void openFromNotification() {
        Order order = (Order) getIntent().getSerializableExtra("order");
        // Only "mytaxi" and "nextbike" orders get a details screen; for other providers the
        // loading fragment stays.
        if ("mytaxi".equals(order.provider)) {
            replaceFragment(MyTaxiDetailsFragment.newInstance(order));
        } else if ("nextbike".equals(order.provider)) {
            replaceFragment(NextbikeDetailsFragment.newInstance(order));
        }
    }

    private Fragment createFragment() {
        Route route = (Route) getIntent().getSerializableExtra("route");
        Leg leg = (Leg) getIntent().getSerializableExtra("leg");
        FavoriteConnection connection = (FavoriteConnection) getIntent().getSerializableExtra("connection");

        // A first vehicle of type FUSSWEG shows the foot path map before the route's mobility
        // group type is checked at all.
        if (leg != null && leg.vehicles != null && leg.vehicles.get(0).vehicleType != null) {
            switch (leg.vehicles.get(0).vehicleType) {
                case FUSSWEG:
                    return FootPathFragment.Companion.newInstance(leg);
            }
        }

        // With no mobility group type there is nothing to route on. Returning null also makes
        // replaceFragment call finish.
        if (route.mobilityGroupType == null) {
            finish();
            return null;
        }
        Trip trip = (Trip) getIntent().getSerializableExtra("trip");

        // Example: a WALKING route with a null leg hits the break and then the final return null,
        // which closes the activity.
        switch (route.mobilityGroupType) {
            case WALKING:
                if (leg != null) {
                    return FootPathFragment.Companion.newInstance(leg);
                }
                break;
            case PUBLIC_TRANSPORT:
            case RAIL:
                if (leg.travelMode != null) {
                    switch (leg.travelMode) {
                        case WALKING:
                            return FootPathFragment.Companion.newInstance(leg);
                        default:
                            // Connection id and order stay null without a connection. Otherwise
                            // the order is looked up by route UUID in the connection's orders. A
                            // new random UUID string is generated on every call.
                            Integer connectionId = null;
                            Order order = null;
                            if (connection != null) {
                                connectionId = connection.connectionId;
                                order = connection.getOrders().containsKey(route.uuid) ? connection.getOrders().get(route.uuid) : null;
                            }
                            return OEPNVLegDetailsFragment.newInstance(trip, leg, route, connectionId, order, UUID.randomUUID().toString());
                    }
                } else {
                    Integer connectionId = null;
                    Order order = null;
                    if (connection != null) {
                        connectionId = connection.connectionId;
                        order = connection.getOrders().containsKey(route.uuid) ? connection.getOrders().get(route.uuid) : null;
                    }
                    return OEPNVLegDetailsFragment.newInstance(trip, leg, route, connectionId, order, UUID.randomUUID().toString());
                }
            case BIKE_SHARING:
                // An order already stored under this route's UUID opens its details; otherwise the
                // booking screen is shown. TAXI below follows the same pattern with the mytaxi
                // fragments.
                if (connection != null && connection.getOrders().containsKey(route.uuid)) {
                    return NextbikeDetailsFragment.newInstance(connection.getOrders().get(route.uuid));
                }
                return NextbikeBookingFragment.newInstance(leg, route, trip, connection);

            case RIDE_SHARING:
                // Ride sharing always gets the car pooling screen, with no order lookup.
                return CarPoolingLegDetailsFragment.newInstance(leg, route);
            case TAXI:
                if (connection != null && connection.getOrders().containsKey(route.uuid)) {
                    return MyTaxiDetailsFragment.newInstance(connection.getOrders().get(route.uuid));
                }
                return MyTaxiBookingFragment.newInstance(trip, leg, route, connection);
        }

        // Reached by WALKING without a leg and by any group type not listed above.
        return null;
    }

    @Override
    public Fragment getFragment() {
        // Shown first by the base onCreate and replaced straight away by openDetails.
        return SearchLoadingFragment.newInstance();
    }

    @Override
    public int getTitleResId() {
        return 2131822773;
    }

}
