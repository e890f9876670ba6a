/*
 * Shows a car2go vehicle found at a mobility point and lets the user reserve it or continue to
 * payment profiles, relying on AbstractCar2goActivity for layout, booking and cancellation. The
 * mobility point travels as a Serializable intent extra and is read back in each method. Its first
 * detail entry gives the vehicle, and its booking attributes decide the hardware version.
 */
package com.ixtatia.cynenix.android.activities.car2go;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.ixtatia.cynenix.android.models.Car2goDetails;
import com.ixtatia.cynenix.android.models.PlaceMobilityPointAndTripSearch;
import com.ixtatia.cynenix.android.models.booking.BookingCar2Go;
import com.ixtatia.cynenix.android.models.v9.Mobilitypoint;
import com.ixtatia.cynenix.android.models.v9.Order;
import com.ixtatia.cynenix.android.models.v9.Vehicle;

import java.io.Serializable;

public class Car2goMobilitypointActivity extends AbstractCar2goActivity {

    private String car2GoHW = "";

    public static Intent createIntent(Context context, Mobilitypoint place) {
        Intent intent = new Intent(context, Car2goMobilitypointActivity.class);
        // The cast selects the Serializable putExtra overload; each method reads the value back
        // with getSerializableExtra.
        intent.putExtra("mobilitypoint", (Serializable) place);
        return intent;
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Mobilitypoint mobilitypoint = (Mobilitypoint) getIntent().getSerializableExtra("mobilitypoint");
        Order.Car2GoOrderDetails car2GoDetails = new Order.Car2GoOrderDetails(mobilitypoint.bookingAttributes);
        // HW3 when the booking attributes say a smartphone is needed, otherwise HW2.
        car2GoHW = car2GoDetails.isSmartPhoneNeeded() ? "HW3" : "HW2";

        setHW(car2GoHW);
    }

    @Override
    protected Car2goDetails getCar2goDetails() {

        Mobilitypoint mobilitypoint = (Mobilitypoint) getIntent().getSerializableExtra("mobilitypoint");
        PlaceMobilityPointAndTripSearch origin = mobilitypoint.place;
        Double lat = mobilitypoint.getPosition().latitude;
        Double lng = mobilitypoint.getPosition().longitude;
        Vehicle vehicle = mobilitypoint.details.get(0).vehicle;
        // Unlike the leg screen, the position comes from getPosition and bookability comes from
        // the mobility point itself.
        return new Car2goDetails(origin, vehicle, mobilitypoint.bookable, lat, lng);
    }

    @Override
    protected void onPrimaryActionClicked() {
        Mobilitypoint mobilitypoint = (Mobilitypoint) getIntent().getSerializableExtra("mobilitypoint");
        // Matches the shown label against two strings, and any other label is ignored.
        if (primaryActionTextView.getText().equals(getString(2131821541)))
            bookCar2Go(mobilitypoint, getString(2131821541), BookingCar2Go.BookingState.RESERVED);
        else if (primaryActionTextView.getText().equals(getString(2131820742))) {
            getPaymentProfiles();
        }
    }

    @Override
    protected void onSecondaryActionClicked() {
        confirmCancelReservation();

    }

    private void bookCar2Go(Mobilitypoint place, String bookingType, BookingCar2Go.BookingState hint) {
        double lat = place.getPosition().latitude;
        double lng = place.getPosition().longitude;

        Vehicle vehicle = place.details.get(0).vehicle;
        // Books the first detail's vehicle at the mobility point's position with provider
        // "car2go".
        checkAndBookCar2go(BookingCar2Go.BookingState.RESERVED, vehicle.id, "car2go", bookingType, lat, lng);
    }
}
