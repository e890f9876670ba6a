/*
 * Shows one trip passed in through fragment arguments: a header with origin, destination, price
 * and time range, a vertical list of leg views, the providers involved, and a buy or book button.
 * The button, the price text, an invisible button and transit legs all lead to the same flow. A
 * booking prerequisites request runs first, then a check for payment profiles, and finally a
 * provider-specific activity is started. The trip, its bookable route and the optional favorite
 * connection are read once in onViewCreated and shared by every later step. All Rx work goes into
 * one CompositeDisposable, which is disposed in onDestroy.
 */
package com.ixtatia.cynenix.android.fragments;

import android.app.DialogFragment;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.ixtatia.miniguava.Collections3;
import com.ixtatia.cynenix.android.R;
import com.ixtatia.cynenix.android.activities.DBOrderActivity;
import com.ixtatia.cynenix.android.activities.LegMapActivity;
import com.ixtatia.cynenix.android.activities.MainActivity;
import com.ixtatia.cynenix.android.activities.TicketPurchaseActivity;
import com.ixtatia.cynenix.android.activities.booking.BookingPrerequisitesActivity;
import com.ixtatia.cynenix.android.activities.car2go.Car2goLegActivity;
import com.ixtatia.cynenix.android.activities.payment.AddPaymentProfileActivity;
import com.ixtatia.cynenix.android.fragments.dialogs.CynenixDialogFragment;
import com.ixtatia.cynenix.android.models.booking.BookingPrerequisitesResponse;
import com.ixtatia.cynenix.android.models.v9.AllCost;
import com.ixtatia.cynenix.android.models.v9.CostType;
import com.ixtatia.cynenix.android.models.v9.FavoriteConnection;
import com.ixtatia.cynenix.android.models.v9.Leg;
import com.ixtatia.cynenix.android.models.v9.Price;
import com.ixtatia.cynenix.android.models.v9.Route;
import com.ixtatia.cynenix.android.models.v9.TravelMode;
import com.ixtatia.cynenix.android.models.v9.Trip;
import com.ixtatia.cynenix.android.navigation.LegDetailsController;
import com.ixtatia.cynenix.android.utils.DeprecationUtils;
import com.ixtatia.cynenix.android.utils.I18n;
import com.ixtatia.cynenix.android.utils.LogUtil;
import com.ixtatia.cynenix.android.utils.PlaceString;
import com.ixtatia.cynenix.android.utils.PriceUtils;
import com.ixtatia.cynenix.android.utils.StringUtils;
import com.ixtatia.cynenix.android.utils.TimeUtils;
import com.ixtatia.cynenix.android.utils.TripUtils;
import com.ixtatia.cynenix.android.utils.UIUtils;
import com.ixtatia.cynenix.android.utils.rxutils.ObservableIoTransformer;
import com.ixtatia.cynenix.android.views.LegDetailsView;
import com.ixtatia.cynenix.android.views.ProviderGroupView;
import com.ixtatia.cynenix.android.views.TripDnaView;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;

public class TripDetailsFragment extends BaseFragment implements LegDetailsView.OnClickTripDetails {

    /**
     * Argument keys written by newInstance and read back in onViewCreated; both must stay in sync.
     */
    private static final String CONNECTION = "connection";
    private static final String TRIP = "trip";
    @BindView(R.id.trip_header_from)
    TextView fromText;
    @BindView(R.id.trip_header_to)
    TextView toText;
    @BindView(R.id.containerLegs)
    LinearLayout containerLegs;
    @BindView(R.id.trip_thin_trip_view)
    TripDnaView tripView;
    @BindView(R.id.trip_header_time)
    TextView timeRangeText;
    @BindView(R.id.trip_header_price)
    TextView priceText;
    @BindView(R.id.trip_buy_tickets)
    Button buyTicketsBtn;
    @BindView(R.id.tripdetails_legal)
    TextView legalTextBelow;
    @BindView(R.id.tripdetails_providers)
    ProviderGroupView providersGroupView;
    @BindView(R.id.tripdetails_providers_container)
    LinearLayout providersContainer;
    @BindView(R.id.poweredBy)
    TextView mPoweredBy;
    @BindView(R.id.priceDetails)
    TextView mPriceDetails;
    @BindView(R.id.trip_header)
    LinearLayout tripHeader;
    @BindView(R.id.svLegs)
    ScrollView svLegs;
    @BindView(R.id.txtPriceInfo)
    TextView txtPartialFare;
    @BindView(R.id.partialPricesDetails)
    TextView mPartialPriceDetails;
    @BindView(R.id.txtDuration)
    TextView mDurationText;
    @BindView(R.id.scrollTxtDuration)
    TextView mScrollTextDuration;
    @BindView(R.id.scrollHeaderPriceInfo)
    TextView txtPartialFareScroll;
    @BindView(R.id.containerDestination)
    LinearLayout containerDestination;
    @BindView(R.id.invisibleButton)
    Button mInvisibleButton;
    @BindView(R.id.tripScrollHeader)
    LinearLayout mTripScrollHeader;
    @BindView(R.id.scrollHeaderPrice)
    Button mScrollHeaderPrice;
    @BindView(R.id.priceContainerScroll)
    LinearLayout priceContainerScroll;
    @BindView(R.id.priceContainer)
    LinearLayout priceContainer;
    @BindView(R.id.buttonContainer)
    LinearLayout mButtonContainer;

    /**
     * Set in onViewCreated from the arguments; route is the trip's bookable or reservable route
     * and may be null, which disables the buy flow.
     */
    private Trip trip;
    private Route route;
    /**
     * Non-null only when the screen was opened from a saved favorite; it hides the buy button and
     * is forwarded to the leg views and booking screens.
     */
    private FavoriteConnection connection;

    /**
     * Built in createDialogs, which runs even when the trip is null, so
     * handlePaymentProfileResponse can always show them.
     */
    private CynenixDialogFragment noPProfileDialog;
    private CynenixDialogFragment noValidPProfileDialog;
    /**
     * Holds the prerequisites request and the leg lookup so that they are disposed with the
     * fragment.
     */
    private CompositeDisposable subscriptions = new CompositeDisposable();
    /**
     * Tracks which way the scroll header was last animated, so each threshold crossing starts
     * exactly one animation.
     */
    private boolean mScrollHeaderVisible = false;


    /**
     * Passes both objects as Serializable arguments so they survive fragment recreation;
     * connection may be null.
     */
    public static TripDetailsFragment newInstance(final FavoriteConnection connection, final Trip trip) {
        final TripDetailsFragment tripDetailsFragment = new TripDetailsFragment();
        final Bundle bundle = new Bundle();
        bundle.putSerializable(CONNECTION, connection);
        bundle.putSerializable(TRIP, trip);
        tripDetailsFragment.setArguments(bundle);
        return tripDetailsFragment;
    }

    @Override
    protected String getTitle() {
        return getString(R.string.nav_title_trip_details);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        subscriptions.dispose();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_trip_details;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View layout = inflater.inflate(getLayoutId(), container, false);
        ButterKnife.bind(this, layout);
        return layout;
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        connection = (FavoriteConnection) getArguments().getSerializable(CONNECTION);
        trip = (Trip) getArguments().getSerializable(TRIP);
        if (trip != null) {
            // Must be set before setupBuyButton, which decides bookability from it.
            route = trip.getBookableOrReservableRoute();

            setupBuyButton();

            drawHeader();

            showLegs(trip);

            populateProviders();

            initScrollView();

            // The same formatted length is shown in both the main header and the collapsed scroll
            // header.
            String duration = TimeUtils.formatTimeString(this.getContext(), trip.lengthInMinutes());
            mDurationText.setText(duration);
            mScrollTextDuration.setText(duration);
        }
        createDialogs();
    }

    private void setupBuyButton() {
        // Both a resolved route and a bookable trip are required; otherwise the else branch hides
        // the button and both price containers.
        final boolean isBookable = route != null && trip.isBookable();
        if (isBookable) {
            buyTicketsBtn.setVisibility(View.VISIBLE);
            buyTicketsBtn.setOnClickListener(buyClickListener);
            priceText.setOnClickListener(buyClickListener);
            mInvisibleButton.setOnClickListener(buyClickListener);


            final String providerId = route.providerId;
            // For these three ids a favorite hides the button, and a direct view gets the
            // buy-tickets label; the wider check below repeats this outcome.
            if ("db".equals(providerId) || "vvs".equals(providerId)
                    || "hvv".equals(providerId)) {
                if (connection != null) {
                    // hide buy button (relevant when coming from Favorites)
                    buyTicketsBtn.setVisibility(View.GONE);
                } else {
                    buyTicketsBtn.setText(R.string.btn_buy_tickets);
                }
            }
            // Bookable providers outside this list keep the button visible with the label from the
            // layout.
            if ("db".equals(providerId) || "vvs".equals(providerId)
                    || "hvv".equals(providerId) || "car2go".equals(providerId)
                    || "mytaxi".equals(providerId) || "nextbike".equals(providerId)) {
                if (connection != null) {
                    // hide buy button (relevant when coming from Favorites)
                    buyTicketsBtn.setVisibility(View.GONE);
                } else {
                    switch (providerId) {
                        case "vvs":
                        case "hvv":
                        case "db":
                            buyTicketsBtn.setText(R.string.btn_buy_tickets);
                            break;
                        case "car2go":
                            buyTicketsBtn.setText(R.string.btn_book);
                            break;
                        case "mytaxi":
                            buyTicketsBtn.setText(R.string.mytaxi_book_and_pay);
                            break;
                        case "nextbike":
                            buyTicketsBtn.setText(R.string.btn_open_nextbike);
                            break;

                    }
                }
            }
        } else {
            priceContainer.setVisibility(View.GONE);
            priceContainerScroll.setVisibility(View.GONE);
            buyTicketsBtn.setVisibility(View.GONE);
        }
    }


    /**
     * Shared by the buy button, the header price text and the invisible button, and attached only
     * when route is non-null.
     */
    private final View.OnClickListener buyClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            // The app-launching provider never makes the network request whose callbacks hide the
            // progress dialog, so none is shown for it.
            if (!"nextbike".equalsIgnoreCase(route.providerId)) {
                UIUtils.showProgressDialog(getActivity());
            }
            // Sends the route's origin coordinates to the prerequisites check.
            callBookingPrerequisitesChecker(route.providerId, route.getOrigin().geoPoint.lat, route.getOrigin().geoPoint.lng);
        }
    };

    private void initScrollView() {

        // Uses the view tree scroll listener, so it fires on every scroll change; the flag keeps
        // repeated events from restarting the animation.
        svLegs.getViewTreeObserver().addOnScrollChangedListener(() -> {
            final int dptoorTimePosition = svLegs.getScrollY();
            final int dipToPx = UIUtils.dipToPx(TripDetailsFragment.this.getContext(), 60);
            // The scroll header slides once the list is scrolled past the pixel value that
            // UIUtils.dipToPx gives for 60, and slides back once it is at or above that value.
            if (dipToPx < dptoorTimePosition) {
                if (!mScrollHeaderVisible) {
                    // Moves the header down by its own measured height; setFillAfter keeps it in
                    // the end position after the 300 ms animation.
                    final TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, 0, (mTripScrollHeader.getMeasuredHeight()));
                    translateAnimation.setDuration(300);
                    translateAnimation.setFillAfter(true);
                    mTripScrollHeader.startAnimation(translateAnimation);
                    mScrollHeaderVisible = true;
                }
            } else {
                if (mScrollHeaderVisible) {
                    // Reverses the movement above, from the measured height back to zero offset.
                    final TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, (mTripScrollHeader.getMeasuredHeight()), 0);
                    translateAnimation.setDuration(300);
                    translateAnimation.setFillAfter(true);
                    mTripScrollHeader.startAnimation(translateAnimation);
                    mScrollHeaderVisible = false;
                }
            }
        });
    }

    /**
     * Runs only after the prerequisites succeeded and a payment profile check passed; it logs a
     * checkout event and then opens the provider-specific screen.
     */
    private void bookOrBuy(BookingPrerequisitesResponse response) {

        final AdjustEvent adjustAdEvent = new AdjustEvent(getString(R.string.adjust_switchToCheckout));
        // If several cost entries have the PRICE type, the last one sets the revenue.
        for (AllCost allCost : route.costs.allCosts) {
            if (CostType.PRICE.equals(allCost.costType)) {
                adjustAdEvent.setRevenue(allCost.valueAsDouble, allCost.price.currency.getCurrencyCode());
            }
        }
        // Likewise, the order id ends up as the uuid of the last bookable route in the trip.
        for (final Route r : trip.routes) {
            if (r.bookable) {
                adjustAdEvent.setOrderId(r.uuid);
            }
        }
        Adjust.trackEvent(adjustAdEvent);

        if (getAccountManager().invoke().isLoggedIn()) {
            if (route != null) {
                final String providerId = route.providerId;
                if ("db".equals(providerId)) {
                    // Without a favorite, Integer.MIN_VALUE is passed in place of a connection id.
                    final Integer cId = connection != null ? Integer.valueOf(connection.connectionId) : Integer.MIN_VALUE;
                    startActivity(DBOrderActivity.createIntent(getActivity(), trip, route.uuid, cId));
                } else if ("vvs".equals(providerId) || "hvv".equals(providerId)) {
                    // The ticket screen needs the start of the first leg that is not walking; the
                    // search runs on the computation scheduler and delivers on the main thread.
                    subscriptions.add(Observable.fromIterable(route.legs)
                            .filter(leg -> leg != null && !leg.travelMode.equals(TravelMode.WALKING))
                            .firstOrError()
                            .subscribeOn(Schedulers.computation())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(leg -> {
                                        if (providerId.equals("vvs")) {
                                            // Each purchase gets a fresh random UUID; only this
                                            // provider's variant also receives the response's pm10
                                            // value.
                                            startActivity(TicketPurchaseActivity.Companion.createIntent(getActivity(), trip, route.uuid, leg.start, response.paymentProfiles, UUID.randomUUID().toString(), response.pm10));
                                        } else if (providerId.equals("hvv")) {
                                            startActivity(TicketPurchaseActivity.Companion.createIntent(getActivity(), trip, route.uuid, leg.start, response.paymentProfiles, UUID.randomUUID().toString()));
                                        }
                                    }
                                    , error -> {
                                        LogUtil.e(error.getMessage());
                                        UIUtils.showAlertDialog(getActivity(), getString(R.string.no_info_available), null);
                                    }));

                } else if ("mytaxi".equals(providerId)) {
                    // Both booking screens below start from the route's first leg, so the route
                    // must have at least one leg.
                    startActivity(LegDetailsController.getLegDetailsIntent(getActivity(), null, connection, trip, route, route.legs.get(0)));
                } else if ("car2go".equals(providerId)) {
                    startActivity(Car2goLegActivity.createIntent(getActivity(), connection, trip, route.uuid, route.legs.get(0)));
                }
            }
        } else {
            // A user who is not logged in is sent to the main activity instead of any booking
            // screen.
            startActivity(MainActivity.createIntent(getActivity(), 0, 2));
        }

    }

    /**
     * Public entry point used by the buy listener and by leg clicks; the caller shows the progress
     * dialog beforehand, except on the app-launching path.
     */
    public void callBookingPrerequisitesChecker(final String routeProviderId, final double latitude, final double longitude) {

        if ("nextbike".equalsIgnoreCase(routeProviderId)) {

            final Intent launchIntent = getActivity().getPackageManager().getLaunchIntentForPackage("de.nextbike");
            if (launchIntent != null) {
                startActivity(launchIntent);
                return;
            }
            final Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("market://details?id=de.nextbike"));
            startActivity(intent);
            return;
        }

        final Observable<BookingPrerequisitesResponse> paymentProfileResponseObservable = getCynenixClassicSdk()
                .invoke().getBookingService().getPrerequisites(routeProviderId, latitude, longitude);

        subscriptions.add(paymentProfileResponseObservable
                .compose(new ObservableIoTransformer<>())
                .subscribe(response -> {
                            UIUtils.hideProgressDialog(getActivity());
                            // The progress dialog is hidden before branching; a false status sends
                            // the whole response to the prerequisites screen so the user can
                            // complete what is missing.
                            if (response.status) {
                                handlePaymentProfileResponse(response);
                            } else {
                                startActivity(BookingPrerequisitesActivity.Companion.createIntent(getActivity(), response));
                            }
                        }
                        , throwable -> {
                            // Skipped when the fragment is detached, because getString and
                            // getActivity need an attached fragment.
                            if (isAdded()) {
                                UIUtils.hideProgressDialog(getActivity());
                                UIUtils.showAlertDialog(getActivity(), getString(R.string.error_network), null);
                            }
                        }));
    }


    /**
     * Hides the progress dialog again; callers reach this only after it was already hidden, so the
     * call is harmless.
     */
    private void handlePaymentProfileResponse(final BookingPrerequisitesResponse response) {
        UIUtils.hideProgressDialog(getActivity());
        // The provider checked first here proceeds without any payment profile; every other
        // provider needs at least one. This check uses trip.getProvider(), not route.providerId.
        if ((!trip.getProvider().equals("db") && response.paymentProfiles.isEmpty())) {
            if (trip.getProvider().equals("mytaxi")) {
                // Both dialogs share one tag; this provider gets the variant with the second title
                // and body texts.
                noValidPProfileDialog.show(getActivity().getFragmentManager(), "NO_PPDIALOG");
            } else {
                noPProfileDialog.show(getActivity().getFragmentManager(), "NO_PPDIALOG");
            }
        } else {
            bookOrBuy(response);
        }
    }

    private void createDialogs() {
        // Both dialogs use the same header image and the same cancel and OK labels, and differ
        // only in title and body.
        noPProfileDialog = createFragmentDialog(R.drawable.dialog_header_ppnotyet, R.string.m_moi_does_not_have_any_payment_profile, R.string.m_moi_userprofile_body_11, R.string.m_core_cancel, R.string.m_moi_userprofile_action_1);
        noValidPProfileDialog = createFragmentDialog(R.drawable.dialog_header_ppnotyet, R.string.m_moi_does_not_have_any_payment_profile_2, R.string.m_moi_userprofile_body_1, R.string.m_core_cancel, R.string.m_moi_userprofile_action_1);
        noPProfileDialog.setClickListener(this::onNoPPDialogClick);
        noValidPProfileDialog.setClickListener(this::onNoPPDialogClick);
    }

    private CynenixDialogFragment createFragmentDialog(int drawableId, int titleResId, int messageResId, int cancelButtonText, int okButtonText) {
        return new CynenixDialogFragment.Builder()
                .headerImage(drawableId)
                .title(titleResId)
                .message(messageResId)
                .cancelText(cancelButtonText)
                .okText(okButtonText)
                .build();
    }

    /**
     * Only the OK action leads on to adding a payment profile; cancel just closes the dialog.
     */
    private void onNoPPDialogClick(DialogFragment dialog, int which) {
        if (which == R.id.action_ok) {
            startActivity(AddPaymentProfileActivity.createIntent(getContext()));
        }
    }

    /**
     * Fills the header from the trip; every missing piece hides its view instead of leaving
     * placeholder text.
     */
    private void drawHeader() {
        tripView.showLanes(trip, false);
        PlaceString toPlaceString = null;
        // The origin line is filled only when the trip has legs; the destination is taken from the
        // same check and stays null otherwise.
        if (trip != null && trip.legs() != null && !trip.legs().isEmpty()) {
            final PlaceString fromPlaceString = new PlaceString(trip.getOrigin());
            if (trip.getDestination() != null) {
                toPlaceString = new PlaceString(trip.getDestination());
            }
            if (!TextUtils.isEmpty(fromPlaceString.formatSingleLine())) {
                fromText.setText(fromPlaceString.formatSingleLine());
            }
        } else {
            fromText.setVisibility(View.GONE);
        }
        // The destination container is hidden when the short format is empty, even though the text
        // shown is the single-line format.
        if (toPlaceString == null || TextUtils.isEmpty(toPlaceString.formatShort())) {
            containerDestination.setVisibility(View.GONE);
        } else {
            toText.setText(toPlaceString.formatSingleLine());
        }

        // The three partial-fare views are always shown or hidden together.
        if (TripUtils.hasPartialFare(trip)) {
            txtPartialFareScroll.setVisibility(View.VISIBLE);
            txtPartialFare.setVisibility(View.VISIBLE);
            mPartialPriceDetails.setVisibility(View.VISIBLE);
        } else {
            txtPartialFareScroll.setVisibility(View.GONE);
            txtPartialFare.setVisibility(View.GONE);
            mPartialPriceDetails.setVisibility(View.GONE);
        }
        // When no price can be derived, all price views and the button container are hidden.
        final Price price = trip.costs != null ? PriceUtils.INSTANCE.getPrice(trip.costs.allCosts) : null;
        if (trip.costs == null || price == null) {
            priceText.setVisibility(View.GONE);
            mScrollHeaderPrice.setVisibility(View.GONE);
            mButtonContainer.setVisibility(View.GONE);
            mPriceDetails.setVisibility(View.GONE);
        } else {
            String amount = I18n.formatCurrency(price, true, false, true);
            final String priceString;
            // A FIXED price uses its own formatted string, an APPROXIMATE price is wrapped in the
            // "from" template, and any other type uses the estimate template, all based on the
            // same formatted amount.
            if (Price.Type.FIXED.name().equals(price.type)) {
                priceString = price.getPriceString(getContext());
            } else if (Price.Type.APPROXIMATE.name().equals(price.type)) {
                priceString = String.format(getResources().getString(R.string.kpis_from_x), amount);
            } else {
                priceString = String.format(getString(R.string.price_est), amount);
            }

            // The check uses contains on the literal, so any price string that is a substring of
            // it, such as "0.00", also hides the price.
            if (TextUtils.isEmpty(priceString) || "\u20ac0.00".contains(priceString)) {
                priceText.setVisibility(View.GONE);
            } else {
                priceText.setVisibility(View.VISIBLE);
                priceText.setText(priceString);
                mScrollHeaderPrice.setText(priceString);
            }
            // Non-bookable trips get underlined price backgrounds in both headers.
            if (!TripUtils.isTripBookable(trip)) {
                priceText.setBackground(DeprecationUtils.getDrawable(getContext(), R.drawable.underlined));
                mScrollHeaderPrice.setBackground(DeprecationUtils.getDrawable(getContext(), R.drawable.underlined));
            }
        }

        if (trip.startTime() != null && trip.endTime() != null) {
            timeRangeText.setText(I18n.getDateTimeRangeLabelWithoutDate(trip.startTime(), trip.endTime()));
        }

    }


    /**
     * Flattens all routes' legs into one list of views, in order, tracking the previous shown leg
     * and route across route boundaries.
     */
    private void showLegs(Trip trip) {

        Adjust.trackEvent(new AdjustEvent(getString(R.string.adjust_viewTrips)));

        containerLegs.removeAllViews();
        final int routeCount = trip.routes.size();
        Leg previousLeg = null;
        Route previousRoute = null;
        boolean firstLegDisplayed = true;

        for (int i = 0; i < routeCount; i++) {

            final Route currentRoute = trip.routes.get(i);
            // Called on each route before any of its legs is drawn.
            currentRoute.populateTicketRouteStates();

            int legCount = currentRoute.legs.size();
            for (int j = 0; j < legCount; j++) {

                // True only for the final leg of the final route, whether or not that leg is
                // shown.
                boolean isLastLegOfLastRoute = (j + 1 == currentRoute.legs.size()) && i + 1 == trip.routes.size();
                Leg currentLeg = currentRoute.legs.get(j);
                // Skipped legs still move previousRoute on and clear firstLegDisplayed, but leave
                // previousLeg unchanged, so the next shown leg is compared with the last shown
                // one.
                if (TravelMode.WALKING.equals(currentLeg.travelMode) && !TripUtils.isMoreThan3Minutes(currentLeg)) {
                    // short walking legs are not shown
                    previousRoute = currentRoute;
                    firstLegDisplayed = false;
                } else {
                    // A transfer view is inserted only between two consecutive shown legs that are
                    // both not walking.
                    if (previousLeg != null && !TravelMode.WALKING.equals(previousLeg.travelMode) && !TravelMode.WALKING.equals(currentLeg.travelMode)) {
                        containerLegs.addView(new LegDetailsView(getActivity(), previousLeg, currentLeg));
                    }
                    Leg nextLeg = null;
                    // nextLeg may cross into the next route's first leg, and it may be a short
                    // walking leg that is not displayed.
                    if (j + 1 < currentRoute.legs.size()) {
                        nextLeg = currentRoute.legs.get(j + 1);
                    } else if (i + 1 < trip.routes.size()) {
                        List<Leg> nextRouteLegs = trip.routes.get(i + 1).legs;
                        if (nextRouteLegs != null && !nextRouteLegs.isEmpty()) {
                            nextLeg = nextRouteLegs.get(0);
                        }
                    }
                    // For example, routes A = [2-minute walk, train] and B = [bus]. The walk is
                    // skipped and previousRoute becomes A. The train gets sameRouteAsPrevious
                    // true, firstLegDisplayed false and nextLeg bus. The bus gets a transfer view
                    // before it and is marked as the last leg.
                    final boolean sameRouteAsPrevious = previousRoute != null && previousRoute.equals(currentRoute);
                    containerLegs.addView(new LegDetailsView(getActivity(), trip, previousLeg, currentLeg, nextLeg, currentRoute, sameRouteAsPrevious, firstLegDisplayed, isLastLegOfLastRoute, connection, this));
                    previousLeg = currentLeg;
                    previousRoute = currentRoute;
                    firstLegDisplayed = false;
                }
            }
        }
    }

    private void populateProviders() {
        // Duplicate provider ids across routes collapse into one set entry.
        final Set<String> providerIds = new HashSet<>(Collections3.transform(trip.routes, route -> route.providerId));
        mPoweredBy.setText(getString(R.string.powered_by) + " " + trip.getProvider());
        // The language only chooses between the two URL path segments, and any language other than
        // German falls back to the English one.
        final String countrySuffix = Locale.getDefault().getLanguage();
        final String linkCted = "de".equals(countrySuffix) ? "de" : "en";
        for (final String providerId : providerIds) {
            // Ids without an entry in ProviderGroupView.id2res are skipped.
            if (!ProviderGroupView.id2res.containsKey(providerId)) {
                continue;
            }
            int providerUrlId = ProviderGroupView.id2res.get(providerId).url;
            final String pIdUrlString = getResources().getString(providerUrlId);
            // Each known provider replaces the previous listener, so the one left is from
            // whichever id the HashSet iterates last.
            mPriceDetails.setOnClickListener(v -> {
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(pIdUrlString));
                getContext().startActivity(i);
            });
        }
        providersGroupView.setProviderIds(providerIds);
        // The container is only ever made visible here and never hidden; it stays visible only
        // when the group view added children.
        if (providersGroupView.getChildCount() > 0) {
            providersContainer.setVisibility(View.VISIBLE);
        }

        final String priceDetailsUrl = String.format("https://www.mobility.example/de/%s/price.html", linkCted);

        // Builds the price-details text from the string resource with linkifyUnderscores and
        // points it at the URL above.
        StringUtils.linkifyUnderscores(getString(R.string.price_details), mPriceDetails, priceDetailsUrl);
    }

    @Override
    public void onTripDetailsClicked(Trip trip, Leg leg, FavoriteConnection connection) {
        if (TravelMode.WALKING.equals(leg.travelMode)) {
            String placeTitle = new String();
            // The map title falls back from the start's place title to its name, and finally to
            // the leg label.
            if (!TextUtils.isEmpty(leg.start.getPlaceTitle())) {
                placeTitle = leg.start.getPlaceTitle();
            } else if (!TextUtils.isEmpty(leg.start.name)) {
                placeTitle = leg.start.name;
            } else {
                placeTitle = leg.label;
            }
            startActivity(LegMapActivity.createIntent(getActivity(), leg, placeTitle, true));
        } else if (TravelMode.TRANSIT.equals(leg.travelMode) && trip.isBookable()) {
            // Unlike the buy button, this uses the trip's provider and origin, not the resolved
            // route's.
            callBookingPrerequisitesChecker(trip.getProvider(), trip.getOrigin().geoPoint.lat, trip.getOrigin().geoPoint.lng);
        }
    }
}
