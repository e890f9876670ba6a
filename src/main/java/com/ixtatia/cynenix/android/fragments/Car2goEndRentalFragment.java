/*
 * Screen that ends a shared car rental and then follows the booking until the server reports it as
 * finished. A click on the end button opens a confirmation dialog, then finishBooking sends a
 * FINAL state request. On success the button switches to an in-progress label and is disabled, and
 * pollHelper fetches the booking with interval 2000. Each fetched booking goes through
 * rentalObserver to processRental: ACTIVE stops polling, highlights the listed rental problems and
 * re-enables the button, while FINAL notifies the host activity, stops polling, requests a sync
 * and hides the button. The button label doubles as state, because onResume restarts polling only
 * while it shows the in-progress text.
 */
package com.ixtatia.cynenix.android.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ixtatia.cynenix.android.R;
import com.ixtatia.cynenix.android.models.booking.BookingCar2Go;
import com.ixtatia.cynenix.android.models.booking.BookingCar2goRequest;
import com.ixtatia.cynenix.android.models.booking.BookingErrorMapper;
import com.ixtatia.cynenix.android.utils.PollHelper;
import com.ixtatia.cynenix.android.utils.SyncUtils;
import com.ixtatia.cynenix.android.utils.UIUtils;
import com.ixtatia.cynenix.android.utils.rxutils.ObservableIoTransformer;
import com.cynenix.network.errors.CynenixApiException;
import com.cynenix.network.errors.CynenixHttpException;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.io.IOException;
import java.util.Locale;

import timber.log.Timber;

public class Car2goEndRentalFragment extends BaseFragment {

    @BindView(R.id.rental_key)
    TextView rentalKeyView;
    @BindView(R.id.rental_area)
    TextView rentalAreaView;
    @BindView(R.id.rental_doors)
    TextView rentalDoorsView;
    @BindView(R.id.rental_lights)
    TextView rentalLightsView;
    @BindView(R.id.rental_support)
    TextView rentalSupport;
    @BindView(R.id.rental_end)
    Button btnEndRental;
    @BindView(R.id.tvCarLicensePlate)
    TextView tvCarLicensePlate;
    /**
     * Set in onAttach from the host activity, which must implement OnRentalFinishedListener or the
     * cast there throws ClassCastException.
     */
    private OnRentalFinishedListener onRentalFinsihedListener;
    /**
     * Holds the finish request so onDestroy can dispose it if it is still running.
     */
    Disposable subscription;
    /**
     * The booking most recently received from polling, replaced on every result.
     */
    public BookingCar2Go bookingCar2Go;


    private PollHelper<BookingCar2Go> pollHelper;

    /**
     * Runs for each polled booking: it hides the progress dialog, keeps the booking, lets
     * processRental update the button and highlights, then shows the vehicle's plate number.
     */
    private final Consumer<BookingCar2Go> rentalObserver = bookingCar2Go -> {
        UIUtils.hideProgressDialog(getActivity());
        this.bookingCar2Go = bookingCar2Go;
        processRental(bookingCar2Go);
        tvCarLicensePlate.setText(this.bookingCar2Go.vehicle.plateNumber);
    };


    public interface OnRentalFinishedListener {
        void onRentalFinished(boolean finished);
    }

    /**
     * The booking id is stored under a prefixed key; onViewCreated and onEndRentalClick read it
     * back with the same key string, so all three must stay in step.
     */
    public static Car2goEndRentalFragment newInstance(String bookingId) {
        Bundle args = new Bundle();
        args.putString("com.ixtatia.cynenix.android." + "ID", bookingId);
        Car2goEndRentalFragment rentalFragment = new Car2goEndRentalFragment();
        rentalFragment.setArguments(args);
        return rentalFragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof Activity) {
            onRentalFinsihedListener = (OnRentalFinishedListener) context;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(getLayoutId(), container, false);
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The poll source captures the booking id here, so pollHelper exists only after the view
        // is created, which is before onResume and onPause use it.
        final String id = getArguments().getString("com.ixtatia.cynenix.android." + "ID");

        pollHelper = new PollHelper<BookingCar2Go>() {

            @Override
            public Observable<BookingCar2Go> getMethodToPoll() {
                return getCynenixClassicSdk().invoke().getBookingService().getCar2goBooking(id);
            }
        };
    }

    @OnClick(R.id.rental_end)
    void onEndRentalClick() {
        confirmEndRental(getArguments().getString("com.ixtatia.cynenix.android." + "ID"));
    }

    @Override
    public void onResume() {
        // The label is set to the in-progress text only after a successful finish request, so
        // returning to the screen resumes polling only in that case.
        if (btnEndRental.getText().equals(getText(R.string.rental_in_progress_button))) {
            pollHelper.start(2000, rentalObserver);
        }
        super.onResume();
    }

    @Override
    public void onPause() {
        // Polling stops while the fragment is not in the foreground; onResume restarts it when
        // needed.
        pollHelper.stop();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // Disposing the finish request keeps its callbacks from touching views after the fragment
        // is destroyed.
        if (subscription != null) subscription.dispose();
        super.onDestroy();
    }

    /**
     * Asks the user if they really want to end the rental
     */
    protected final void confirmEndRental(final String bookingId) {
        UIUtils.showConfirmDialog(getActivity(),
                getString(R.string.end_rental_confirmation),
                (dialog, which) -> finishBooking(bookingId), null);
    }

    /**
     * Called when booking should be finished. Do network-stuff here
     *
     * @param bookingId the id of the booking to be ended
     */
    protected void finishBooking(String bookingId) {
        // The progress dialog is hidden again in the success callback, the error callback, or when
        // a polled booking arrives.
        UIUtils.showProgressDialog(getActivity(), 0, "car2go");

        // Asks to move the booking to FINAL and sends the device language in lower case, for
        // example "en".
        BookingCar2goRequest bookingFinishRequest = new BookingCar2goRequest.Builder()
                .state(BookingCar2Go.BookingState.FINAL)
                .language(Locale.getDefault().getLanguage().toLowerCase())
                .build();

        // Success only means the server accepted the request; whether the rental actually ended is
        // learned from the polled booking state.
        subscription = getCynenixClassicSdk().invoke()
                .getBookingService().finishCar2goBooking(bookingId, bookingFinishRequest)
                .compose(new ObservableIoTransformer<>())
                .subscribe(response -> {
                    // This label change is also what onResume checks when deciding whether to
                    // restart polling.
                    btnEndRental.setText(getText(R.string.rental_in_progress_button));
                    btnEndRental.setEnabled(false);
                    UIUtils.hideProgressDialog(getActivity());


                    // start the poll
                    pollHelper.start(2000, rentalObserver);
                }, throwable -> {
                    UIUtils.hideProgressDialog(getActivity());
                    Timber.e(throwable);
                    showMappedError(throwable);
                });
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_car2go_end_rental;
    }

    /**
     * Starts from the general message and replaces it with the API exception's message, with the
     * error parsed from an HTTP exception's message as JSON, or with the message of an API
     * exception found as the cause.
     */
    private void showMappedError(Throwable throwable) {
        String errorMessage = getString(R.string.general_error_message);

        if (throwable instanceof CynenixApiException) {
            errorMessage = throwable.getMessage();
        } else if (throwable instanceof CynenixHttpException) {
            String errorBody = throwable.getMessage();
            try {
                BookingErrorMapper bookingErrorMapper = getMoshi().invoke()
                        .getMoshi()
                        .adapter(BookingErrorMapper.class)
                        .fromJson(errorBody);
                // An invalid-booking-state code takes the server message, tells the host the
                // rental is finished and reaches the shared alert at the end. INVALID_REQUEST
                // swaps in the PIN message only for the exact text "User PIN is invalid", also
                // notifying the host and stopping polling. The INVALID_REQUEST and default
                // branches show their own alert and return, so each path shows one alert.
                switch (bookingErrorMapper.code) {
                    case "CYNENIX_INVALID_BOOKING_STATE":
                        errorMessage = bookingErrorMapper.message;
                        onRentalFinsihedListener.onRentalFinished(true);
                        break;
                    case "INVALID_REQUEST":
                        if (bookingErrorMapper.message.equals("User PIN is invalid")) {
                            errorMessage = getString(R.string.error_missmatch_pin);
                            onRentalFinsihedListener.onRentalFinished(true);
                            pollHelper.stop();
                        }
                        UIUtils.showAlertDialog(getActivity(), errorMessage, null);
                        return;
                    default:
                        UIUtils.showAlertDialog(getActivity(), errorMessage, null);
                        return;

                }
            } catch (IOException e) {
                // If the body cannot be parsed, the general message set at the start is shown by
                // the final alert.
                Timber.e(e);
            }
        } else if (throwable.getCause() instanceof CynenixApiException) {
            errorMessage = throwable.getCause().getMessage();
        }
        UIUtils.showAlertDialog(getActivity(), errorMessage, null);
    }

    private void processRental(BookingCar2Go bookingCar2Go) {
        // Any state other than ACTIVE or FINAL leaves polling running, so the booking keeps being
        // fetched until one of these two arrives.
        switch (bookingCar2Go.state) {
            case ACTIVE:
                //check for criteria
                String[] rentalCriteria = bookingCar2Go.rentalProblem.split(",");
                highlightCriteria(rentalCriteria);
                pollHelper.stop();
                btnEndRental.setText(getText(R.string.end_rental_button));
                btnEndRental.setEnabled(true);
                break;
            case FINAL:
                onRentalFinsihedListener.onRentalFinished(true);
                pollHelper.stop();
                // Requests a sync for the connections provider authority once the rental has
                // ended.
                SyncUtils.requestSync("com.ixtatia.cynenix.android.provider.connections");
                btnEndRental.setVisibility(View.GONE);
                break;
            default:
                break;
        }

    }


    /**
     * This will highlight the appropriate criteria icons
     */
    private void highlightCriteria(String[] criteria) {
        //set all to unselected
        rentalAreaView.setSelected(false);
        rentalKeyView.setSelected(false);
        rentalDoorsView.setSelected(false);
        rentalLightsView.setSelected(false);

        // Each known code selects one of the four views, and several codes can select the same
        // one. The undefined code shows an alert for every occurrence without selecting anything.
        // Any other code selects all four views, so for example a list with one door code and the
        // lights code selects only the doors and lights views.
        for (String criterium : criteria) {
            switch (criterium) {
                case "CAR2GO_OUT_OF_ZONE":
                case "CAR2GO_ZONE_CHECK_PENDING":
                case "CAR2GO_NO_POSITION_AVAILABLE":
                case "CAR2GO_LOCATIONCHECK_TIMED_OUT":
                    rentalAreaView.setSelected(true);
                    break;
                case "CAR2GO_KEY_MISSING":
                case "CAR2GO_CARD_MISSING":
                case "CAR2GO_IGNITION_ON":
                    rentalKeyView.setSelected(true);
                    break;
                case "CAR2GO_DOORS_OPEN":
                case "CAR2GO_DRIVER_DOOR_OPEN":
                case "CAR2GO_PASSANGER_DOOR_OPEN":
                case "CAR2GO_REAR_DOOR_OPEN":
                    rentalDoorsView.setSelected(true);
                    break;
                case "CAR2GO_LIGHTS_ON":
                    rentalLightsView.setSelected(true);
                    break;
                case "CAR2GO_UNDEFINED":
                    UIUtils.showAlertDialog(getActivity(), getString(R.string.unknown_car2go_error), null);
                    break;
                default:
                    rentalAreaView.setSelected(true);
                    rentalKeyView.setSelected(true);
                    rentalDoorsView.setSelected(true);
                    rentalLightsView.setSelected(true);
            }

        }

        // The button is enabled again so the user can retry ending the rental after fixing the
        // highlighted problems.
        btnEndRental.setText(getText(R.string.end_rental_button));
        btnEndRental.setEnabled(true);
    }
}
