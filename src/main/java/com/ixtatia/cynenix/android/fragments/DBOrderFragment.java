/*
 * Books a rail ticket for one route of a trip: it loads priced offers for the chosen card discount
 * and travel class, lets the user pick an offer and a credit card, then runs a chain of network
 * calls that ends with a stored ticket image and a details screen. Arguments from newInstance are
 * read in onCreate, and views and spinners are bound in onViewCreated. A selection on the card or
 * class spinner reruns recalculateTicketOffer, which replaces the offer views and currentOffer.
 * The book button validates the bonus field, buyDbTicket posts the offer request, and
 * doOnSuccessfulXMLReceived fills the returned request template with card data, posts it to the
 * URL the server named, and forwards the reply as a booking whose details are then fetched. Every
 * subscription goes into one CompositeDisposable that is disposed in onDestroy.
 */
package com.ixtatia.cynenix.android.fragments;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.ixtatia.cynenix.android.CynenixApp;
import com.ixtatia.cynenix.android.R;
import com.ixtatia.cynenix.android.activities.DBCreditCardActivity;
import com.ixtatia.cynenix.android.activities.DBTicketDetailsActivity;
import com.ixtatia.cynenix.android.activities.MainActivity;
import com.ixtatia.cynenix.android.database.TicketImageDAO;
import com.ixtatia.cynenix.android.database.UserDAO;
import com.ixtatia.cynenix.android.models.booking.dbahn.model.DBahnBookingIdResponse;
import com.ixtatia.cynenix.android.models.booking.dbahn.model.DBahnBookingRequest;
import com.ixtatia.cynenix.android.models.booking.dbahn.model.DBahnTicketOfferRequest;
import com.ixtatia.cynenix.android.models.booking.dbahn.model.Offer;
import com.ixtatia.cynenix.android.models.booking.dbahn.model.TicketOfferResponse;
import com.ixtatia.cynenix.android.models.v9.CreditCard;
import com.ixtatia.cynenix.android.models.v9.Route;
import com.ixtatia.cynenix.android.models.v9.Trip;
import com.ixtatia.cynenix.android.networking.services.DBOrderRestAdapter;
import com.ixtatia.cynenix.android.utils.I18n;
import com.ixtatia.cynenix.android.utils.PlaceString;
import com.ixtatia.cynenix.android.utils.StringUtils;
import com.ixtatia.cynenix.android.utils.SyncUtils;
import com.ixtatia.cynenix.android.utils.UIUtils;
import com.ixtatia.cynenix.android.utils.rxutils.ObservableIoTransformer;
import com.ixtatia.cynenix.android.views.DBCreditCardView;
import com.ixtatia.cynenix.android.views.DBTicketView;
import com.ixtatia.cynenix.android.views.LegDatePlaceView;
import com.ixtatia.cynenix.android.views.StyleableSpinner;
import com.google.common.base.Strings;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.util.Arrays;
import java.util.Currency;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

import timber.log.Timber;

/**
 * The fragment is its own click listener for the book button, the item listener for the card and
 * class spinners, and the listener passed to every offer view it creates.
 */
public class DBOrderFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener,
        DBTicketView.TicketOfferListener {

    private static final String TAG = DBOrderFragment.class.getSimpleName();


    /**
     * Holds every subscription, including nested ones added from inside callbacks; it is disposed
     * only in onDestroy, so callbacks can still arrive after the view is destroyed and before
     * onDestroy.
     */
    private CompositeDisposable disposables = new CompositeDisposable();

    /**
     * connectionId is unboxed by putInt, so it must not be null; it is later passed to
     * MainActivity when a booking dialog is dismissed.
     */
    public static DBOrderFragment newInstance(Trip trip, String routeUuid, Integer connectionId) {
        DBOrderFragment fragment = new DBOrderFragment();
        Bundle args = new Bundle();
        args.putSerializable("trip", trip);
        args.putString("route_uuid", routeUuid);
        args.putInt("connection_id", connectionId);
        fragment.setArguments(args);
        return fragment;
    }

    private Trip trip;
    private String routeUuid;
    private Route route;
    private Integer connectionId;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The trip must contain a route with routeUuid; route is resolved once here for the
        // header, while buyDbTicket looks it up again by uuid to store transaction data on it.
        trip = (Trip) getArguments().getSerializable("trip");
        routeUuid = getArguments().getString("route_uuid");
        route = trip.getRoute(routeUuid);
        connectionId = getArguments().getInt("connection_id");
    }

    @Override
    public int getLayoutId() {
        return 2131492985;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        disposables.dispose();
    }

    @Override
    protected String getTitle() {
        return getString(2131821025);
    }

    private StyleableSpinner spinDBCards;
    private StyleableSpinner spinDBClass;
    private StyleableSpinner spinPaymentMethod;

    private EditText editBahnbonus;
    private ViewGroup creditCardContainer;
    private DBCreditCardView mDBCreditCardView;
    private TextView txtPrice;
    private ViewGroup containerTickets;

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        TextView txtVehicles = (TextView) view.findViewById(R.id.txtVehicles);
        // The header shows the train list from trip.dbParams, the same value later sent to the
        // offer query.
        txtVehicles.setText(String.format(getString(2131822697), trip.dbParams.getTrains()));

        LegDatePlaceView legDatePlaceView = (LegDatePlaceView) view.findViewById(R.id.venue_departure);
        PlaceString originPlace = new PlaceString(route.getOrigin());
        PlaceString destinationPlace = new PlaceString(route.getDestination());
        // Only origin, destination and start time are shown; the other slots are passed as null.
        legDatePlaceView.showInfos(originPlace.formatSingleLine(), destinationPlace.formatSingleLine(), null,
                null, route.startTime(), null, null);
        legDatePlaceView.setDateText(getString(2131821594, I18n.getDateTimeSentencePart2(route.startTime())));

        spinDBCards = (StyleableSpinner) view.findViewById(R.id.spinDBCard);
        spinDBClass = (StyleableSpinner) view.findViewById(R.id.spinDBClass);
        spinPaymentMethod = (StyleableSpinner) view.findViewById(R.id.spinPaymentMethod);

        // The spinners must have items and a selected position before recalculateTicketOffer reads
        // them further down.
        initSpinners();

        creditCardContainer = (ViewGroup) view.findViewById(R.id.creditCardContainer);
        containerTickets = (ViewGroup) view.findViewById(R.id.containerTickets);
        txtPrice = (TextView) view.findViewById(R.id.txtTotalPrice);

        editBahnbonus = (EditText) view.findViewById(R.id.edit_bahnbonus);
        // Pre-fills the bonus field with the stored number; null or empty stored values are
        // filtered out, so the field then stays as it is.
        disposables.add(bahnCardObservable.subscribe(editBahnbonus::setText, Throwable::printStackTrace));

        view.findViewById(R.id.btnBook).setOnClickListener(this);
        // The first load uses position 0 of both spinners, so no card suffix is sent and the
        // trip's own class is used.
        recalculateTicketOffer();
        initClickableTexts(view);
        initCreditCardContainer();
    }

    private void initClickableTexts(View view) {
        TextView txtAgb = (TextView) view.findViewById(R.id.txtAgb);
        TextView txtUsage = (TextView) view.findViewById(R.id.txtUsage);
        TextView txtRights = (TextView) view.findViewById(R.id.txtRights);

        StringUtils.linkifyUnderscores(getString(2131820732),
                txtAgb, getString(2131821324), getString(2131821322));
        StringUtils.linkifyUnderscores(getString(2131822805),
                txtUsage, getString(2131821325));
        StringUtils.linkifyAll(txtRights, getString(2131821323));
    }

    private void initCreditCardContainer() {
        mDBCreditCardView = new DBCreditCardView(getContext());
        creditCardContainer.removeAllViews();
        creditCardContainer.addView(mDBCreditCardView);
        // Request code 2 is the code onActivityResult checks to accept the returned card.
        creditCardContainer.setOnClickListener(
                v -> startActivityForResult(DBCreditCardActivity.createIntent(getActivity()), 2)
        );
    }

    /**
     * Rebuilds the offer views from scratch and checks the first one, matching currentOffer, which
     * recalculateTicketOffer sets to offers.get(0); an empty list leaves the container empty with
     * nothing checked.
     */
    private void initTickets(List<Offer> offers) {
        containerTickets.removeAllViews();
        DBTicketView first = null;
        for (Offer to : offers) {
            DBTicketView ticketView = new DBTicketView(getActivity(), to, this);
            containerTickets.addView(ticketView);
            if (first == null) first = ticketView;
        }
        if (first != null) {
            first.check();
        }
    }

    /**
     * Set only from the card activity's result; buyDbTicket stops while it is null, and
     * doOnSuccessfulXMLReceived reads its number, expiry, type and CVC.
     */
    private CreditCard mCreditCard;

    private void initSpinners() {
        // Positions in this spinner index dbCards directly, so the array's order must match
        // dbCards, and a position at or beyond its five entries would throw.
        spinDBCards.setItems(getResources().getStringArray(2130903040));
        spinDBCards.setSelectedPosition(0);
        spinDBCards.setOnItemClickListener(this);

        spinDBClass.setItems(getResources().getStringArray(2130903041));
        spinDBClass.setSelectedPosition(0);
        spinDBClass.setOnItemClickListener(this);

        // The payment spinner is not wired to recalculateTicketOffer, so changing it does not
        // reload offers.
        spinPaymentMethod.setSelectedPosition(0);
        spinPaymentMethod.setOnItemClickListener((adapterView, view, i, l) -> {

        });
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // Only an OK result for request code 2 that carries data replaces the card; a cancelled
        // pick keeps the previous card, and the view check covers results arriving before the card
        // view exists.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 2) {
                if (data != null && mDBCreditCardView != null) {
                    mCreditCard = data.getParcelableExtra("CREDIT_CARD");
                    mDBCreditCardView.check(mCreditCard.cardType);
                }
            }
        }
    }

    @Override
    public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
        // Any item click on either spinner reloads offers, even when the same position is picked
        // again.
        recalculateTicketOffer();
    }

    /**
     * Shows a progress dialog, queries offers for the selected card and class, and on success
     * replaces currentOffer, the offer views and the price text.
     */
    private void recalculateTicketOffer() {
        UIUtils.showProgressDialog(getActivity(), 2131822705, "fahrinfo");

        int position = spinDBCards.getSelectedPosition();
        String bcSuffix = null;
        // Position 0 means no card, so bcSuffix stays null; for example, position 3 sends
        // "BC50-2".
        if (position > 0) {
            bcSuffix = dbCards[position];
        }

        // A null response or an empty offer list is filtered out: no item arrives, only the
        // completion handler runs and hides the dialog, and the previous offers and currentOffer
        // stay as they were.
        disposables.add(getCynenixClassicSdk().invoke().getBookingService().getBookingDBOffersBahnCard(
                trip.dbParams.getStartStation(),
                trip.dbParams.getEndStation(),
                trip.dbParams.getDepartureTime(),
                bcSuffix,
                mapSpinDBClassToDBClass(),
                trip.dbParams.getTrains()
        )
                .filter(p -> p != null && p.offers != null && !p.offers.isEmpty())
                .compose(new ObservableIoTransformer<>())
                .subscribe(
                        ticketOfferResponse -> {
                            // Defaults the selection to the first offer, which matches the view
                            // initTickets checks; onTicketOfferSelected replaces it later.
                            currentOffer = ticketOfferResponse.offers.get(0);
                            initTickets(ticketOfferResponse.offers);
                            // The price string is parsed as a float and formatted as euros, then
                            // the offer type is appended in parentheses; a price that is not a
                            // number throws NumberFormatException inside this callback.
                            txtPrice.setText(
                                    StringUtils.formatCurrency(Float.valueOf(currentOffer.price),
                                            Currency.getInstance("EUR")) + " (" + currentOffer.type + ")");
                            UIUtils.hideProgressDialog(getActivity());
                        }, throwable -> {
                            UIUtils.hideProgressDialog(getActivity());
                            Timber.e(TAG, "getBookingDBOffers: error :(", throwable);
                        }, () -> UIUtils.hideProgressDialog(getActivity()))
        );
    }

    /**
     * The offer buyDbTicket books; it must have a non-empty id.
     */
    private Offer currentOffer;
    /**
     * The last booking details received; only doOnSuccessfulBookingIdResponse writes and reads it.
     */
    private DBahnBookingIdResponse currentDBahnBooking;

    /**
     * Receives the fetched booking, decodes its base64 ticket image, stores the bytes under the
     * booking's id, then opens the ticket details screen with the rail booking id and that id; a
     * null response does nothing.
     */
    private void doOnSuccessfulBookingIdResponse(final DBahnBookingIdResponse bookingIdResponse) {
        if (bookingIdResponse != null) {
            currentDBahnBooking = bookingIdResponse;
            final byte[] imageBinary = Base64.decode(currentDBahnBooking.ticketImage, Base64.DEFAULT);

            // Store the ticket image locally.
            TicketImageDAO.storeDBTicketImageLocally(getActivity(),
                    currentDBahnBooking.id,
                    imageBinary);

            startActivity(DBTicketDetailsActivity.createIntent(getActivity(), currentDBahnBooking.deutscheBahnBookingId, currentDBahnBooking.id));
        }
    }

    private void doOnSuccessfulXMLReceived(TicketOfferResponse ticketOfferResponse) {
        Uri uri = Uri.parse(ticketOfferResponse.url);

        final OkHttpClient.Builder builder = new OkHttpClient.Builder();
        // A separate client is built for this call so its logging can be limited to headers.
        HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor(message -> Timber.tag("OKHTTP").d(message));
        // The request body carries the card data, so bodies are not logged.
        interceptor.setLevel(HttpLoggingInterceptor.Level.HEADERS);
        builder.addInterceptor(interceptor);

        OkHttpClient client = builder.build();
        final Retrofit retrofit = new Retrofit.Builder()
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .client(client)
                .baseUrl(uri.getScheme() + "://" + uri.getEncodedAuthority())
                .build();

        // The server returns a request template whose placeholders are filled with the expiry as
        // YYYYMM, the card number, the short card type and the CVC; buyDbTicket has already made
        // sure mCreditCard is set.
        String requestBody = ticketOfferResponse.request
                .replace("$$$EDT$$$", mCreditCard.expirationDate.toYYYYMM())
                .replace("$$$CN$$$", mCreditCard.cardNumber)
                .replace("$$$TP$$$", mCreditCard.getShortType())
                .replace("$$$VN$$$", mCreditCard.cvc);

        // The filled template is posted as plain text in ISO-8859-1.
        RequestBody postBody = RequestBody.create(MediaType.parse("text/plain; charset=ISO-8859-1"), requestBody);
        disposables.add(
                retrofit
                        .create(DBOrderRestAdapter.class)
                        .order3(postBody, uri.getPathSegments().get(0), uri.getPathSegments().get(1), uri.getPathSegments().get(2))
                        .flatMap(responseBodyResponse -> {
                            try {
                                // Reading the body inside flatMap turns an IOException into an
                                // error event, which reaches the error handler below instead of
                                // being thrown.
                                return Observable.just(responseBodyResponse.body().string());
                            } catch (IOException e) {
                                return Observable.error(e);
                            }
                        })
                        .compose(new ObservableIoTransformer<>())
                        .subscribe(
                                xml -> {
                                    // extractErrorString never returns empty and falls back to the
                                    // same generic string compared below, so a reply with no known
                                    // marker counts as success and goes on to booking.
                                    String error = extractErrorString(xml);

                                    if (!TextUtils.isEmpty(error) && !error.equals(getString(2131821859))) {
                                        UIUtils.hideProgressDialog(getActivity());
                                        Timber.e(TAG, error);
                                        getSnackbarManager().showError(error);
                                    } else {
                                        // The raw reply XML is forwarded with the offer request id
                                        // and the trip, which now carries the transaction id and
                                        // ticket options set in buyDbTicket.
                                        final DBahnBookingRequest bookingRequest = new DBahnBookingRequest.Builder()
                                                .requestId(ticketOfferResponse.requestId)
                                                .response(xml)
                                                .provider("db")
                                                .trip(trip)
                                                .build();

                                        // Only a response with a location header goes on; without
                                        // one the chain completes with no item, so no dialog is
                                        // shown and no booking is fetched.
                                        disposables.add(getCynenixClassicSdk().invoke().getBookingService().postBookings(bookingRequest)
                                                .filter(responseResponse -> responseResponse.headers().get("location") != null)
                                                .map(responseResponse -> responseResponse.headers().get("location"))
                                                .compose(new ObservableIoTransformer<>())
                                                .subscribe(
                                                        location -> {
                                                            // The success dialog appears at once; dismissing it
                                                            // opens the main screen with connectionId, whether
                                                            // or not the booking fetch below has finished.
                                                            UIUtils.showAlertDialog(
                                                                    getActivity(),
                                                                    2131821001,
                                                                    getString(2131821000),
                                                                    dialog -> {
                                                                        startActivity(MainActivity.createIntent(getActivity(), connectionId));
                                                                    }
                                                            );
                                                            // The booking id is the last path segment of the
                                                            // location, e.g. "/bookings/abc123" gives "abc123";
                                                            // split drops trailing empty strings, so a trailing
                                                            // slash gives the same result.
                                                            String[] split = location.split("/");
                                                            final String bookingId = split[split.length - 1];

                                                            disposables.add(getCynenixClassicSdk().invoke().getBookingService().getBookingsId(bookingId)
                                                                    .toObservable()
                                                                    .compose(new ObservableIoTransformer<>())
                                                                    .subscribe(
                                                                            this::doOnSuccessfulBookingIdResponse,
                                                                            throwable1 -> {
                                                                                UIUtils.hideProgressDialog(getActivity());
                                                                                Timber.e(TAG, "bookings/id: ", throwable1);
                                                                            }));
                                                        },
                                                        throwable -> {
                                                            // A failed booking post shows a failure dialog with
                                                            // the generic text, plus a snackbar with the mapped
                                                            // error when the throwable has a message.
                                                            UIUtils.showAlertDialog(
                                                                    getActivity(),
                                                                    2131821013, getString(2131821859),
                                                                    dialog -> {
                                                                        startActivity(MainActivity.createIntent(getActivity(), connectionId));
                                                                    }
                                                            );
                                                            if (throwable != null && throwable.getLocalizedMessage() != null) {
                                                                getSnackbarManager().showError(extractErrorString(throwable.getLocalizedMessage()));
                                                            }
                                                            Timber.e(throwable);
                                                        }
                                                )
                                        );

                                        // The sync is requested as soon as the booking post is
                                        // subscribed, not after it succeeds.
                                        SyncUtils.requestSync("com.ixtatia.cynenix.android.provider.connections");

                                        // Hiding the dialog needs an attached activity, so it is
                                        // skipped once the fragment is detached.
                                        if (!isAdded()) return;
                                        UIUtils.hideProgressDialog(getActivity());
                                    }
                                },
                                throwable -> {
                                    UIUtils.hideProgressDialog(getActivity());
                                    Timber.e(throwable);
                                    if (throwable != null && throwable.getLocalizedMessage() != null) {
                                        getSnackbarManager().showError(extractErrorString(throwable.getLocalizedMessage()));
                                    }
                                }
                        )
        );
    }

    /**
     * Maps reply XML or an error message to a user string by substring search, and the first match
     * wins: the error tag is checked before any code, codes match anywhere in the text, 10005 and
     * 10006 share one message, as do 33010 and 33011, and anything else gets the generic string.
     */
    private String extractErrorString(String response) {
        if (response.contains("<ns7:Error")) {
            return getString(2131822701);
        }

        if (response.contains("10005") || response.contains("10006")) {
            return getString(2131821192);
        }

        if (response.contains("13004")) {
            return getString(2131821188);
        }

        if (response.contains("13005")) {
            return getString(2131821189);
        }

        if (response.contains("33007")) {
            return getString(2131821190);
        }

        if (response.contains("33010")) {
            return getString(2131821193);
        }

        if (response.contains("33011")) {
            return getString(2131821193);
        }

        if (response.contains("90000")) {
            return getString(2131821194);
        }
        if (response.contains("99999")) {
            return getString(2131821191);
        }
        return getString(2131821859);
    }

    /**
     * Index 0 is empty and means no card; the other entries are sent as the card value, in the
     * order of the card spinner's items.
     */
    private final String[] dbCards = {"", "BC25-2", "BC25-1", "BC50-2", "BC50-1"};

    /**
     * Requires a current offer with an id and a chosen card; otherwise it logs or shows a snackbar
     * and returns before any request.
     */
    private void buyDbTicket() {
        if (currentOffer == null || TextUtils.isEmpty(currentOffer.id)) {
            Timber.e("CurrentOffer is null. Please fill in the required information.");
            return;
        }

        if (mCreditCard == null) {
            CynenixApp.appNotificationManager.publishSnackbar(getView(), getString(2131822258), -1);
            return;
        }

        // Persist the entered BahnBonus number
        UserDAO.insertUserValuesObservable(new UserDAO.UserValuesBuilder()
                .addValues(
                        UserDAO.ValueType.BAHNBONUS_NUMBER, editBahnbonus.getText().toString()
                ))
                .subscribeOn(Schedulers.io())
                .subscribe();

        // The transaction id and ticket options are stored on the trip before the request, since
        // the same trip object is later sent in the booking request.
        trip.getRoute(routeUuid).setTransactionId(currentOffer.id);
        trip.getRoute(routeUuid).setTicketOptions(ticketOptions);

        UIUtils.showProgressDialog(getActivity(), 2131820731, "fahrinfo");

        DBahnTicketOfferRequest.Builder builder = new DBahnTicketOfferRequest.Builder();
        builder.offerId(currentOffer.id);
        builder.sessionData(currentOffer.sessionData);

        // Position 0 gives "", equal to dbCards[0], so neither card nor bonus number is sent; the
        // bonus number is sent only together with a card.
        int position = spinDBCards.getSelectedPosition();
        String bcSuffix = dbCards[position];
        if (!TextUtils.equals(dbCards[0], bcSuffix)) {
            builder.bahnCard(bcSuffix);
            builder.bahnBonus(editBahnbonus.getText().toString());
        }
        // On success the template response is handled on the main thread by
        // doOnSuccessfulXMLReceived, and the progress dialog stays open through the following
        // steps.
        disposables.add(getCynenixClassicSdk().invoke().getBookingService().postBookingDBRequests(builder.build())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        this::doOnSuccessfulXMLReceived,
                        throwable -> {
                            UIUtils.hideProgressDialog(getActivity());

                            if (throwable != null && throwable.getLocalizedMessage() != null) {
                                getSnackbarManager().showError(extractErrorString(throwable.getLocalizedMessage()));
                            }
                            Timber.e(TAG, throwable.getLocalizedMessage());
                        }
                )
        );
    }

    /**
     * The fixed ticket options written to the route before booking.
     */
    private final List<String> ticketOptions = Arrays.asList("DEVICE", "PRINTABLE");

    /**
     * defer makes the stored value read on each subscription, on the io thread, so building the
     * fragment does no database work until onViewCreated subscribes.
     */
    private final Observable<String> bahnCardObservable = Observable.defer(() -> Observable.just(UserDAO.getUserValue(UserDAO.ValueType.BAHNBONUS_NUMBER)))
            .filter(s -> !Strings.isNullOrEmpty(s))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread());

    @Override
    public void onTicketOfferSelected(Offer offer) {
        // The picked offer becomes the one buyDbTicket books, and the price text uses the same
        // format as after a reload.
        currentOffer = offer;
        txtPrice.setText(
                StringUtils.formatCurrency(Float.valueOf(currentOffer.price),
                        Currency.getInstance("EUR")) + " (" + currentOffer.type + ")");

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnBook:
                // Booking starts only when the bonus field passes validation.
                if (!validateFields()) return;

                buyDbTicket();
                break;
        }
    }

    private boolean validateFields() {
        // The bonus field must be empty or exactly 16 characters; for example, 15 characters sets
        // an error and blocks booking.
        if (editBahnbonus.length() != 0 && editBahnbonus.length() != 16) {
            editBahnbonus.setError(getString(2131822665));
            return false;
        }
        return true;
    }

    /**
     * Before spinDBClass is bound, the result is also 1.
     */
    private int mapSpinDBClassToDBClass() {
        // First spinner entry keeps the trip's train class, any other selection maps to 1
        return spinDBClass == null || spinDBClass.getSelectedPosition() != 0 ? 1 : trip.dbParams.getTrainClass();
    }


}
