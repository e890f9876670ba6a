/*
 * Shows one shared-car vehicle with its map, price, fuel level and place, and runs its booking
 * against the booking service: prerequisite check, reservation, payment profile and PIN entry, an
 * optional LVC step, opening or starting the vehicle, and cancellation. Subclasses supply the
 * vehicle through getCar2goDetails and decide what the primary and secondary buttons do. Requests
 * update shared fields (bookingId, car2goHW, profileId, pin, bookingCar2Go), and later steps read
 * them. After opening or starting the vehicle, a PollHelper re-fetches the booking and passes each
 * result to getOnCar2goBookingState, which redraws the buttons and stops polling on ACTIVE or
 * FINAL. Every Rx subscription goes into one CompositeDisposable, which is disposed in onDestroy.
 */
package com.ixtatia.cynenix.android.activities.car2go;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.design.widget.Snackbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.ixtatia.cynenix.android.CynenixApp;
import com.ixtatia.cynenix.android.R;
import com.ixtatia.cynenix.android.activities.ActionBarBaseActivity;
import com.ixtatia.cynenix.android.activities.booking.BookingPrerequisitesActivity;
import com.ixtatia.cynenix.android.activities.booking.EnterLVCActivity;
import com.ixtatia.cynenix.android.activities.booking.EnterPinActivity;
import com.ixtatia.cynenix.android.activities.payment.AddPaymentProfileActivity;
import com.ixtatia.cynenix.android.fragments.dialogs.CynenixDialogFragment;
import com.ixtatia.cynenix.android.fragments.dialogs.SelectProfileDialogFragment;
import com.ixtatia.cynenix.android.models.Car2goDetails;
import com.ixtatia.cynenix.android.models.PlaceMobilityPointAndTripSearch;
import com.ixtatia.cynenix.android.models.booking.BookingCar2Go;
import com.ixtatia.cynenix.android.models.booking.BookingCar2goRequest;
import com.ixtatia.cynenix.android.models.booking.BookingErrorMapper;
import com.ixtatia.cynenix.android.models.booking.BookingPrerequisitesResponse;
import com.ixtatia.cynenix.android.models.v9.AllCost;
import com.ixtatia.cynenix.android.models.v9.CostType;
import com.ixtatia.cynenix.android.models.v9.FavoriteConnection;
import com.ixtatia.cynenix.android.models.v9.Order;
import com.ixtatia.cynenix.android.models.v9.PaymentProfile;
import com.ixtatia.cynenix.android.models.v9.Vehicle;
import com.ixtatia.cynenix.android.provider.ConnectionsProvider;
import com.ixtatia.cynenix.android.services.Car2goCountdownService;
import com.ixtatia.cynenix.android.utils.IntentUtils;
import com.ixtatia.cynenix.android.utils.MspResources;
import com.ixtatia.cynenix.android.utils.PollHelper;
import com.ixtatia.cynenix.android.utils.StringUtils;
import com.ixtatia.cynenix.android.utils.SyncUtils;
import com.ixtatia.cynenix.android.utils.UIUtils;
import com.ixtatia.cynenix.android.utils.rxutils.ObservableIoTransformer;
import com.ixtatia.cynenix.android.views.DateTimeView;
import com.ixtatia.cynenix.android.views.PlaceView;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.MarkerOptions;
import com.cynenix.network.errors.CynenixApiException;
import com.cynenix.network.errors.CynenixHttpException;
import com.romainpiel.shimmer.Shimmer;
import com.romainpiel.shimmer.ShimmerTextView;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.exceptions.Exceptions;
import io.reactivex.functions.Consumer;
import io.reactivex.processors.BehaviorProcessor;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import okhttp3.Headers;

import timber.log.Timber;

/**
 * The abstract activity listens for three things: the payment profile picked in the selection
 * dialog, Play Services connection events, and map clicks and readiness. A connected client is
 * pushed through googleApiClientBehaviorProcessor, and that push is what requests the map.
 */
public abstract class AbstractCar2goActivity extends ActionBarBaseActivity implements SelectProfileDialogFragment.SelectProfileListener,
        GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, GoogleMap.OnMapClickListener, OnMapReadyCallback {

    private static final String TAG = AbstractCar2goActivity.class.getCanonicalName();
    /**
     * Provider string sent in reserve and start requests. It also filters favourite orders by
     * provider and tags progress dialogs and the PIN screen.
     */
    private static final String CAR2_GO = "car2go";
    /**
     * Held per instance; it is true only between onStart
     * and onStop and gates the error dialog in checkAndBookCar2go.
     */
    private boolean active;
    // the ID of the car2go booking
    private String bookingId;
    /**
     * Hardware version name, set by showHideCar2GoReservation from the fetched booking's enum.
     * onActivityResult and the ACTIVE state compare it with "HW2" or "HW3" to choose the opening
     * path.
     */
    private String car2goHW;
    /**
     * Payment profile id sent with open and start requests. It is set in onPaymentSelected, or
     * automatically when the user has exactly one profile.
     */
    private String profileId;
    /**
     * PIN from the request-98 result. It is kept in a field so the later LVC result (request 99)
     * can send it together with the LVC.
     */
    private String pin;
    /**
     * Last booking fetched for the active order. The HW3 PIN path reads its id, VIN and
     * coordinates to ask the server to show the LVC.
     */
    private BookingCar2Go bookingCar2Go;
    /**
     * Built in onCreate with the location API. It connects in onStart and disconnects in onStop.
     */
    private GoogleApiClient googleApiClient;

    /**
     * These views are bound by ButterKnife.bind in onCreate, so nothing may touch them before that
     * call.
     */
    @BindView(R.id.container_car2go_layout) RelativeLayout contCar2goLayout;
    @BindView(R.id.legal_agb) TextView legal;
    @BindView(R.id.vv_textview_icon) TextView vehicleView_icon;
    @BindView(R.id.vv_text_title) TextView vehicleView_title;
    @BindView(R.id.vv_text_subtitle) TextView vehicleView_subtitle;
    @BindView(R.id.view_place) PlaceView placeView;
    /**
     * Its current text also serves as a state marker: onActivityResult and onResume compare it
     * with string resources to decide whether to start the engine, open the vehicle or resume
     * polling.
     */
    @BindView(R.id.primary_action_text) ShimmerTextView primaryActionTextView;
    @BindView(R.id.secondary_action_text) TextView secondaryActionTextView;
    @BindView(R.id.datetime_view) DateTimeView dateTimeView;
    @BindView(R.id.primary_action_view) View primaryActionView;
    @BindView(R.id.secondary_action_view) View secondaryActionView;
    @BindView(R.id.level_text) TextView levelText;
    @BindView(R.id.license_text) TextView licenseText;
    @BindView(R.id.datetime_container) LinearLayout dateTimeContainer;
    @BindView(R.id.datetime_divider) View dateTimeDivider;

    /**
     * One shimmer instance animates the primary text while polling runs. It is started when
     * opening, starting or resuming, and cancelled when the booking turns ACTIVE.
     */
    private final Shimmer shimmer = new Shimmer();

    SupportMapFragment mapFragment;

    /**
     * Replays the latest connected client to new subscribers. onConnected calls onNext; a failure,
     * a suspension or onDestroy calls onComplete. A completed processor ignores later onNext
     * calls, so a map request only follows a connection that comes before any completion.
     */
    protected BehaviorProcessor<GoogleApiClient> googleApiClientBehaviorProcessor = BehaviorProcessor.create();

    /**
     * Collects every subscription the activity makes, so that onDestroy can dispose all of them in
     * one call.
     */
    CompositeDisposable disposables = new CompositeDisposable();

    /**
     * Created in onCreate and started with 2000 and the state consumer after the vehicle is opened
     * or started. It is stopped in onPause and on the ACTIVE and FINAL states.
     */
    private PollHelper<BookingCar2Go> pollHelper;
    /**
     * Dialog telling the user there is no payment profile. It is built once in createNoPPDialog,
     * and its OK button leads to AddPaymentProfileActivity.
     */
    CynenixDialogFragment noPProfileDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order below matters. Views must be bound before initInformation and initButtons
        // write to them, and getCar2goDetails must already return data while this runs.
        super.onCreate(savedInstanceState);

        ButterKnife.bind(this);
        setupActionBar();

        initInformation(getCar2goDetails());
        createNoPPDialog();
        initButtons();

        // getMethodToPoll reads getCar2goBookingId each time it is called, not when the helper is
        // built, so polls follow a bookingId that changes later (for example in
        // startCar2GoRental).
        pollHelper = new PollHelper<BookingCar2Go>() {
            @Override
            public Observable<BookingCar2Go> getMethodToPoll() {
                return getCynenixClassicSdk().invoke().getBookingService().getCar2goBooking(getCar2goBookingId());
            }
        };
        googleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
        mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.frag_map_car2go);
        // Each connected client emitted by the processor triggers getMapAsync. onMapReady then
        // styles the map and places the vehicle marker.
        disposables.add(googleApiClientBehaviorProcessor
                .subscribe(googleApiClient -> {
                    mapFragment.getMapAsync(this);
                }));

        // Registers the root layout as the container view. onResume sets it again if it has become
        // null.
        setContainerView(findViewById(R.id.container_car2go_layout));
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Marks the activity as visible. checkAndBookCar2go reads this flag before hiding the
        // progress dialog and showing an error.
        active = true;
        googleApiClient.connect();
    }

    @Override
    protected void onStop() {
        super.onStop();
        active = false;
        googleApiClient.disconnect();
    }

    @Override
    public void onMapClick(LatLng latLng) {
        // Any tap on the map opens external navigation to the vehicle instead of moving the map.
        openNavigation();
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // Customise the styling of the base map using a JSON object defined
        // in a raw resource file.
        try {
            // If the style cannot be applied or the raw resource is missing, the failure is only
            // logged and the map keeps its default look.
            boolean success = googleMap.setMapStyle(MapStyleOptions.loadRawResourceStyle(this, R.raw.map_style));

            if (!success) {
                Timber.e("Map styling failed :-(");
            }
        } catch (Resources.NotFoundException e) {
            Timber.e(e, "Map style not found :-(");
        }

        googleMap.setOnMapClickListener(this);
        // The camera centres on the place's geo point at zoom level 15 and is moved without
        // animation.
        final LatLng location = getCar2goDetails().place.geoPoint.toLatLng();
        final MarkerOptions markerOptions = new MarkerOptions().position(location);
        googleMap.getUiSettings().setMapToolbarEnabled(false);
        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(location, 15));

        if (getCar2goDetails().vehicle != null) {
            // Observable.just has no scheduler here, so it runs synchronously and the icon is set
            // before addMarker below. The chain looks through the property map for a "FUEL" entry
            // and parses its value as an integer; for example, "80" selects
            // getCar2goChargingIcon(80).
            disposables.add(Observable.just(getCar2goDetails().vehicle).filter(vehicle -> vehicle != null)
                    .map(vehicle -> vehicle.vehicleInfoPropertiesMap)
                    .filter(property -> property != null)
                    .map(Map::entrySet).flatMapIterable(entries -> entries)
                    .filter(entry -> entry.getKey() != null && entry.getValue() != null)
                    .subscribe(entry -> {
                        if (entry.getKey().equals("FUEL")) {
                            markerOptions.icon(BitmapDescriptorFactory.fromResource(MspResources.getCar2goChargingIcon(
                                    Integer.valueOf(entry.getValue()))));
                        }
                    }));
        } else if (getCar2goDetails().vehicleNew != null) {
            // The newer vehicle model already holds fuel as a number, so no parsing is needed.
            // With neither vehicle present, the marker keeps the default icon.
            markerOptions.icon(BitmapDescriptorFactory.fromResource(MspResources.getCar2goChargingIcon(
                    getCar2goDetails().vehicleNew.fuel)));
        }
        googleMap.addMarker(markerOptions);
    }

    /**
     * Gives subclasses the same shimmer instance that the polling code starts and cancels.
     */
    public Shimmer getShimmer (){return shimmer;}

    /**
     * Called in onCreate, onMapReady, navigation, app launch and engine start, so it must return
     * non-null details for the whole life of the activity.
     */
    protected abstract Car2goDetails getCar2goDetails();

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_car2go_booking;
    }

    @Override
    public int getToolbarID() { return R.id.toolbar; }

    /**
     * Reached through onPrimariClick, unless initButtons has replaced the primary click listener
     * for a vehicle that cannot be booked.
     */
    protected abstract void onPrimaryActionClicked();

    /**
     * Shows a progress dialog and fetches the booking prerequisites for this provider and
     * position. If they pass, a RESERVED state reserves the vehicle and an ACTIVE state goes to
     * payment profile selection; any other state does nothing. If they fail,
     * BookingPrerequisitesActivity opens with the response.
     */
    public void checkAndBookCar2go(final BookingCar2Go.BookingState state, final String vin, final String provider, final String actionText,
            final double latitude, final double longitude) {
        UIUtils.showProgressDialog(this);
        Disposable disposable = getCynenixClassicSdk().invoke().getBookingService()
                .getPrerequisites(provider, latitude, longitude)
                .compose(new ObservableIoTransformer<>())
                .subscribe((BookingPrerequisitesResponse bookingPrerequisitesResponse) -> {
                    UIUtils.hideProgressDialog(AbstractCar2goActivity.this);
                    if (bookingPrerequisitesResponse.status) {
                        if (BookingCar2Go.BookingState.RESERVED == state) {
                            // The default locale's language code in lower case, for example "de".
                            // It is sent so the server can reply in the user's language.
                            final String deviceLanguageCode = Locale.getDefault().getLanguage().toLowerCase();
                            reserveCar2Go(state, provider, vin, latitude, longitude, deviceLanguageCode, actionText);
                        } else if (BookingCar2Go.BookingState.ACTIVE == state) {
                            getPaymentProfiles();
                        }
                    } else {
                        startActivity(BookingPrerequisitesActivity.createIntent(AbstractCar2goActivity.this,
                                bookingPrerequisitesResponse));
                    }
                }, (Throwable throwable) -> {
                    // Errors are only shown while the activity is between onStart and onStop. If
                    // it is stopped, the dialog stays open until onResume hides it.
                    if (active) {
                        UIUtils.hideProgressDialog(AbstractCar2goActivity.this);
                        showMappedError(throwable);
                    }
                });
        disposables.add(disposable);
    }

    protected BookingCar2Go getBookingCar2Go() {
        return bookingCar2Go;
    }

    protected void setBookingCar2Go(BookingCar2Go bookingCar2Go) {
        this.bookingCar2Go = bookingCar2Go;
    }

    protected String getHW() {
        return car2goHW;
    }

    protected void setHW(String hardwareVersion) {
        car2goHW = hardwareVersion;
    }

    protected String getCar2goBookingId() {
        return bookingId;
    }

    protected void setBookingId(String bookingId) {
        this.bookingId = bookingId;
    }

    /**
     * Reserves the vehicle and stores the new booking id. It then switches the buttons to the
     * "open vehicle" step and, if the caller asked for that step, goes straight on to payment
     * selection.
     */
    private void reserveCar2Go(final BookingCar2Go.BookingState state, final String provider, final String vinNumber, final double lat,
            final double lng, final String language, final String actionText) {
        UIUtils.showProgressDialog(this, R.string.booking_wait, CAR2_GO);
        final BookingCar2goRequest.Builder builder = new BookingCar2goRequest.Builder();
        builder.state(state).provider(provider).vin(vinNumber).latitude(lat).longitude(lng).language(language);
        final BookingCar2goRequest request = builder.build();
        disposables.add(getCynenixClassicSdk().invoke().getBookingService()
                .reserveCar2go(request)
                .map(response -> {
                    final Headers headers = response.headers();
                    // Only HTTP 201 with at least one header counts as success. The id is the last
                    // path segment of the last "location" header value; for example, a location
                    // ending in /bookings/abc123 gives "abc123". Any other response throws
                    // IllegalStateException, which reaches showMappedError and shows the generic
                    // reserve message.
                    if (response.code() == 201 && headers != null && headers.size() > 0) {
                        final List<String> locationHeader = headers.values("location");
                        if (locationHeader != null && !locationHeader.isEmpty()) {
                            final String[] split = locationHeader.get(locationHeader.size() - 1).split("/");
                            return split[split.length - 1];
                        } else {
                            throw Exceptions.propagate(new IllegalStateException("The booking was not created successfully!"));
                        }
                    } else {
                        throw Exceptions.propagate(new IllegalStateException("The booking was not created successfully!"));
                    }
                })
                .compose(new ObservableIoTransformer<>())
                .subscribe(id -> {
                    Log.d(TAG, "Id is: " + id);
                    bookingId = id;
                    // Loads the favourite connections to find the active order for this provider,
                    // which starts the countdown. On failure it logs the error and notifies
                    // observers of CONNECTIONS_URI_ERROR.
                    disposables.add(getFavoritesServiceHelper().invoke().getFavoritesConnections()
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(this::showHideCar2GoReservation, throwable -> {
                                Log.e(TAG, "onPerformSync: error :(", throwable);
                                getContentResolver().notifyChange(ConnectionsProvider.CONNECTIONS_URI_ERROR, null, false);
                            }));

                    UIUtils.hideProgressDialog(this);
                    // The secondary action (cancel) fades and scales in over 300 ms, and the
                    // primary button becomes "open vehicle" with the car icon.
                    secondaryActionView.setVisibility(View.VISIBLE);
                    secondaryActionView.animate().alpha(1.0f).scaleX(1.0f).scaleY(1.0f).setDuration(300).start();
                    primaryActionTextView.setText(R.string.booking_open_vehicle);
                    primaryActionTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_open_car, 0, 0, 0);
                    StringUtils.linkifyUnderscores(getString(R.string.car2go_terms_and_conditions), legal, getString(R.string.car2go_url));
                    legal.setVisibility(View.VISIBLE);
                    // When the caller passed the "open vehicle" label as actionText, reservation
                    // and opening run in one go: payment selection, then PIN entry.
                    if (actionText.equals(getString(R.string.booking_open_vehicle))) {
                        getPaymentProfiles();
                    }
                }, t -> {
                    UIUtils.hideProgressDialog(this);
                    showMappedError(t);
                }));
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        // A failed connection completes the processor. After that, the map is never requested for
        // this activity.
        googleApiClientBehaviorProcessor.onComplete();
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {
        // Emits the connected client; the subscription made in onCreate turns this into a map
        // request.
        googleApiClientBehaviorProcessor.onNext(googleApiClient);
    }

    @Override
    public void onConnectionSuspended(int i) {
        googleApiClientBehaviorProcessor.onComplete();
    }

    /**
     * Finds the first active order whose provider equals CAR2_GO, looking only at connections that
     * have active orders. If one is found, it fetches that booking, records the booking and its
     * hardware version, and starts the countdown. If none is found, firstOrError fails and the
     * countdown is stopped.
     */
    private void showHideCar2GoReservation(final List<FavoriteConnection> connections) {
        disposables.add(Observable.fromIterable(connections)
                .filter(FavoriteConnection::hasActiveOrders)
                .flatMap(favoriteConnection -> Observable.fromIterable(favoriteConnection.getOrders().values()))
                .filter(o -> o.isActive() && CAR2_GO.equals(o.provider))
                .firstOrError().toObservable()
                .compose(new ObservableIoTransformer<>())
                .subscribe((Order order) -> {
                    disposables.add(getCynenixClassicSdk().invoke().getBookingService()
                            .getCar2goBooking(order.bookingId)
                            .compose(new ObservableIoTransformer<>())
                            .subscribe((BookingCar2Go bookingCar2Go) -> {

                                        // hardwareVersion.name() gives strings such as "HW2" or
                                        // "HW3", which the PIN result and the ACTIVE state compare
                                        // against.
                                        setHW(bookingCar2Go.vehicle.hardwareVersion.name());
                                        setBookingCar2Go(bookingCar2Go);
                                        Car2goCountdownService.Companion.startCountdown(order, bookingCar2Go);
                                    },
                                    throwable -> Timber.e(throwable, "BookingCar2Go get error")));
                }, throwable -> {
                    Car2goCountdownService.Companion.stopCountdown();
                }));
    }

    /**
     * Default is the generic reserve message; CynenixApiException text is shown as is,
     * CynenixHttpException text is parsed as JSON for a known code, and a wrapped
     * CynenixApiException shows its cause's text.
     */
    private void showMappedError(final Throwable throwable) {
        String errorMessage = getString(R.string.car2go_error_booking_reserve);
        if (throwable instanceof CynenixApiException) {
            errorMessage = throwable.getMessage();
        } else if (throwable instanceof CynenixHttpException) {
            // The HTTP exception's message is expected to be a JSON body that Moshi reads into
            // BookingErrorMapper. A parse IOException only prints the stack trace and leaves the
            // generic reserve message.
            String serverError = throwable.getMessage();
            try {
                BookingErrorMapper errorMapper = getMoshi().invoke().getMoshi()
                        .adapter(BookingErrorMapper.class).fromJson(serverError);
                // Each known server code maps to its own localized message; unknown codes fall
                // back to the generic reserve message.
                switch (errorMapper.code) {
                    case "CAR2GO_ENDRENTAL_EV_CHARGING_REQUIRED":
                        errorMessage = getString(R.string.car2go_error_ev_charging_required);
                        break;
                    case "CAR2GO_ENDRENTAL_ACTIVE_CONNECTION_TO_CALLCENTER":
                        errorMessage = getString(R.string.car2go_error_active_call_center_connection);
                        break;
                    case "CAR2GO_DRIVERS_LICENSE_INVALID":
                        errorMessage = getString(R.string.car2go_error_driver_license_invalid);
                        break;
                    case "CAR2GO_RECENT_CANCELED_RESERVATION_EXISTS":
                        errorMessage = getString(R.string.car2go_error_recent_canceled_reservation);
                        break;
                    case "CAR2GO_RESERVATION_KEY_EXISTS":
                        errorMessage = getString(R.string.car2go_error_reservation_key_exists);
                        break;
                    case "CAR2GO_GENERAL_ERROR":
                        errorMessage = getString(R.string.car2go_error_general);
                        break;
                    case "CAR2GO_LOCATION_NOT_FOUND":
                        errorMessage = getString(R.string.car2go_error_location_not_found);
                        break;
                    case "CAR2GO_MAX_RESERVATIONS_REACHED":
                        errorMessage = getString(R.string.car2go_error_max_reservation_reached);
                        break;
                    case "CAR2GO_PARTNER_NOT_FOUND":
                        errorMessage = getString(R.string.car2go_error_partner_not_found);
                        break;
                    case "CAR2GO_VEHICLE_NOT_READY":
                        errorMessage = getString(R.string.car2go_error_vehicle_not_ready);
                        break;
                    case "CAR2GO_VEHICLE_OUT_OF_SYNC":
                        errorMessage = getString(R.string.car2go_error_vehicle_out_of_sync);
                        break;
                    case "CAR2GO_VEHICLE_COORDINATES_DO_NOT_MATCH":
                        errorMessage = getString(R.string.car2go_error_vehicle_coordinates_do_not_match);
                        break;
                    case "CONCURRENT_RESERVATION_FOUND":
                        errorMessage = getString(R.string.car2go_error_concurrent_reservation_found);
                        break;
                    case "INVALID_REQUEST":
                        // INVALID_REQUEST checks the raw message text. Only a PIN complaint gets a
                        // specific message; otherwise the message is cleared.
                        if (throwable.getMessage().contains("User PIN is invalid")) {
                            errorMessage = getString(R.string.error_pin_invalid);
                        } else {
                            errorMessage = "";
                        }
                        break;
                    default:
                        errorMessage = getString(R.string.car2go_error_booking_reserve);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else if (throwable.getCause() instanceof CynenixApiException) {
            errorMessage = throwable.getCause().getMessage();
        }
        UIUtils.showAlertDialog(this, errorMessage, null);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only successful results are handled: request 98 returns from EnterPinActivity and
        // request 99 from EnterLVCActivity.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                // PIN entered
                case 98:
                    // The PIN is stored so that the later LVC result can send it together with the
                    // LVC.
                    pin = data.getStringExtra("com.ixtatia.cynenix.android.PIN");
                    String bookingId = getCar2goBookingId();
                    // For HW2 the current primary button text picks the action: the start-engine
                    // label starts the rental, and the open-vehicle label opens the vehicle
                    // without an LVC.
                    if (getHW().equals("HW2")) {
                        if (primaryActionTextView.getText().equals(getString(R.string.start_engine))) {
                            startCar2GoRental();
                        } else if (primaryActionTextView.getText().equals(getString(R.string.booking_open_vehicle))){
                            openCar2goVehicle(bookingId, pin, null);
                        }
                    } else if (getHW().equals("HW3")){
                        // For HW3 the server is first asked to show the LVC, built from the stored
                        // booking's VIN and coordinates plus the PIN. On success, EnterLVCActivity
                        // is opened with request code 99.
                        BookingCar2Go bookingCar2Go = getBookingCar2Go();
                        final BookingCar2goRequest.Builder builder2 = new BookingCar2goRequest.Builder();
                        builder2.vin(bookingCar2Go.vehicle.vin)
                                .userPin(pin)
                                .latitude(bookingCar2Go.vehicle.latitude)
                                .longitude(bookingCar2Go.vehicle.longitude)
                                .language(Locale.getDefault().getLanguage().toLowerCase());
                        final BookingCar2goRequest request2 = builder2.build();
                        disposables.add(getCynenixClassicSdk().invoke().getBookingService()
                                .showCar2goLVC(bookingCar2Go.id, request2)
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(wrapper -> {
                                        UIUtils.hideProgressDialog(AbstractCar2goActivity.this);
                                        startActivityForResult(EnterLVCActivity.createIntent(AbstractCar2goActivity.this), 99);
                                    }, throwable -> {
                                        UIUtils.hideProgressDialog(AbstractCar2goActivity.this);
                                        showMappedError(throwable);
                                    }));
                    }
                    break;
                // LVC entered
                case 99:
                    String lvc = data.getStringExtra("com.ixtatia.cynenix.android.LVC");
                    // Opens the vehicle with the PIN kept from request 98 and the LVC just
                    // entered. After that the case continues into default, which only breaks.
                    openCar2goVehicle(getCar2goBookingId(), pin, lvc);
                default:
                    break;
            }
        }
    }

    /**
     * Asks the server to move the booking to ACTIVE using the PIN, the chosen profileId and the
     * LVC (null on the HW2 path). On success the cancel action is hidden, the primary button is
     * disabled and shows the in-progress label with a shimmer, and polling runs until the state
     * changes.
     */
    protected void openCar2goVehicle(final String car2goBookingId, final String pin, final String lvc) {
        UIUtils.showProgressDialog(this, R.string.booking_open_car2go_progress, CAR2_GO);
        final BookingCar2goRequest.Builder builder = new BookingCar2goRequest.Builder();
        builder.state(BookingCar2Go.BookingState.ACTIVE)
                .userPin(pin)
                .paymentProfileId(profileId)
                .lvc(lvc)
                .language(Locale.getDefault().getLanguage().toLowerCase());
        final BookingCar2goRequest request = builder.build();
        disposables.add(getCynenixClassicSdk().invoke().getBookingService()
                .openCar2go(car2goBookingId, request)
                .compose(new ObservableIoTransformer<>())
                .subscribe(id -> {
                    // cancel current booking notification
                    Car2goCountdownService.Companion.stopCountdown();

                    // hide cancel and open vehicle
                    secondaryActionView.setVisibility(View.GONE);
                    primaryActionView.setEnabled(false);
                    // onResume looks for this exact label on a shimmering view to decide whether
                    // to resume polling.
                    primaryActionTextView.setText(getString(R.string.booking_open_car2go_progress));
                    primaryActionTextView.setTextColor(Color.BLACK);
                    shimmer.start(primaryActionTextView);
                    pollHelper.start(2000, getOnCar2goBookingState());

                    // Show dialog that opening the car was a success
                    UIUtils.hideProgressDialog(this);
                    UIUtils.showSimpleConfirmDialog(this, getString(R.string.car2go_open_vehicle_success), R.string.action_ok, null);

                }, throwable -> {
                    Timber.e(throwable);
                    UIUtils.hideProgressDialog(this);
                    showMappedError(throwable);
                }));
    }

    /**
     * One consumer is shared by the poller, the fetch in onResume and the cancel broadcast
     * receiver. RESERVED shows the cancel action again; ACTIVE and FINAL stop polling and hide the
     * actions. Other states change nothing.
     */
    public Consumer<BookingCar2Go> getOnCar2goBookingState() {
        return bookingCar2Go -> {
            switch (bookingCar2Go.state) {
                case RESERVED:
                    secondaryActionView.setVisibility(View.VISIBLE);
                    secondaryActionView.animate().alpha(1.0f).scaleX(1.0f).scaleY(1.0f).setDuration(300).start();
                    break;
                case ACTIVE:
                    pollHelper.stop();
                    shimmer.cancel();
                    secondaryActionView.setVisibility(View.GONE);
                    primaryActionView.setVisibility(View.GONE);
                    legal.setVisibility(View.INVISIBLE);
                    // Only HW3 vehicles go on to Car2goEndRentalActivity when the rental becomes
                    // active.
                    if (getHW().equals("HW3")) {
                        startActivity(Car2goEndRentalActivity.createIntent(this, getCar2goBookingId()));
                    }
                    break;
                case FINAL:
                    pollHelper.stop();
                    UIUtils.showAlertDialog(this, getString(R.string.car2go_alert_successful_rental), null);
                    primaryActionView.setVisibility(View.GONE);
                    secondaryActionView.setVisibility(View.GONE);
                    legal.setVisibility(View.INVISIBLE);

                    // Tracks a purchase with Adjust. Each cost of type PRICE calls setRevenue
                    // again, so the last matching cost in the list sets the revenue sent; the
                    // booking id is the order id.
                    final AdjustEvent event = new AdjustEvent(getString(R.string.adjust_token_purchase));
                    if (bookingCar2Go.trip != null && bookingCar2Go.trip.costs != null) {
                        for (AllCost cost : bookingCar2Go.trip.costs.allCosts) {
                            if (CostType.PRICE.equals(cost.costType)) {
                                event.setRevenue(cost.valueAsDouble, cost.price.currency.getCurrencyCode());
                            }
                        }
                    }
                    event.setOrderId(bookingId);
                    Adjust.trackEvent(event);
                    break;
                default:
                    break;
            }
        };
    }

    private void createNoPPDialog() {
        // The dialog's OK and cancel texts are set here, and the click handler is attached once
        // for the life of the activity.
        noPProfileDialog = new CynenixDialogFragment.Builder().headerImage(R.drawable.car2go_no_payment_profile_illustration)
                .title(R.string.button_payment_profile_title)
                .message(R.string.dialog_no_pp_info_message)
                .cancelText(R.string.dialog_profile_cancel)
                .okText(R.string.dialog_profile_ok)
                .build();
        noPProfileDialog.setClickListener(this::onNoPPDialogClick);
    }

    /**
     * Sets the vehicle, place and time information on the text views.
     *
     * @param car2goDetails details of the selected car2go
     */
    private void initInformation(Car2goDetails car2goDetails) {
        String labelPlate = "";
        String score  = "";
        String fuelType = "";
        boolean isSmartPhoneNeeded = false;
        // Older vehicles carry their data as a string property map: MINUTE_PRICE, FUEL, TYPE, and
        // IS_SMARTPHONE_NEEDED, which counts only when it equals "true".
        if (car2goDetails.vehicle != null) {
            Vehicle vehicle = car2goDetails.vehicle;
            Map<String, String> propMap = vehicle.vehicleInfoPropertiesMap;
            String minutePrice = propMap.get("MINUTE_PRICE");
            labelPlate = vehicle.label;
            score = propMap.get(Vehicle.Property.FUEL.name());
            fuelType = propMap.get(Vehicle.Property.TYPE.name());
            isSmartPhoneNeeded = "true".equals(propMap.get(Vehicle.Property.IS_SMARTPHONE_NEEDED.name()));
            setTypeTextFromVehicleModel(minutePrice, "\u20AC",car2goDetails.vehicle.model, fuelType);
        } else if (car2goDetails.vehicleNew != null) {
            BookingCar2Go.Vehicle vehicle = car2goDetails.vehicleNew;
            score = String.valueOf(vehicle.fuel);
            fuelType = vehicle.engineType;
            isSmartPhoneNeeded = vehicle.hardwareVersion != BookingCar2Go.HWVersion.HW2
                    && vehicle.hardwareVersion == BookingCar2Go.HWVersion.HW3;
            labelPlate = car2goDetails.vehicleNew.plateNumber;
            setTypeTextFromVehicleModel(Double.toString(vehicle.minutePrice), "\u20AC", car2goDetails.vehicleNew.model, fuelType);
        }
        final PlaceMobilityPointAndTripSearch place = car2goDetails.place;
        final Calendar calendar = car2goDetails.orderStartTime;
        licenseText.setText(labelPlate);
        placeView.addPlace(place);

        // Runs only when some vehicle is present. The fuel level shows as, for example, "80%", and
        // the secondary action is hidden when a smartphone is needed.
        if (car2goDetails.vehicle != null || car2goDetails.vehicleNew != null) {
            levelText.setCompoundDrawablesWithIntrinsicBounds(getEngineDrawableResId(fuelType), 0, 0, 0);
            levelText.setVisibility(View.VISIBLE);
            vehicleView_icon.setVisibility(View.VISIBLE);
            vehicleView_title.setVisibility(View.VISIBLE);
            vehicleView_subtitle.setVisibility(View.VISIBLE);
            levelText.setText(score + "%");
            secondaryActionView.setVisibility(isSmartPhoneNeeded ?  View.GONE : View.VISIBLE);
        }

        // The date row and its divider are shown only when the order has a start time.
        dateTimeContainer.setVisibility(calendar != null ? View.VISIBLE : View.GONE);
        dateTimeDivider.setVisibility(calendar != null ? View.VISIBLE : View.GONE);
        if (calendar != null) {
            dateTimeView.addDatetime(calendar);
        }
    }

    /**
     * Sets the price, the vehicle type text and the vehicle icon.
     *
     * @param type engine type of the vehicle.
     */
    private void setTypeTextFromVehicleModel(String minutePrice, String currencySymbol, Vehicle.VehicleModel model, String type) {
        vehicleView_subtitle.setText(buildPrice(minutePrice, currencySymbol));
        // A null model, or a SMART, SMARTEV or UNKNOWN model, takes its title from the engine
        // type. The other listed models get fixed titles and their own icon.
        if (model != null) {
            switch (model) {
                case ACLASS:
                    vehicleView_title.setText(getString(R.string.mercedes_a_class));
                    vehicleView_icon.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_bordertab_mercedes_default, 0, 0, 0);
                    break;

                case BCLASS:
                    vehicleView_title.setText(getString(R.string.mercedes_b_class));
                    vehicleView_icon.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_bordertab_mercedes_default, 0, 0, 0);
                    break;

                case CLA:
                    vehicleView_title.setText(getString(R.string.mercedes_cla_class));
                    vehicleView_icon.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_bordertab_mercedes_default, 0, 0, 0);
                    break;

                case GLA:
                    vehicleView_title.setText(getString(R.string.mercedes_gla_class));
                    vehicleView_icon.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_bordertab_mercedes_default, 0, 0, 0);
                    break;

                case SMART:
                case SMARTEV:
                case UNKNOWN:
                    vehicleView_title.setText(getString(getTypeStringResId(type)));
                    vehicleView_icon.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_bordertab_smart, 0, 0, 0);
                    break;

                case SMARTCABRIO:
                    vehicleView_title.setText(getString(R.string.smart_class_cabrio));
                    vehicleView_icon.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_bordertab_smart, 0, 0, 0);
                    break;

                default:
                    break;
            }
        } else {
            vehicleView_title.setText(getString(getTypeStringResId(type)));
            vehicleView_icon.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_bordertab_smart, 0, 0, 0);
        }
    }

    /**
     * Formats the price only when both strings are non-empty and the price contains a dot. Every
     * dot is replaced by a comma; for example, "0.29" becomes "0,29", then a space, the symbol and
     * "/min". A price such as "29" gives an empty subtitle.
     */
    private String buildPrice(String minutePrice, String currencySymbol) {
        final StringBuilder stringBuilder = new StringBuilder();
        if (!TextUtils.isEmpty(minutePrice) && !TextUtils.isEmpty(currencySymbol) && minutePrice.contains(".")) {
            stringBuilder.append(minutePrice.replace('.', ','));
            stringBuilder.append(" ");
            stringBuilder.append(currencySymbol);
            stringBuilder.append("/min");
        }
        return stringBuilder.toString();
    }


    /**
     * Used on the HW2 path when the button shows "start engine". It sends an ACTIVE request
     * through the reserve endpoint, using the older vehicle model's id and the details'
     * coordinates, so it needs details whose vehicle field is set.
     */
    private void startCar2GoRental() {
        final BookingCar2goRequest.Builder builder = new BookingCar2goRequest.Builder();
        builder.state(BookingCar2Go.BookingState.ACTIVE)
                .provider(CAR2_GO)
                .vin(getCar2goDetails().vehicle.id)
                .userPin(pin)
                .paymentProfileId(profileId)
                .latitude(getCar2goDetails().latitude)
                .longitude(getCar2goDetails().longitude)
                .language(Locale.getDefault().getLanguage().toLowerCase());
        final BookingCar2goRequest request = builder.build();
        disposables.add(getCynenixClassicSdk().invoke().getBookingService()
                .reserveCar2go(request)
                .map(response -> response.headers().values("location"))
                .compose(new ObservableIoTransformer<>())
                .subscribe(locationHeaders -> {
                    // save booking id
                    final String[] split = locationHeaders.get(locationHeaders.size() - 1).split("/");
                    // The last path segment of the last location header replaces the stored
                    // booking id, so later polls follow the new booking.
                    bookingId = split[split.length - 1];

                    // cancel current booking notification
                    Car2goCountdownService.Companion.stopCountdown();

                    // hide cancel and open vehicle
                    secondaryActionView.setVisibility(View.GONE);
                    primaryActionView.setEnabled(false);
                    primaryActionTextView.setText(getString(R.string.booking_open_car2go_progress));
                    primaryActionTextView.setTextColor(Color.BLACK);
                    shimmer.start(primaryActionTextView);
                    pollHelper.start(2000, getOnCar2goBookingState());

                    // Show dialog that the rental start was a success
                    UIUtils.hideProgressDialog(this);
                    UIUtils.showSimpleConfirmDialog(this, getString(R.string.car2go_open_vehicle_success), R.string.action_ok, null);
                }, throwable -> {
                    UIUtils.hideProgressDialog(this);
                    showMappedError(throwable);
                }));
    }

    protected void initButtons() {
        // The secondary action starts hidden. Reservation, the RESERVED state or initInformation
        // make it visible.
        secondaryActionView.setVisibility(View.GONE);
        StringUtils.linkifyUnderscores(getString(R.string.car2go_terms_and_conditions), legal,
                getString(R.string.car2go_url));

        // For a vehicle that cannot be booked, this listener replaces the one ButterKnife set in
        // bind, so a click opens the provider app and onPrimaryActionClicked is never called.
        if(!getCar2goDetails().isBookable) {
            primaryActionTextView.setText(R.string.open_car2go_app);
            primaryActionTextView.setCompoundDrawablesWithIntrinsicBounds(null,null,null,null);
            primaryActionView.setOnClickListener( view -> {
                openCar2goApp();
            });
        }
    }

    @OnClick(R.id.primary_action_view)
    void onPrimariClick() {
        onPrimaryActionClicked();
    }

    protected abstract void onSecondaryActionClicked();

    /**
     * Forwards the click only while the secondary view is visible.
     */
    @OnClick(R.id.secondary_action_view)
    void onSecondaryClick(final View view) {
        if (view.getVisibility() == View.VISIBLE) {
            onSecondaryActionClicked();
        }
    }

    /**
     * Navigates to the place's coordinates. The marker label is the older vehicle's label or the
     * newer vehicle's model name; with neither present, nothing opens.
     */
    private void openNavigation() {
        Car2goDetails car2goDetails = getCar2goDetails();

        if (car2goDetails.vehicle != null && car2goDetails.vehicle.label != null) {
            startActivity(IntentUtils.mapsIntent(
                    getPackageManager(),
                    car2goDetails.place.geoPoint.lat,
                    car2goDetails.place.geoPoint.lng,
                    car2goDetails.vehicle.label));
        } else if (car2goDetails.vehicleNew != null && car2goDetails.vehicleNew.model != null) {
            startActivity(IntentUtils.mapsIntent(
                    getPackageManager(),
                    car2goDetails.place.geoPoint.lat,
                    car2goDetails.place.geoPoint.lng,
                    car2goDetails.vehicleNew.model.toString()));
        }
    }

    /**
     * If the provider app is installed and there is no locationId, it simply launches the app.
     * With a locationId, it opens a VIEW link built from the vehicle id or VIN plus the location.
     * If the app is not installed, it opens the store page for the package.
     */
    protected void openCar2goApp() {
        String actionView = "android.intent.action.VIEW";
        final Intent intent = new Intent(actionView);
        final String c2gPackageName = "com.car2go";
        final Intent launchIntent = getPackageManager().getLaunchIntentForPackage(c2gPackageName);
        if (launchIntent != null) {
            Car2goDetails car2goDetails = getCar2goDetails();
            if (car2goDetails.locationId == null) {
                startActivity(launchIntent);
            } else {
                String locationId = car2goDetails.locationId;
                if (car2goDetails.vehicle != null && car2goDetails.vehicle.id != null) {
                    String data = "https://car2go.com/vehicle/" + car2goDetails.vehicle.id + "?location=" + locationId;
                    intent.setData(Uri.parse(data));
                } else if (car2goDetails.vehicleNew != null && car2goDetails.vehicleNew.vin != null) {
                    String data = "https://car2go.com/vehicle/" + car2goDetails.vehicleNew.vin + "?location=" + locationId;
                    intent.setData(Uri.parse(data));
                }
                startActivity(intent);
            }
        } else {
            intent.setData(Uri.parse("market://details?id=" + c2gPackageName));
            startActivity(intent);
        }
    }

    @Override
    public void onPaymentSelected(String paymentProfileId) {
        // Called by SelectProfileDialogFragment. The chosen id is stored before the PIN screen
        // opens with request code 98.
        profileId = paymentProfileId;
        startActivityForResult(EnterPinActivity.createIntent(this, CAR2_GO), 98);
    }

    /**
     * No profiles shows an info alert, and exactly one is picked automatically before the PIN
     * screen. With several, the selection dialog is shown on a copy of the list, and it replies
     * through onPaymentSelected.
     */
    protected void getPaymentProfiles() {
        UIUtils.showProgressDialog(AbstractCar2goActivity.this, 0, CAR2_GO);
        disposables.add(getCynenixClassicSdk().invoke().getPayService()
                .getMyPaymentProfiles()
                .compose(new ObservableIoTransformer<>())
                .subscribe((List<PaymentProfile> profiles) -> {
                    UIUtils.hideProgressDialog(AbstractCar2goActivity.this);
                    if (profiles.isEmpty()) {
                        UIUtils.showAlertDialog(this, getString(R.string.dialog_no_pp_info_message), null);
                    } else {
                        if (1 == profiles.size()) {
                            profileId = profiles.get(0).id;
                            startActivityForResult(EnterPinActivity.createIntent(AbstractCar2goActivity.this, CAR2_GO),
                                    98);
                        } else {
                            SelectProfileDialogFragment.newInstance(new ArrayList<>(profiles))
                                    .show(getSupportFragmentManager(), "dialog");
                        }
                    }

                }, (Throwable throwable) -> {
                    UIUtils.hideProgressDialog(AbstractCar2goActivity.this);
                    showMappedError(throwable);
                }));
    }

    /**
     * Asks the user to confirm first; only the positive button calls cancelReservation.
     */
    protected final void confirmCancelReservation() {
        UIUtils.showConfirmDialog(AbstractCar2goActivity.this, getString(R.string.car2go_cancel_reservation_dialog_message),
                (dialog, which) -> cancelReservation(), null);
    }

    /**
     * Sets the booking to CANCELLED. On success it requests a sync of the connections provider,
     * stops the countdown, and hides the actions once the alert is dismissed. On failure it shows
     * a short Snackbar.
     */
    private void cancelReservation() {
        UIUtils.showProgressDialog(AbstractCar2goActivity.this);
        final BookingCar2goRequest.Builder builder = new BookingCar2goRequest.Builder();
        builder.state(BookingCar2Go.BookingState.CANCELLED).language(Locale.getDefault().getLanguage().toLowerCase());
        final BookingCar2goRequest request = builder.build();
        disposables.add(getCynenixClassicSdk().invoke().getBookingService()
                .cancelCar2goBooking(getCar2goBookingId(), request)
                .compose(new ObservableIoTransformer<>())
                .subscribe(id -> {
                    SyncUtils.requestSync("com.ixtatia.cynenix.android.provider.connections");
                    Car2goCountdownService.Companion.stopCountdown();
                    UIUtils.hideProgressDialog(AbstractCar2goActivity.this);
                    UIUtils.showAlertDialog(
                            AbstractCar2goActivity.this,
                            AbstractCar2goActivity.this.getString(R.string.car2go_reservation_cancelled),
                            (dialog) -> {
                                AbstractCar2goActivity.this.secondaryActionView.setVisibility(View.GONE);
                                AbstractCar2goActivity.this.legal.setVisibility(View.INVISIBLE);
                                AbstractCar2goActivity.this.primaryActionView.setVisibility(View.GONE);
                            });
                },
                throwable -> {
                    UIUtils.hideProgressDialog(AbstractCar2goActivity.this);
                    Timber.e(throwable);
                    Snackbar.make(contCar2goLayout, R.string.error_general_booking_error, Snackbar.LENGTH_SHORT).show();
                }));
    }

    @DrawableRes
    private int getEngineDrawableResId(final String engineType) {
        // Only "ED" selects the battery tile; "CE", null and any other value fall back to the fuel
        // tile.
        switch (engineType != null ? engineType : "") {
            case "ED":
                return R.drawable.ic_booking_info_tile_battery;

            case "CE":
                return R.drawable.ic_tile_fuel;

            default:
                return R.drawable.ic_tile_fuel;
        }
    }


    @StringRes
    private int getTypeStringResId(final String engineType) {
        // Only "ED" selects the electric label; "CE", null and any other value give the combustion
        // label.
        switch (engineType != null ? engineType : "") {
            case "ED":
                return R.string.smart_electric;

            case "CE":
                return R.string.smart_combustion;

            default:
                return R.string.smart_combustion;
        }
    }

    private void onNoPPDialogClick(final DialogFragment dialogFragment, final int viewId) {
        // Only the OK button acts; it opens the screen for adding a payment profile.
        if (viewId == R.id.action_ok) {
            Intent intent = AddPaymentProfileActivity.createIntent(AbstractCar2goActivity.this);
            AbstractCar2goActivity.this.startActivity(intent);
        }
    }

    /**
     * Registered in onResume and unregistered in onPause, so it only reacts while the activity is
     * in the foreground. It re-fetches the booking, if one is known, and passes it to the shared
     * state consumer.
     */
    private BroadcastReceiver cancelReservationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (getCar2goBookingId() != null) {
                disposables.add(getCynenixClassicSdk().invoke().getBookingService()
                        .getCar2goBooking(getCar2goBookingId())
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(getOnCar2goBookingState()));
            }
        }
    };

    @Override
    public void onResume() {
        super.onResume();

        // register receiver for canceled reservations.
        registerReceiver(cancelReservationReceiver, new IntentFilter("com.ixtatia.cynenix.android.car2go.action.CANCEL"));

        // Clears any progress dialog left open by a request that finished or failed while the
        // activity was stopped.
        UIUtils.hideProgressDialog(this);

        // resume polling while opening the vehicle or starting the engine is still in progress
        if (primaryActionTextView.isShimmering() && primaryActionTextView.getText().equals(getString(R.string.booking_open_car2go_progress))
                || primaryActionTextView.getText().equals(getString(R.string.start_engine_progress))) {
            primaryActionTextView.setTextColor(Color.BLACK);
            shimmer.start(primaryActionTextView);
            pollHelper.start(2000, getOnCar2goBookingState());
        }

        if (getContainerView() == null) {
            setContainerView(findViewById(R.id.container_car2go_layout));
        }
        // Registers the container view with the app under this base class, not under the concrete
        // subclass.
        CynenixApp.Companion.setCurrentViewClass(getContainerView(), AbstractCar2goActivity.class);

        // Refreshes the buttons from the server's current booking state whenever a booking id is
        // known.
        if (getCar2goBookingId() != null) {
            disposables.add(getCynenixClassicSdk().invoke().getBookingService()
                    .getCar2goBooking(getCar2goBookingId())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(getOnCar2goBookingState(), throwable -> Timber.e(throwable)));
        }

    }

    @Override
    public void onPause() {
        // Polling stops before super.onPause, and the receiver is removed, so no updates arrive
        // while the activity is in the background.
        pollHelper.stop();
        super.onPause();

        unregisterReceiver(cancelReservationReceiver);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Disposing the container also disposes any subscription added to it later. The processor
        // is then completed so that no map request follows.
        disposables.dispose();
        googleApiClientBehaviorProcessor.onComplete();
    }
}
