/*
 * Shows a car2go vehicle from one leg of a trip and lets the user reserve it or continue to
 * payment profiles, relying on AbstractCar2goActivity for layout, booking and cancellation. Each
 * method reads the leg and trip back from the launch intent extras built by createIntent, and
 * always takes the leg's first vehicle. onCreate derives the hardware version from that vehicle
 * and passes it to setHW.
 */
package com.ixtatia.cynenix.android.activities.car2go;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.ixtatia.cynenix.android.models.Car2goDetails;
import com.ixtatia.cynenix.android.models.PlaceMobilityPointAndTripSearch;
import com.ixtatia.cynenix.android.models.booking.BookingCar2Go;
import com.ixtatia.cynenix.android.models.v9.FavoriteConnection;
import com.ixtatia.cynenix.android.models.v9.Leg;
import com.ixtatia.cynenix.android.models.v9.Order;
import com.ixtatia.cynenix.android.models.v9.Trip;
import com.ixtatia.cynenix.android.models.v9.Vehicle;

public class Car2goLegActivity extends AbstractCar2goActivity {

    private String car2GoHW = "";

    public static Intent createIntent(Context context, FavoriteConnection connection, Trip trip, String source, Leg leg) {
        Intent intent = new Intent(context, Car2goLegActivity.class);
        intent.putExtra("route", source);
        intent.putExtra("leg", leg);
        // A missing connection is replaced by a SAVED FavoriteConnection around the trip, so the
        // connection extra is never null.
        if (connection == null) {
            connection = new FavoriteConnection(FavoriteConnection.ConnectionState.SAVED, trip, null, null, null);
        }
        intent.putExtra("connection", connection);
        intent.putExtra("trip", trip);
        return intent;
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Leg leg = (Leg) getIntent().getSerializableExtra("leg");
        Vehicle vehicleData = leg.vehicles.get(0);
        // Vehicles whose properties say a smartphone is needed are HW3, and all others are HW2.
        car2GoHW = new Order.Car2GoOrderDetails(vehicleData.vehicleInfoPropertiesMap).isSmartPhoneNeeded() ? "HW3" : "HW2";

        setHW(car2GoHW);
    }

    @Override
    protected Car2goDetails getCar2goDetails() {

        Leg leg = (Leg) getIntent().getSerializableExtra("leg");
        PlaceMobilityPointAndTripSearch origin = leg.start;
        Vehicle vehicle = leg.vehicles.get(0);

        Trip trip = (Trip) getIntent().getSerializableExtra("trip");
        Double lat = origin.geoPoint.lat;
        Double lng = origin.geoPoint.lng;

        // The position comes from the leg start, and bookability comes from the whole trip rather
        // than from the leg.
        return new Car2goDetails(origin, vehicle, trip.isBookable(), lat, lng);
    }

    @Override
    protected void onPrimaryActionClicked() {
        // The action is chosen by the label currently shown: one string starts a reservation,
        // another opens payment profiles, and any other label does nothing.
        if (primaryActionTextView.getText().equals(getString(2131821541))) {
            bookCar2Go(getString(2131821541));
        } else if (primaryActionTextView.getText().equals(getString(2131820742))) {
            getPaymentProfiles();
        }
    }

    @Override
    protected void onSecondaryActionClicked() {
        confirmCancelReservation();

    }

    private void bookCar2Go(String bookingType) {
        Leg leg = (Leg) getIntent().getSerializableExtra("leg");
        PlaceMobilityPointAndTripSearch origin = leg.start;
        Vehicle vehicle = leg.vehicles.get(0);
        double lat = origin.geoPoint.lat;
        double lng = origin.geoPoint.lng;
        // Always asks for a RESERVED booking with provider "car2go"; bookingType is the label
        // string that triggered it.
        checkAndBookCar2go(BookingCar2Go.BookingState.RESERVED, vehicle.id, "car2go", bookingType, lat, lng);
    }
}
