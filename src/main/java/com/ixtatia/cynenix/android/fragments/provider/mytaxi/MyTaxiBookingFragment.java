/*
 * Books a taxi through the booking service in one of two modes fixed by the factory method: ad
 * hoc, starting at the user's reverse-geocoded position, or for one leg of a planned trip.
 * onCreate reads the mode and models from the arguments, onViewCreated wires the views and loads
 * payment profiles after a short delay, and onStart renders the leg info, which in ad hoc mode
 * starts location updates that feed geocoding and enable the booking button. Pressing the button
 * checks booking prerequisites at the start coordinates, then builds and sends the request with
 * the selected payment profile. Every Rx subscription kept by the fragment goes into one
 * CompositeDisposable that is disposed in onDestroy.
 */
package com.ixtatia.cynenix.android.fragments.provider.mytaxi;

import android.Manifest;
import android.app.DialogFragment;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.SwitchCompat;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.ixtatia.cynenix.android.CynenixApp;
import com.ixtatia.cynenix.android.R;
import com.ixtatia.cynenix.android.activities.MainActivity;
import com.ixtatia.cynenix.android.activities.booking.BookingPrerequisitesActivity;
import com.ixtatia.cynenix.android.activities.payment.AddPaymentProfileActivity;
import com.ixtatia.cynenix.android.database.UserDAO;
import com.ixtatia.cynenix.android.fragments.BaseFragment;
import com.ixtatia.cynenix.android.fragments.dialogs.CynenixDialogFragment;
import com.ixtatia.cynenix.android.hardware.LocationHelper;
import com.ixtatia.cynenix.android.models.PlaceMobilityPointAndTripSearch;
import com.ixtatia.cynenix.android.models.PlaceSearch;
import com.ixtatia.cynenix.android.models.PlaceType;
import com.ixtatia.cynenix.android.models.booking.BookingMyTaxiRequest;
import com.ixtatia.cynenix.android.models.v9.AllCost;
import com.ixtatia.cynenix.android.models.v9.CostType;
import com.ixtatia.cynenix.android.models.v9.FavoriteConnection;
import com.ixtatia.cynenix.android.models.v9.Leg;
import com.ixtatia.cynenix.android.models.v9.Mobilitypoint;
import com.ixtatia.cynenix.android.models.v9.PaymentProfile;
import com.ixtatia.cynenix.android.models.v9.PostalAddress;
import com.ixtatia.cynenix.android.models.v9.Price;
import com.ixtatia.cynenix.android.models.v9.Route;
import com.ixtatia.cynenix.android.models.v9.SerializableLatLng;
import com.ixtatia.cynenix.android.models.v9.Trip;
import com.ixtatia.cynenix.android.snackbar.SnackbarBuilder;
import com.ixtatia.cynenix.android.snackbar.SnackbarManager;
import com.ixtatia.cynenix.android.utils.LanguageUtils;
import com.ixtatia.cynenix.android.utils.LocationUtils;
import com.ixtatia.cynenix.android.utils.PlaceString;
import com.ixtatia.cynenix.android.utils.PriceUtils;
import com.ixtatia.cynenix.android.utils.StringUtils;
import com.ixtatia.cynenix.android.utils.SyncUtils;
import com.ixtatia.cynenix.android.utils.TimeUtils;
import com.ixtatia.cynenix.android.utils.UIUtils;
import com.ixtatia.cynenix.android.utils.rxutils.ObservableIoTransformer;
import com.ixtatia.cynenix.android.utils.state.Mode;
import com.ixtatia.cynenix.android.views.LegDatePlaceView;
import com.ixtatia.cynenix.android.views.PaymentProfileView;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.SphericalUtil;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import timber.log.Timber;

/**
 * Implements LocationServiceListener so LocationHelper can deliver fixes, connection failures and
 * timeouts. The listener is registered from requestLocation or the permission result and
 * unregistered in onStop.
 */
public class MyTaxiBookingFragment extends BaseFragment implements LocationHelper.LocationServiceListener {

    private LegDatePlaceView vInfos;
    private PaymentProfileView vPaymentProfile;

    /**
     * Last reverse-geocoded start place in ad hoc mode. It stays null until a geocode succeeds,
     * and while it is null orderViaMobilityPoint returns null, which bookMyTaxi handles by
     * geocoding again.
     */
    private PlaceMobilityPointAndTripSearch userPlace;
    /**
     * Starts as a fresh Location at 0,0 and is replaced only when a fix triggers geocoding, so
     * onLocationChanged measures movement from the last geocoded fix.
     */
    private Location lastLocation = new Location("");

    /**
     * Read from the arguments in onCreate; it selects the ADHOC or TRIP path in renderLegInfo,
     * getMyTaxiBookingRequest and onLocationProviderChanged.
     */
    private Mode mode;

    /**
     * leg, trip, route and connection are supplied only by the TRIP factory; point only by the
     * ADHOC factory, so the other group is null.
     */
    private Leg leg;
    private Mobilitypoint point;
    private Trip trip;
    private Route route;
    private FavoriteConnection connection;

    private Button btnBooking;
    private SwitchCompat messageToDriverSwitch;
    private EditText messageToDriver;

    /**
     * Null until the first successful fetch; afterwards it holds only profiles with a payment
     * method, in the same order as the spinner items, because getMyTaxiBookingRequest indexes it
     * by the spinner's selected index.
     */
    private List<PaymentProfile> paymentProfiles;
    private CynenixDialogFragment noValidPProfileDialog;

    private CompositeDisposable subscriptions = new CompositeDisposable();

    /**
     * Ad hoc factory: stores only the point and mode, so onCreate reads leg, trip, route and
     * connection as null.
     */
    public static Fragment newInstance(Mobilitypoint point) {
        MyTaxiBookingFragment fragment = new MyTaxiBookingFragment();
        Bundle args = new Bundle();
        args.putSerializable("mobility_point", point);
        args.putSerializable("mode", Mode.ADHOC);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Trip factory: stores the trip models and TRIP mode; route must be non-null because
     * renderLegInfo reads its costs.
     */
    public static MyTaxiBookingFragment newInstance(Trip trip, Leg leg, Route route, FavoriteConnection connection) {
        MyTaxiBookingFragment fragment = new MyTaxiBookingFragment();
        Bundle args = new Bundle();
        args.putSerializable("trip_details", trip);
        args.putSerializable("leg_details", leg);
        args.putSerializable("route", route);
        args.putSerializable("connection_details", connection);
        args.putSerializable("mode", Mode.TRIP);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Clears any progress dialog still showing, such as the one bookMyTaxi opens before the
        // booking call.
        UIUtils.hideProgressDialog(getActivity());
        // onCreate looks the container up in the activity, which may not yet hold this fragment's
        // layout; the fragment's own view is used in that case.
        if (getContainerView() == null) {
            setContainerView(getView().findViewById(R.id.scv_mytaxi_booking));
        }
        CynenixApp.Companion.setCurrentViewClass(getContainerView(), MyTaxiBookingFragment.class);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, so in ad hoc mode the location listener removed in onStop is
        // registered again.
        renderLegInfo();
    }

    @Override
    public void onStop() {
        super.onStop();
        LocationHelper.getInstance().unregisterListener(this);
    }

    @Override
    public void onDestroy() {
        // Disposing before super cancels pending network callbacks so they cannot reach views
        // after the fragment is destroyed.
        subscriptions.dispose();
        super.onDestroy();
    }

    @Override
    protected String getTitle() {
        return getString(2131821925);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments must be set, so the fragment has to be created through one of the
        // newInstance methods.
        mode = (Mode) getArguments().get("mode");
        leg = (Leg) getArguments().get("leg_details");
        route = (Route) getArguments().getSerializable("route");
        trip = (Trip) getArguments().get("trip_details");
        connection = (FavoriteConnection) getArguments().get("connection_details");
        point = (Mobilitypoint) getArguments().getSerializable("mobility_point");

        // Guarantees a non-null connection by wrapping trip, which is null in ad hoc mode, in a
        // SAVED connection.
        if (connection == null) {
            connection = new FavoriteConnection(FavoriteConnection.ConnectionState.SAVED, trip, null, null, null);
        }

        // The dialog is built once so showNoPPDialog can test the same instance's visibility
        // instead of stacking new dialogs.
        createNoValidPPDialog();
        setContainerView(getActivity().findViewById(R.id.scv_mytaxi_booking));
    }

    /**
     * Builds the dialog shown when no payment profile is usable; its clicks go to
     * onNoPPDialogClick, where only OK opens the add-profile screen.
     */
    private void createNoValidPPDialog() {

        noValidPProfileDialog = new CynenixDialogFragment.Builder()
                .headerImage(2131230810)
                .title(2131822223)
                .message(2131822222)
                .cancelText(2131822205)
                .okText(2131822209)
                .build();
        noValidPProfileDialog.setClickListener(this::onNoPPDialogClick);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        vInfos = (LegDatePlaceView) view.findViewById(R.id.vInfos);
        btnBooking = (Button) view.findViewById(R.id.mytaxibooking_book);
        vPaymentProfile = (PaymentProfileView) view.findViewById(R.id.paymentProfile);
        messageToDriverSwitch = (SwitchCompat) view.findViewById(R.id.messageToDriverSwitch);
        messageToDriver = (EditText) view.findViewById(R.id.messageToDriver);

        initButtons(view);

        // Loads payment profiles after 600 ms on the main thread, since setupPaymentProfile
        // touches views; adding the timer to subscriptions cancels it if the fragment is destroyed
        // first.
        subscriptions.add(Flowable.timer(600, TimeUnit.MILLISECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(task -> setupPaymentProfile(), Timber::e));
    }

    private void initButtons(View view) {

        // The button does not book directly: it first asks for prerequisites at the trip leg's
        // start or at the mobility point's place, and nothing happens when both are null.
        btnBooking.setOnClickListener(v -> {
            if (leg != null) {
                subscriptions.add(callBookingPrerequisitesChecker("mytaxi", leg.start.geoPoint.lat, leg.start.geoPoint.lng));
            } else if (point != null) {
                subscriptions.add(callBookingPrerequisitesChecker("mytaxi", point.place.geoPoint.lat, point.place.geoPoint.lng));
            }
        });

        // The same locale-formatted string, built from the device language and country codes, is
        // passed for two arguments of linkifyUnderscores on the legal text.
        String replacement = String.format(getString(2131821883), Locale.getDefault().getLanguage(), Locale.getDefault().getCountry());
        StringUtils.linkifyUnderscores(getString(2131821903), (TextView) view.findViewById(R.id.txtLegal), replacement, replacement, getString(2131821882));

        // Only toggles visibility; both order builders read the text field whatever the switch
        // state, so hiding it does not clear what is sent.
        messageToDriverSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if(isChecked) {
                messageToDriver.setVisibility(View.VISIBLE);
            } else {
                messageToDriver.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Only ad hoc bookings depend on the device position, so provider changes are ignored in TRIP
     * mode.
     */
    @Override
    protected void onLocationProviderChanged(LocationUtils.LocationProvider locationProvider) {
        // check if current location is necessary
        if (Mode.ADHOC == mode) {
            checkLocationProvider(locationProvider);
        }
    }

    /**
     * Logged-in users fetch immediately with the spinner's progress shown. Otherwise the spinner
     * gets the current list, still null on first setup, and the fetch waits for the first touch;
     * the listener removes itself so one touch triggers one request, and returning true consumes
     * that touch.
     */
    private void setupPaymentProfile() {
        if (getAccountManager().invoke().isLoggedIn()) {
            vPaymentProfile.showProgressBar(true);
            subscriptions.add(requestPaymentProfilesSubscription());
        } else {
            // not logged in: load the profiles only once the spinner is touched
            vPaymentProfile.setItems(paymentProfiles);
            vPaymentProfile.setSpinnerOnTouchListener((v, event) -> {
                vPaymentProfile.setSpinnerOnTouchListener(null);
                subscriptions.add(requestPaymentProfilesSubscription());
                return true;
            });
        }
    }

    private Disposable requestPaymentProfilesSubscription() {
        // On success the profiles are stored and the leg info is rendered again; in ad hoc mode
        // this disables the button and requests location until a new geocode enables it. Errors go
        // to errorCallback.
        return getCynenixClassicSdk().invoke().getPayService().getMyPaymentProfiles()
            .compose(new ObservableIoTransformer<>())
            .subscribe(paymentProfiles -> {
                // Copied into an ArrayList, which supports the iterator removal done in
                // removeInvalidPaymentProfile.
                successCallback(new ArrayList<>(paymentProfiles));
                renderLegInfo();
            }, this::errorCallback);
    }

    /**
     * Resets both progress indicators before showing the failure snackbar, so the screen does not
     * stay in a loading state.
     */
    private void errorCallback(Throwable error) {
        UIUtils.hideProgressDialog(getActivity());
        vPaymentProfile.showProgressBar(false);
        Snackbar.make(getContainerView(), getString(de.tickeos.mobileshop.ticketmanager.cynenix.R.string.error_no_payment_methods), Snackbar.LENGTH_SHORT).show();
    }

    private void successCallback(ArrayList<PaymentProfile> paymentProfiles) {
        // Persists the full fetched list, including profiles without a payment method, because
        // filtering happens afterwards; the write runs on the io scheduler, is not tracked in
        // subscriptions, and failures are only logged.
        UserDAO.insertPaymentProfilesObservable(paymentProfiles)
                .subscribeOn(Schedulers.io())
                .subscribe(integer -> {

                }, throwable -> Log.e("MyTaxiError", String.valueOf(throwable.getLocalizedMessage())));
        this.paymentProfiles = paymentProfiles;
        // Filters in place, so the field keeps the same list object.
        this.paymentProfiles = removeInvalidPaymentProfile();
        vPaymentProfile.showProgressBar(false);

        // When filtering leaves nothing, the no-profile dialog is shown instead of filling the
        // spinner.
        if (!this.paymentProfiles.isEmpty()) {
            vPaymentProfile.setItems(this.paymentProfiles);
            vPaymentProfile.invalidate();
        } else {
            showNoPPDialog();
        }
    }

    /**
     * Removes through the iterator so the list can be changed while it is walked; for example [A
     * with method, B without] becomes [A]. The same list is returned.
     */
    private List<PaymentProfile> removeInvalidPaymentProfile() {
        for (final Iterator<PaymentProfile> paymentProfileIterator = paymentProfiles.iterator(); paymentProfileIterator.hasNext(); ) {
            PaymentProfile paymentProfile = paymentProfileIterator.next();
            if (paymentProfile.paymentMethod == null) {
                paymentProfileIterator.remove();
            }
        }

        return paymentProfiles;
    }

    /**
     * Checks run in order: a logged-out user with no loaded profiles is sent to MainActivity; a
     * missing or empty list triggers a refetch and the user must press again; otherwise the
     * request is built and sent.
     */
    private void bookMyTaxi() {

        if (paymentProfiles == null && !getAccountManager().invoke().isLoggedIn()) {
            startActivity(MainActivity.createIntent(getActivity(), 0, 2));
            return;
        }

        if (paymentProfiles == null || paymentProfiles.isEmpty()) {
            subscriptions.add(requestPaymentProfilesSubscription());
            return;
        }

        final BookingMyTaxiRequest bookingRequest = getMyTaxiBookingRequest();
        if (bookingRequest != null) {
            // This dialog is closed either by the error handler below or by the action of the
            // success snackbar.
            UIUtils.showProgressDialog(getActivity(), 2131821881, "mytaxi");
            subscriptions.add(getCynenixClassicSdk().invoke().getBookingService().createMyTaxiBooking(bookingRequest)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(getBookingResponseObserver(), throwable -> {
                        // The fragment may already be detached when the error arrives, and
                        // getActivity would then be null.
                        if (getActivity() == null) {
                            return;
                        }

                        UIUtils.hideProgressDialog(getActivity());
                        getSnackbarManager().showError(2131820798);

                        Timber.d(throwable);
                    }));
        } else {
            // A null request means no geocoded start place yet, so the button is disabled and
            // geocoding retried from lastLocation; setLocationAvailableUI enables it again. Before
            // any fix this geocodes 0,0.
            btnBooking.setEnabled(false);
            subscriptions.add(getAsyncUserPosition(lastLocation.getLatitude(), lastLocation.getLongitude()));
        }
    }

    private BookingMyTaxiRequest getMyTaxiBookingRequest() {
        // Relies on the spinner items being this same list, so the selected index points at the
        // matching profile.
        final String paymentProfileId = paymentProfiles.get(vPaymentProfile.getSelectedIndex()).getId();
        if (mode == Mode.ADHOC) {
            return orderViaMobilityPoint(paymentProfileId);
        } else {
            return orderViaConnection(paymentProfileId, trip);
        }
    }

    /**
     * A true status continues to bookMyTaxi; otherwise the response is handed to
     * BookingPrerequisitesActivity. Errors are logged and the progress dialog is hidden.
     */
    private Disposable callBookingPrerequisitesChecker(final String provider, final double lat,
                                                       final double lng) {
        return getCynenixClassicSdk().invoke().getBookingService().getPrerequisites(provider, lat, lng)
                .compose(new ObservableIoTransformer<>())
                .subscribe(bookingPrerequisitesResponse -> {
                    if (bookingPrerequisitesResponse.status) {
                        bookMyTaxi();
                    } else {
                        startActivity(BookingPrerequisitesActivity.createIntent(getActivity(), bookingPrerequisitesResponse));
                    }
                }, throwable -> {
                    Timber.e(throwable);
                    UIUtils.hideProgressDialog(getActivity());
                });
    }

    /**
     * On success in trip mode an Adjust event is tracked: revenue comes from PRICE costs, the last
     * one winning when there are several, and the order id from the last bookable route. Then a
     * sync of connections is requested and an info snackbar is shown whose action opens
     * MainActivity and finishes this activity.
     */
    private Consumer getBookingResponseObserver() {
        return response -> {
            if (trip != null) {
                AdjustEvent adjustEvent = new AdjustEvent(getString(2131820675));
                for (AllCost costs : trip.costs.allCosts) {
                    if(CostType.PRICE.equals(costs.costType)) {
                        adjustEvent.setRevenue(costs.valueAsDouble, costs.price.currency.getCurrencyCode());
                    }
                }
                for(Route routes : trip.routes) {
                    if(routes.bookable) {
                        adjustEvent.setOrderId(routes.uuid);
                    }
                }
                Adjust.trackEvent(adjustEvent);
            }

            // post Connection
            SyncUtils.requestSync("com.ixtatia.cynenix.android.provider.connections");
            getSnackbarManager().showInfo(2131821893, snackbar -> {
                startActivity(MainActivity.createIntent(getActivity(), 0));
                UIUtils.hideProgressDialog(getActivity());
                getActivity().finish();
            });
        };
    }

    /**
     * Every request is sent in OFFER state for one person.
     */
    private BookingMyTaxiRequest buildMyTaxiBooking(Trip trip, String bookingProvider, BookingMyTaxiRequest.MyTaxiLocation startLocation, String paymentProfileId, BookingMyTaxiRequest.MyTaxiLocation destinationLocation, Calendar pickupTime, String messageToDriver) {
        return new BookingMyTaxiRequest.Builder()
                .trip(trip)
                .provider(bookingProvider)
                .startLocation(startLocation)
                .paymentProfileId(paymentProfileId)
                .destinationLocation(destinationLocation)
                .state(BookingMyTaxiRequest.BookingMyTaxiState.OFFER)
                .pickupTime(pickupTime)
                .persons(1)
                .comment(messageToDriver)
                .build();
    }

    /**
     * Copies the place's coordinates and name plus the address fields; address must be non-null.
     */
    private BookingMyTaxiRequest.MyTaxiLocation getLocation(PlaceMobilityPointAndTripSearch place, PostalAddress address) {
        return new BookingMyTaxiRequest.MyTaxiLocation(place.geoPoint.lat, place.geoPoint.lng, place.name,
                address.street, address.houseNumber, address.city, address.district,
                address.zip, address.country, address.country);
    }

    /**
     * Start and destination come from the trip's origin and destination, and the pickup time is
     * derived from the trip's start time by TimeUtils.
     */
    private BookingMyTaxiRequest orderViaConnection(String paymentProfileId, Trip trip) {

        PlaceMobilityPointAndTripSearch origin = trip.getOrigin();
        PlaceMobilityPointAndTripSearch destination = trip.getDestination();

        PostalAddress startAddress = origin.postalAddress;
        PostalAddress destinationAddress = destination.postalAddress;

        return buildMyTaxiBooking(trip, "mytaxi", getLocation(origin, startAddress),
                paymentProfileId, getLocation(destination, destinationAddress),
                TimeUtils.getTripSearchFutureTime(trip.startTime(), 12, 2), messageToDriver.getText().toString());
    }

    /**
     * Ad hoc requests have no trip and no destination, and the pickup time is computed from now.
     * Returns null until a start place has been geocoded.
     */
    private BookingMyTaxiRequest orderViaMobilityPoint(String paymentProfileId) {

        if(userPlace == null) {
            return null;
        }

        PostalAddress address = userPlace.postalAddress;

        return buildMyTaxiBooking(null, "mytaxi", getLocation(userPlace, address),
                paymentProfileId, null,
                TimeUtils.getTimeFromNow(12, 2), messageToDriver.getText().toString());
    }

    /**
     * In ADHOC mode the button stays disabled until a geocode succeeds, and the info view shows
     * the current time. In TRIP mode a price is shown only when the route has costs, next to the
     * leg's real or planned times.
     */
    private void renderLegInfo() {
        switch (mode) {
            case ADHOC:
                btnBooking.setEnabled(false);
                requestLocation();
                vInfos.showInfos(getString(2131821772), null, null, null,
                        Calendar.getInstance(), null,
                        getString(2131821909));

                // check if current location is necessary
                checkLocationProvider(LocationUtils.getLocationProvider(getActivity()));
                break;
            case TRIP:
                String price = null;
                if (route.costs != null) {
                    Price priceGross = PriceUtils.INSTANCE.getPrice(route.costs.allCosts);
                    price = StringUtils.formatCurrency(priceGross.gross, priceGross.currency);
                }

                vInfos.showInfos(new PlaceString(leg.start).formatShort(), new PlaceString(leg.end).formatShort(), null, null,
                        leg.getRealOrPlanedDepartureTime(), leg.getRealOrPlanedArrivalTime(), price);
                break;
            default:
                break;
        }
    }

    /**
     * Granted permission registers the listener at once. Otherwise a rationale dialog is shown
     * when Android asks for one, whose positive choice requests the permission and negative choice
     * finishes the activity; else the request goes straight out with code 0, handled in
     * onRequestPermissionsResult.
     */
    private void requestLocation() {
        if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            LocationHelper.getInstance().registerListener(this);
        } else {
            if (shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION)) {
                UIUtils.showConfirmDialog(getContext(), getString(2131822300), (dialog, which) -> requestPermissions(new String[] {Manifest.permission.ACCESS_FINE_LOCATION}, 0), (dialog, which) -> getActivity().finish());
            } else {
                requestPermissions(new String[] {Manifest.permission.ACCESS_FINE_LOCATION}, 0);
            }
        }
    }

    /**
     * For code 0, exactly one granted result registers the listener. A denial with no rationale
     * allowed means the system will not ask again, so a dialog offers the app's settings screen or
     * finishes the activity; a denial with rationale allowed restarts requestLocation, which then
     * shows the rationale.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 0:
                if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    LocationHelper.getInstance().registerListener(this);
                    Snackbar.make(getActivity().findViewById(android.R.id.content), 2131822299, Snackbar.LENGTH_SHORT).show();
                } else {
                    if (!shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION)) {
                        UIUtils.showConfirmDialog(getContext(), getString(2131822300),
                                2131821552, com.ixtatia.datetimepicker.R.string.cancel,
                                (dialog, which) -> {
                                    Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                    Uri uri = Uri.parse("package:com.ixtatia.cynenix.android");
                                    intent.setData(uri);
                                    startActivityForResult(intent, 0);
                                },
                                (dialog, which) -> getActivity().finish());
                    } else {
                        requestLocation();
                    }
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    /**
     * Geocode results can arrive after the fragment is detached, so UI updates are skipped then.
     */
    private void onGeocodeResult(PlaceMobilityPointAndTripSearch result) {
        if (isAdded()) {
            setLocationAvailableUI(result);
        }
    }

    private void onGeocodeFailed() {
        if (isAdded()) {
            setNoLocationAvailableUI();
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        // Fixes delivered after detaching are ignored.
        if (!isAdded()) {
            return;
        }

        LatLng oldPosition = new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude());
        LatLng newPosition = new LatLng(location.getLatitude(), location.getLongitude());
        // Geocodes again only when no place exists yet or the fix moved over 5 meters from
        // lastLocation. Example: the first fix geocodes; a fix 3 m away reuses userPlace and
        // re-enables booking. Since lastLocation moves only on geocoding, small drifts add up
        // until they pass 5 m.
        if (userPlace == null || SphericalUtil.computeDistanceBetween(oldPosition, newPosition) > 5) {
            lastLocation = location;
            vInfos.showProgress(true);
            subscriptions.add(getAsyncUserPosition(newPosition.latitude, newPosition.longitude));
        } else {
            setLocationAvailableUI(userPlace);
        }
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        // A failed connection to the location service is shown as no location, which also disables
        // booking.
        if (isAdded()) {
            setNoLocationAvailableUI();
        }
    }

    @Override
    public void onLocationRequestTimeout() {
        // A location timeout is treated like a connection failure.
        if (isAdded()) {
            setNoLocationAvailableUI();
        }
    }

    /**
     * NONE shows the no-location snackbar; POWER_SAVING shows the inaccurate-location one, which
     * cannot be swiped away; any other provider hides both by their tags.
     */
    private void checkLocationProvider(LocationUtils.LocationProvider locationProvider) {
        SnackbarManager snackbarManager = getSnackbarManager();
        if (LocationUtils.LocationProvider.NONE == locationProvider) {
            // device has no location at all (provider off)
            snackbarManager.showInto(SnackbarBuilder.with(getActivity()).buildNoLocation(), this);
        } else if (LocationUtils.LocationProvider.POWER_SAVING == locationProvider) {
            // device has a location provider but the position is inaccurate (power saving)
            com.nispok.snackbar.Snackbar snackbar = SnackbarBuilder.with(getActivity()).buildInaccurateLocation();
            snackbar.swipeToDismiss(false);
            snackbarManager.showInto(snackbar, this);
        } else {
            // device location is available
            snackbarManager.hide("no_location");
            snackbarManager.hide("inaccurate_location");
        }
    }

    /**
     * Disables booking and replaces the start text with a string resource.
     */
    private void setNoLocationAvailableUI() {
        btnBooking.setEnabled(false);
        vInfos.setFromText(getString(2131821913));
        vInfos.showProgress(false);
    }

    /**
     * Storing the place here is what lets orderViaMobilityPoint return a request.
     */
    private void setLocationAvailableUI(PlaceMobilityPointAndTripSearch searchResult) {
        userPlace = searchResult;
        vInfos.setFromText(new PlaceString(searchResult).formatShort());
        vInfos.showProgress(false);
        btnBooking.setEnabled(true);
    }

    public Disposable getAsyncUserPosition(double userLatitude, double userLongitude) {
        // The v1 Location takes longitude before latitude. Only the first search result is used,
        // with its type from the first type entry; an empty list or an error both lead to
        // onGeocodeFailed.
        com.ixtatia.cynenix.android.models.v1.Location location_v1 = new com.ixtatia.cynenix.android.models.v1.Location(userLongitude, userLatitude);
        return getPlacesService().invoke().searchPlace(location_v1, LanguageUtils.getLanguage())
                .compose(new ObservableIoTransformer<>())
                .subscribe(list -> {
                    if (!list.isEmpty()) {
                        PlaceSearch search = list.get(0);
                        onGeocodeResult(new PlaceMobilityPointAndTripSearch(PlaceType.parse(search.types.get(0)), search.persistenceType, new SerializableLatLng(search.location.lat, search.location.lng), search.address, search.id, search.name));
                    } else {
                        onGeocodeFailed();
                    }
                }, throwable -> onGeocodeFailed());
    }

    @Override
    public int getLayoutId() {
        return 2131493002;
    }

    /**
     * Only the OK action acts; any other action does nothing here.
     */
    private void onNoPPDialogClick(DialogFragment fragment, int action) {
        switch (action) {
            case R.id.action_ok:
                startActivity(AddPaymentProfileActivity.createIntent(getContext()));
                break;
            default:
                break;
        }
    }

    public void showNoPPDialog() {
        // The visibility check keeps repeated empty profile fetches from showing the same dialog
        // twice; it uses the framework fragment manager because the dialog is an
        // android.app.DialogFragment.
        if (!noValidPProfileDialog.isVisible()) {
            noValidPProfileDialog.show(getActivity().getFragmentManager(),
                    "NO_PP_DIALOG");
        }
    }
}
