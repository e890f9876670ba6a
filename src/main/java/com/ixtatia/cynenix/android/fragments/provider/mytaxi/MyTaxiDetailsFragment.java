/*
 * Shows a taxi booking tied to the Order passed in the arguments and keeps it current by polling
 * the booking service every two seconds while the fragment is resumed. Each poll response goes
 * through updateMyTaxiBookingState, which redraws the status layout, map, payment views and cancel
 * notice. The first response also sets up the map, the call button and a loader that swaps the
 * payment profile id for its stored name. Payment confirm (after a PIN screen) and reject come in
 * through the payment view's listener, and cancellation goes either straight to the service or
 * through a reason dialog. The flags pendingConfirmation, paymentMethodRejected and
 * isSuccessfullyPaid carry the outcome of those calls into later poll updates.
 */
package com.ixtatia.cynenix.android.fragments.provider.mytaxi;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.ixtatia.cynenix.android.CynenixApp;
import com.ixtatia.cynenix.android.R;
import com.ixtatia.cynenix.android.activities.MainActivity;
import com.ixtatia.cynenix.android.activities.booking.EnterPinActivity;
import com.ixtatia.cynenix.android.database.OrderDAO;
import com.ixtatia.cynenix.android.fragments.BaseFragment;
import com.ixtatia.cynenix.android.fragments.FragmentReplacer;
import com.ixtatia.cynenix.android.fragments.dialogs.MyTaxiCancelOrderDialogFragment;
import com.ixtatia.cynenix.android.models.booking.BookingMyTaxi;
import com.ixtatia.cynenix.android.models.booking.BookingMyTaxiRequest;
import com.ixtatia.cynenix.android.models.v9.Order;
import com.ixtatia.cynenix.android.models.v9.PushNotification;
import com.ixtatia.cynenix.android.provider.UserDataProvider;
import com.ixtatia.cynenix.android.utils.StringUtils;
import com.ixtatia.cynenix.android.utils.UIUtils;
import com.ixtatia.cynenix.android.utils.rxutils.ObservableIoTransformer;
import com.ixtatia.cynenix.android.views.MytaxiPaymentView;
import com.ixtatia.cynenix.android.views.PaymentProfileView;
import com.ixtatia.cynenix.android.views.UpdateableLinearLayout;
import com.ixtatia.cynenix.android.views.mytaxi.MyTaxiMapView;
import com.ixtatia.cynenix.android.views.mytaxi.MyTaxiStatusContainerRelativeLayout;
import com.ixtatia.cynenix.android.views.mytaxi.MyTaxiStatusTextView;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.common.base.Strings;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.math.BigDecimal;
import java.util.List;
import java.util.concurrent.TimeUnit;

import timber.log.Timber;

/**
 * Serves as the loader callback for looking up the payment profile name and as the listener for
 * the payment view's confirm and reject actions.
 */
public class MyTaxiDetailsFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<Cursor>,
        MytaxiPaymentView.MyTaxiPaymentListener {

    /**
     * This is the only loader id onCreateLoader accepts; any other id throws
     * IllegalArgumentException.
     */
    private static final int LOADER_COMMON_PAYMENT_PROFILE = 1;
    /**
     * onActivityResult acts only on this request code, and only when the result is RESULT_OK.
     */
    private static final int REQ_CODE_PIN = 98;

    /**
     * Read back from the arguments in both onCreate and onViewCreated; its id is the key for
     * polling and cancellation.
     */
    private Order order;
    Button cab;
    RelativeLayout mytaxiDetailsCancelLayout;
    TextView mytaxiDetailsCancelText;

    /**
     * Holds the cancel and call-number subscriptions so onDestroy can dispose them together.
     */
    CompositeDisposable disposables = new CompositeDisposable();
    MyTaxiStatusContainerRelativeLayout mytaxiStatusContainer;
    /**
     * Most recent booking from the poll. It stays null until the first response, so before then
     * the cancel button does nothing.
     */
    BookingMyTaxi booking;
    MyTaxiStatusTextView mytaxiStatusTextView;
    /**
     * A non-null value means polling is running. startPoll and stopPoll treat null as "not
     * running", so disposing it without setting it to null would block a restart.
     */
    Disposable subPoller;
    private FragmentReplacer fragmentReplacer;

    private MyTaxiMapView myTaxiMap;
    private PaymentProfileView paymentProfileView;
    private MytaxiPaymentView paymentView;
    private UpdateableLinearLayout rootLayout;
    private boolean pendingConfirmation = false;
    /**
     * Set when a reject call succeeds and cleared by onConfirm; the PAYING branch of
     * updateMyTaxiBookingState reads it.
     */
    private boolean paymentMethodRejected = false;
    /**
     * Set only in onMapReady, which runs asynchronously. Until that callback fires, every poll
     * response repeats the first-response setup in updateMyTaxiBookingState.
     */
    private boolean wasMapInitialized = false;
    private View containerView = null;
    /**
     * Set when confirmPaymentDemand succeeds. The next ACCOMPLISHED poll then shows the paid
     * dialog and stops polling.
     */
    private boolean isSuccessfullyPaid = false;
    private boolean pollStoppedForAirplane = false;

    public MyTaxiDetailsFragment() {}

    /**
     * Stores the order as a Serializable under "order", the key that onCreate and onViewCreated
     * read.
     */
    public static MyTaxiDetailsFragment newInstance(Order order) {
        Bundle args = new Bundle();
        MyTaxiDetailsFragment fragment = new MyTaxiDetailsFragment();
        args.putSerializable("order", order);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected String getTitle() {
        return getString(2131821582);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof Activity) {
            // The host activity must implement FragmentReplacer, or this cast throws
            // ClassCastException.
            this.fragmentReplacer = (FragmentReplacer) context;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        order = (Order) this.getArguments().getSerializable("order");
        // Hands the order to OrderDAO.set and subscribes without waiting for or handling the
        // result.
        OrderDAO.set(order).subscribe();
        // The view may not exist in the activity yet, which gives null; onResume then looks it up
        // in this fragment's own view instead.
        containerView = getActivity().findViewById(R.id.scv_mytaxi_details);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        order = (Order) this.getArguments().getSerializable("order");
        cab = (Button) view.findViewById(R.id.btnTaxiRuf);
        mytaxiDetailsCancelLayout = (RelativeLayout) view.findViewById(R.id.mytaxi_details_cancel_layout);
        mytaxiDetailsCancelText = (TextView) view.findViewById(R.id.mytaxi_details_cancel_text);
        mytaxiStatusContainer = (MyTaxiStatusContainerRelativeLayout)
                view.findViewById(R.id.mytaxi_status_container);
        mytaxiStatusTextView = (MyTaxiStatusTextView)
                view.findViewById(R.id.mytaxidetails_status_text);
        View cancelButton = view.findViewById(R.id.btnCancel);
        // A booking still in OFFER is cancelled at once with no reason or comment. Other states
        // ask for a reason first, and nothing happens before the first poll has loaded a booking.
        cancelButton.setOnClickListener(view1 -> {
            if (booking != null && booking.state == BookingMyTaxiRequest.BookingMyTaxiState.OFFER) {
                cancelRequest(null, null);
            } else if (booking != null) {
                showOrderCancelDialog();
            }
        });
        paymentView = (MytaxiPaymentView) view.findViewById(R.id.paymentView);
        myTaxiMap = (MyTaxiMapView) view.findViewById(R.id.mytaxi_mapview);
        paymentProfileView = (PaymentProfileView) view.findViewById(R.id.vPaymentProfile);
        rootLayout = (UpdateableLinearLayout) view.findViewById(R.id.mytaxi_details_root_layout);
        paymentView.setListener(this);
        // A MapView needs its lifecycle forwarded to it: onCreate here, and onResume, onPause and
        // onDestroy in the matching callbacks below.
        myTaxiMap.onCreate(savedInstanceState);

        // The dialog stays up until the first poll response or poll error hides it.
        UIUtils.showProgressDialog(getActivity());
    }

    /**
     * Leaves the items alone once the booking is CANCELED or ACCOMPLISHED; in any other state it
     * sets the raw profile id as the only item.
     */
    private void updatePaymentProfile() {
        switch (booking.state) {
            case CANCELED:
            case ACCOMPLISHED:
                break;
            default:
                paymentProfileView.setItems(new String[]{booking.paymentProfileId});
                break;
        }
    }

    private void onMapReady(GoogleMap map, BookingMyTaxi mtBooking) {
        wasMapInitialized = true;
        // Centres the map on the booking's start location; the call button uses the same
        // coordinates.
        LatLng latLng = new LatLng(mtBooking.startLocation.latitude, mtBooking.startLocation.longitude);
        myTaxiMap.setDestination(map, latLng);
        map.getUiSettings().setZoomControlsEnabled(false);
        // With gestures and controls turned off, the map works as a static picture of the pickup
        // point.
        map.getUiSettings().setAllGesturesEnabled(false);
        map.getUiSettings().setMyLocationButtonEnabled(false);
        map.setPadding(0, 120, 50, 0);
        // Returning true consumes the marker click, so the map's default marker behaviour does not
        // run.
        map.setOnMarkerClickListener(marker -> true);
    }

    @Override
    public void onResume() {
        super.onResume();
        // onPause disposes the poller, so each resume starts a new one, and its first tick fires
        // at once.
        startPoll();
        if (myTaxiMap != null) {
            myTaxiMap.onResume();
        }
        if (containerView == null) {
            containerView = getView().findViewById(R.id.scv_mytaxi_details);
        }
        CynenixApp.Companion.setCurrentViewClass(containerView, MyTaxiDetailsFragment.class);
        // Hidden on every resume; a later CANCELED response makes it visible again.
        mytaxiDetailsCancelLayout.setVisibility(View.GONE);
    }

    /**
     * Applies one poll response. It hides the progress dialog, keeps the booking, runs one-time
     * setup until the map is ready, then sets view visibility by state and passes the booking to
     * the root layout.
     */
    private void updateMyTaxiBookingState(BookingMyTaxi mtBooking) {
        UIUtils.hideProgressDialog(getActivity());
        this.booking = mtBooking;
        if (!wasMapInitialized) {
            paymentProfileView.setItems(new String[]{booking.paymentProfileId});
            Bundle bundle = new Bundle();
            bundle.putString("profile_id", booking.paymentProfileId);
            // Restarting, not just initialising, the loader makes sure it reloads for the current
            // profile id carried in the bundle.
            getLoaderManager().restartLoader(LOADER_COMMON_PAYMENT_PROFILE, bundle, this);
            // The call button is wired only when the booking has a start address; otherwise it is
            // hidden.
            if (mtBooking.startAddress != null) {
                cab.setOnClickListener(v -> {
                    retrieveTaxirufNumber();
                });
            } else {
                cab.setVisibility(View.GONE);
            }
            myTaxiMap.getMapAsync(googleMap -> {
                onMapReady(googleMap, mtBooking);
            });
        }
        switch (mtBooking.state) {
            case CANCELED:
                // A cancelled booking cannot change any further here, so polling stops and the
                // call button is offered instead.
                stopPoll();
                mytaxiDetailsCancelLayout.setVisibility(View.VISIBLE);
                mytaxiDetailsCancelText.setText(getString(2131822754));
                cab.setVisibility(View.VISIBLE);
                paymentView.setVisibility(View.GONE);
                paymentProfileView.setVisibility(View.GONE);
                break;
            case ACCOMPLISHED:
                // Polling stops on ACCOMPLISHED only after a payment confirmed in this fragment.
                // Otherwise polling continues and only the payment views are hidden.
                if (isSuccessfullyPaid) {
                    pendingConfirmation = true;
                    showPaymentDoneDialog(getActivity());
                    stopPoll();
                }
                paymentView.setVisibility(View.GONE);
                paymentProfileView.setVisibility(View.GONE);
                break;
            case PAYING:
                paymentView.setVisibility(View.VISIBLE);
                paymentProfileView.setVisibility(View.VISIBLE);
                // Shows the info message once and then clears pendingConfirmation, so later PAYING
                // responses do not show it again.
                if (pendingConfirmation && paymentMethodRejected) {
                    getSnackbarManager().showInfo(2131821209);
                    pendingConfirmation = false;
                }
                break;
            default:
                // just update the map & status container
                break;
        }
        rootLayout.update(mtBooking);
        updatePaymentProfile();
    }

    private void startPoll() {
        if (subPoller == null) {
            // With an initial delay of 0, the first tick fires immediately and later ticks every
            // 2000 ms. Each tick starts its own request, so a slow response can overlap the next
            // one.
            Flowable<Long> startPolling = Flowable.interval(0, 2000, TimeUnit.MILLISECONDS);
            subPoller = startPolling
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(l -> {
                        getCynenixClassicSdk().invoke()
                                .getBookingService()
                                .getMyTaxiBooking(order.id)
                                .compose(new ObservableIoTransformer<>())
                                .subscribe(
                                        mtBooking -> {
                                            // Disposing the poller stops new ticks but not
                                            // requests already under way, so a late response is
                                            // dropped once the fragment is no longer added.
                                            if (isAdded()) {
                                                updateMyTaxiBookingState(mtBooking);
                                            }
                                        },
                                        throwable -> {
                                            Timber.e(throwable);
                                            if (isAdded()) {
                                                UIUtils.hideProgressDialog(getActivity());
                                            }
                                        });
                    });
        }
    }

    private void stopPoll() {
        if (subPoller != null) {
            subPoller.dispose();
            // Setting the field to null lets the next startPoll create a new interval.
            subPoller = null;
        }
    }

    @Override
    public void onPause() {
        if (subPoller != null && !subPoller.isDisposed()) {
            subPoller.dispose();
            subPoller = null;
        }
        if (myTaxiMap != null) {
            myTaxiMap.onPause();
        }
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A disposed CompositeDisposable also disposes anything added to it later, so cancel or
        // call requests started after this point are cut off at once.
        disposables.dispose();
        if (myTaxiMap != null) {
            myTaxiMap.onDestroy();
        }
    }

    //begin implementation MytaxiPaymentListener

    private Float tipAmount;

    @Override
    public void onConfirm(BigDecimal amount, float tip) {
        paymentMethodRejected = false;
        // Keeps the tip until the PIN screen returns, because onActivityResult sends it with the
        // confirmation.
        tipAmount = tip;
        startActivityForResult(EnterPinActivity.createIntent(getActivity(), "mytaxi"), REQ_CODE_PIN);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQ_CODE_PIN && resultCode == Activity.RESULT_OK) {
            // The booking request hides this dialog only on error; otherwise the next poll response
            // hides it in updateMyTaxiBookingState.
            UIUtils.showProgressDialog(getActivity());
            // A zero tip sends an empty TipWrapper; any other value is wrapped in a Price, so a
            // tip of 2.5 is sent as Price(2.5).
            BookingMyTaxi.TipWrapper tip = new BookingMyTaxi.TipWrapper();
            if (tipAmount != 0F) {
                tip = new BookingMyTaxi.TipWrapper(new BookingMyTaxi.Price(tipAmount));
            }

            getCynenixClassicSdk().invoke()
                    .getBookingService()
                    .confirmPaymentDemand(booking.id, tip)
                    .delay(2000, TimeUnit.MILLISECONDS)
                    .compose(new ObservableIoTransformer<>())
                    .subscribe(response -> {
                        // Only sets the flag. The paid dialog appears when a later poll reports
                        // ACCOMPLISHED.
                        isSuccessfullyPaid = true;
                    }, e -> {
                        Timber.e(e);
                        if (isAdded()) {
                            UIUtils.hideProgressDialog(getActivity());
                            getSnackbarManager().showError(e.getMessage());
                        }
                    });
        }
    }

    @Override
    public void onReject() {
        UIUtils.showProgressDialog(getActivity());
        getCynenixClassicSdk().invoke()
                .getBookingService()
                .rejectPaymentDemand(booking.id, new String())
                .delay(2000, TimeUnit.MILLISECONDS)
                .compose(new ObservableIoTransformer<>())
                .subscribe(response -> {
                    if (!isAdded()) {
                        return;
                    }
                    UIUtils.hideProgressDialog(getActivity());
                    paymentView.setVisibility(View.GONE);
                    // Read by the PAYING branch of updateMyTaxiBookingState on later polls.
                    paymentMethodRejected = true;
                }, e -> {
                    if (!isAdded()) {
                        return;
                    }
                    UIUtils.hideProgressDialog(getActivity());
                    getSnackbarManager().showError(e.getMessage());
                });
    }

    /**
     * Reached from the cancel snackbar action and from the paid dialog. It returns RESULT_OK with
     * action "mytaxi_payment" to the activity, or to its parent when the activity is embedded,
     * then opens MainActivity and finishes.
     */
    private void finish() {
        if (!isAdded()) {
            return;
        }

        Activity a = getActivity();
        Intent data = new Intent();
        data.setAction("mytaxi_payment");
        if (a.getParent() == null) {
            a.setResult(Activity.RESULT_OK, data);
        } else {
            a.getParent().setResult(Activity.RESULT_OK, data);
        }
        startActivity(MainActivity.createIntent(getContext(), 0, 1));
        a.finish();
    }

    //end implementation MytaxiPaymentListener

    @Override
    protected void onNotificationReceived(BroadcastReceiver receiver, PushNotification pushNotification) {
        super.onNotificationReceived(receiver, pushNotification);
        // Aborting stops an ordered broadcast from reaching lower-priority receivers, so
        // notifications handled here are not passed on further.
        receiver.abortBroadcast();
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        Loader<Cursor> loader;
        switch (id) {
            case LOADER_COMMON_PAYMENT_PROFILE:
                String profileId = args.getString("profile_id");
                // Appends the profile id as the last path segment, so id "42" becomes the payment
                // profiles URI followed by "/42".
                Uri uri = Uri.withAppendedPath(UserDataProvider.PAYMENT_PROFILES_URI, profileId);
                loader = new CursorLoader(getActivity(), uri, null, null, null, null);
                break;
            default:
                throw new IllegalArgumentException("The loader with id: " + id + " does not exist");
        }
        return loader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        if (!isAdded()) {
            return;
        }
        // If the cursor is empty or the name is blank, the view keeps showing the profile id set
        // earlier.
        if (!cursor.moveToFirst()) {
            return;
        }
        String name;
        // getColumnIndexOrThrow throws IllegalArgumentException if the cursor has no profile_name
        // column.
        name = cursor.getString(cursor.getColumnIndexOrThrow("profile_name"));
        if (Strings.isNullOrEmpty(name)) {
            return;
        }
        switch (loader.getId()) {
            case LOADER_COMMON_PAYMENT_PROFILE:
                paymentProfileView.setItems(new String[]{name});
                break;
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

    /**
     * Sends a CANCELED request with what as the reason and reason as the comment; both are null
     * for an OFFER booking. On success it shows a snackbar whose action calls finish.
     */
    private void cancelRequest(String what, String reason) {
        UIUtils.showProgressDialog(getActivity(), 2131821889, "mytaxi");

        BookingMyTaxiRequest bookingMyTaxiRequest = new BookingMyTaxiRequest.Builder()
                .state(BookingMyTaxiRequest.BookingMyTaxiState.CANCELED)
                .reason(what)
                .comment(reason)
                .build();

        Disposable disposable = getCynenixClassicSdk().invoke()
                .getBookingService()
                .cancelMytaxiBooking(order.id, bookingMyTaxiRequest)
                .compose(new ObservableIoTransformer<>())
                .subscribe(orderBodyResponse -> {
                    // Runs before the isAdded check, so the order is stored even if the fragment
                    // has already been detached.
                    OrderDAO.set(order).subscribe();
                    if (!isAdded()) {
                        return;
                    }

                    UIUtils.hideProgressDialog(getActivity());
                    getSnackbarManager().showInfo(
                            2131821896, t -> {
                                finish();
                            });
                }, e -> {
                    Timber.e(e);
                    UIUtils.hideProgressDialog(getActivity());
                    getSnackbarManager().showError(2131821885);
                });
        // Tracked so onDestroy can dispose it.
        disposables.add(disposable);
    }

    private void retrieveTaxirufNumber() {
        // Without both start coordinates no number can be looked up, so the button is hidden
        // rather than left to fail.
        if (booking.startLocation.latitude == null || booking.startLocation.longitude == null) {
            cab.setVisibility(View.GONE);
            return;
        }

        Adjust.trackEvent(new AdjustEvent(getString(2131820687)));
        Disposable disposable = getCynenixClassicSdk().invoke()
                .getTaxiRufService()
                .getTaxiruf(booking.startLocation.latitude, booking.startLocation.longitude)
                .compose(new ObservableIoTransformer<>())
                .subscribe(taxirufResponses -> {
                    // If the list is null or empty, or the first response has no numbers, the user
                    // gets the same snackbar as for a failed request.
                    if (taxirufResponses == null ||
                            taxirufResponses.isEmpty() ||
                            taxirufResponses.get(0).telephoneNumbers == null ||
                            taxirufResponses.get(0).telephoneNumbers.isEmpty()) {
                        postProcessMyTaxiCancellation();
                        return;
                    }

                    List<String> numbers = taxirufResponses.get(0).telephoneNumbers;
                    // Only the first number of the first response is dialled; the rest are
                    // ignored.
                    String destination = numbers.get(0);

                    // ACTION_DIAL opens the dialer with the number filled in but does not place
                    // the call, so no call permission is needed.
                    Intent callIntent = new Intent(Intent.ACTION_DIAL);
                    callIntent.setData(Uri.parse("tel:" + destination));
                    startActivity(callIntent);
                }, throwable -> {
                    Timber.e(throwable);
                    postProcessMyTaxiCancellation();
                });
        disposables.add(disposable);
    }

    private void postProcessMyTaxiCancellation() {
        // Shows the fixed "Taxiruf: " prefix followed by the message and hides the call button, so
        // the lookup cannot be tried again from this view.
        CynenixApp.Companion.getAppNotificationManager().publishSnackbar(this.getView(),
                "Taxiruf: " + getString(2131821214), 0);
        cab.setVisibility(View.GONE);
    }

    private void showOrderCancelDialog() {
        final MyTaxiCancelOrderDialogFragment cancelFragment =
                MyTaxiCancelOrderDialogFragment.newInstance();
        // The reason is read when the dialog is dismissed. A null reason, as when the dialog is
        // closed without a choice, cancels nothing.
        cancelFragment.setOnDismissListener(dialog -> {
            MyTaxiCancelOrderDialogFragment.CancelReason orderCancelReason =
                    cancelFragment.getReason();
            if (orderCancelReason != null) {
                cancelRequest(orderCancelReason.reasonCode.toString(), orderCancelReason.reasonPhrase);
            }
        });
        cancelFragment.show(getFragmentManager(), "reason");
    }

    private void showPaymentDoneDialog(Context context) {
        // Nothing is shown when the price has no currency, so finish is not reached through this
        // dialog.
        String nf = booking.price.currency;
        if (nf != null) {
            String msg;
            if (tipAmount == 0.0F) {
                msg = StringUtils.toTwoDecimal(booking.price.grossValue) + nf;
                msg = String.format(getString(2131821908), msg);
            } else {
                // The total adds the tip to the gross price before formatting; a gross of 12.5
                // with a 2.0 tip gives 14.5 for the total and 2.0 for the tip, each followed by
                // the currency.
                String full = StringUtils.toTwoDecimal(booking.price.grossValue + tipAmount) + nf;
                String tip = StringUtils.toTwoDecimal(tipAmount) + nf;
                msg = String.format(getString(2131821907),
                        full, tip);
            }
            // Dismissing the dialog calls finish, which leaves this screen.
            UIUtils.showAlertDialog(context, 2131821906,
                    msg, dialog -> finish());
        }
    }

    @Override
    protected void onAirplaneModeChanged(boolean state) {
        // Stops only while a poller exists and a booking has been loaded; restarts only a poll it
        // stopped.
        if (state) {
            if (this.subPoller != null && this.booking != null) {
                this.stopPoll();
                pollStoppedForAirplane = true;
            }
        } else if (pollStoppedForAirplane) {
            // Clears the flag before restarting, so another "off" event does not start a second
            // poll.
            pollStoppedForAirplane = false;
            this.startPoll();
        }
    }

    @Override
    public int getLayoutId() {
        return 2131493003;
    }
}
