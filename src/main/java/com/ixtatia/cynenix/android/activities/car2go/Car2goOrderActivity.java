/*
 * Shows an existing car2go booking and adapts the action buttons to its state, relying on
 * AbstractCar2goActivity for the shared layout, payment profile lookup and cancellation. onCreate
 * reads the booking from the launch intent and registers its id and object with the base class. It
 * then sets the hardware version from the vehicle and lays out the screen by booking state. The
 * click handlers re-read the booking and set its id again before delegating, so the base class
 * acts on this intent's booking.
 */
package com.ixtatia.cynenix.android.activities.car2go;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.ixtatia.cynenix.android.fragments.dialogs.SelectProfileDialogFragment;
import com.ixtatia.cynenix.android.models.Car2goDetails;
import com.ixtatia.cynenix.android.models.PlaceMobilityPointAndTripSearch;
import com.ixtatia.cynenix.android.models.PlaceType;
import com.ixtatia.cynenix.android.models.booking.BookingCar2Go;
import com.ixtatia.cynenix.android.models.v9.Order;
import com.ixtatia.cynenix.android.models.v9.SerializableLatLng;
import com.ixtatia.cynenix.android.utils.StringUtils;

public class Car2goOrderActivity extends AbstractCar2goActivity implements SelectProfileDialogFragment.SelectProfileListener {

    private static final String TAG = Car2goOrderActivity.class.getName();

    private String car2GoHW = "";

    public static Intent createIntent(Context context, Order order, BookingCar2Go bookingCar2Go) {
        Intent intent = new Intent(context, Car2goOrderActivity.class);
        intent.putExtra("com.ixtatia.cynenix.android.ORDER", order);
        intent.putExtra("com.ixtatia.cynenix.android.BOOKING", bookingCar2Go);
        return intent;
    }

    @Override
    protected Car2goDetails getCar2goDetails() {
        BookingCar2Go bookingCar2Go = (BookingCar2Go) getIntent().getSerializableExtra("com.ixtatia.cynenix.android.BOOKING");
        // The place is a STATION at the vehicle's coordinates, labelled with the booking's start
        // address; its other fields stay null.
        PlaceMobilityPointAndTripSearch placeMobilityPointAndTripSearch = new PlaceMobilityPointAndTripSearch(PlaceType.STATION, null, new SerializableLatLng(bookingCar2Go.vehicle.latitude, bookingCar2Go.vehicle.longitude), null, null, bookingCar2Go.startAddress);
        return new Car2goDetails(placeMobilityPointAndTripSearch, bookingCar2Go.vehicle, bookingCar2Go.createdAt, true);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final BookingCar2Go booking = (BookingCar2Go) getIntent().getSerializableExtra("com.ixtatia.cynenix.android.BOOKING");
        setBookingId(booking.id);
        setBookingCar2Go(booking);
        this.car2GoHW = booking.vehicle.hardwareVersion.toString();


        setHW(car2GoHW);
        // Enabled first so that updateCar2goBookingLayoutState can disable it again for
        // ACTIVE_PENDING.
        primaryActionView.setEnabled(true);
        updateCar2goBookingLayoutState(booking);
    }

    private void updateCar2goBookingLayoutState(final BookingCar2Go booking) {
        if (booking != null) {
            // Sets up the legal text for every non-null booking before the state decides whether
            // that text is shown.
            StringUtils.linkifyUnderscores(getString(2131820781), legal,getString(2131822786));
            switch (booking.state) {
                // While activation is pending, only a shimmering, disabled primary label remains;
                // the legal text keeps its space but is hidden.
                case ACTIVE_PENDING:
                    secondaryActionView.setVisibility(View.GONE);
                    primaryActionTextView.setText(getString(2131822781));
                    primaryActionView.setEnabled(false);
                    getShimmer().start(primaryActionTextView);
                    legal.setVisibility(View.INVISIBLE);
                    break;
                // A reservation offers the payment step as the primary action and fades the cancel
                // view in over 300 ms.
                case RESERVED:
                    primaryActionTextView.setText(getText(2131820742));
                    secondaryActionView.setVisibility(View.VISIBLE);
                    secondaryActionView.animate().alpha(1).scaleX(1).scaleY(1).setDuration(300).start();
                    primaryActionTextView.setCompoundDrawablesWithIntrinsicBounds(2131230973, 0, 0, 0);
                    legal.setVisibility(View.VISIBLE);
                    break;
                // An active rental hides all actions. For HW3 vehicles the end-rental screen opens
                // at once, while other versions stay on this screen.
                case ACTIVE:
                    secondaryActionView.setVisibility(View.GONE);
                    primaryActionView.setVisibility(View.GONE);
                    legal.setVisibility(View.GONE);
                    if (booking.vehicle.hardwareVersion.toString().equals("HW3"))
                        startActivity(Car2goEndRentalActivity.createIntent(Car2goOrderActivity.this, booking.id));
                    break;
                // Any other state hides both actions, the same as a null booking below.
                default:
                    legal.setVisibility(View.INVISIBLE);
                    secondaryActionView.setVisibility(View.GONE);
                    primaryActionView.setVisibility(View.GONE);
                    break;
            }
        } else {
            legal.setVisibility(View.INVISIBLE);
            secondaryActionView.setVisibility(View.GONE);
            primaryActionView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onPrimaryActionClicked() {
        final BookingCar2Go booking = (BookingCar2Go) getIntent().getSerializableExtra("com.ixtatia.cynenix.android.BOOKING");
        // Re-registers the id so the base class works on this intent's booking; only the payment
        // label triggers an action.
        setBookingId(booking.id);

        if (primaryActionTextView.getText().equals(getString(2131820742))) {
            getPaymentProfiles();
        }
    }

    @Override
    protected void onSecondaryActionClicked() {
        final BookingCar2Go booking = (BookingCar2Go) getIntent().getSerializableExtra("com.ixtatia.cynenix.android.BOOKING");
        setBookingId(booking.id);
        // Cancellation confirmation runs after the id is set, so it targets this booking.
        confirmCancelReservation();
    }
}
