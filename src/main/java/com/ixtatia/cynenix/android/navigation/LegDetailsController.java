/*
 * Chooses the intent that opens a trip leg's details. It picks the car2go screen or the generic
 * one from the provider id of the order or, when there is no order, of the leg's route.
 */
package com.ixtatia.cynenix.android.navigation;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.ixtatia.cynenix.android.activities.LegDetailsActivity;
import com.ixtatia.cynenix.android.activities.car2go.Car2goLegActivity;
import com.ixtatia.cynenix.android.models.v9.FavoriteConnection;
import com.ixtatia.cynenix.android.models.v9.Leg;
import com.ixtatia.cynenix.android.models.v9.Order;
import com.ixtatia.cynenix.android.models.v9.Route;
import com.ixtatia.cynenix.android.models.v9.Trip;

public class LegDetailsController {

	public static Intent getLegDetailsIntent(Context context, Order order, FavoriteConnection connection, Trip trip, Route legRoute, Leg leg){
		// When an order is given its provider is used even if null, with no fallback to the
		// route's provider. Example: order.provider "car2go" picks the car2go screen whatever the
		// route says.
		String providerId = null;
		if (order != null){
			providerId = order.provider;
		} else if (legRoute != null && legRoute.providerId != null) {
			providerId = legRoute.providerId;
		}
		if (!TextUtils.isEmpty(providerId)) {
			switch (providerId) {
				case "car2go":
					return Car2goLegActivity.createIntent(context, connection, trip, legRoute.uuid, leg);
				default:
					// Providers other than car2go open the generic screen, built from the order
					// when one exists and otherwise from trip, route, leg and connection.
					return order != null ? LegDetailsActivity.createIntent(context, order) : LegDetailsActivity.createIntent(context, trip, legRoute, leg, connection);
			}
		} else {
			// A null or empty provider also falls back to the generic screen built from trip,
			// route, leg and connection.
			return LegDetailsActivity.createIntent(context, trip, legRoute, leg, connection);
		}
	}

}
