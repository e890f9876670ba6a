/*
 * Shows one public-transport leg of a trip and offers a button that either opens an existing
 * ticket or starts booking, depending on the order and the provider. Trip, leg, route, order,
 * connection id and unique id travel in through the argument bundle built by newInstance and are
 * read back in onCreate. onViewCreated then binds the views and, only when a trip is present,
 * fills the button, header, step list and provider logo. Booking first asks the booking service
 * for prerequisites, then opens a purchase or prerequisites screen. Reactive subscriptions go into
 * one shared composite that onDestroy disposes.
 */
package com.ixtatia.cynenix.android.fragments;

import android.app.DialogFragment;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.format.DateUtils;
import android.text.style.TextAppearanceSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixtatia.cynenix.android.R;
import com.ixtatia.cynenix.android.activities.DBOrderActivity;
import com.ixtatia.cynenix.android.activities.DBTicketDetailsActivity;
import com.ixtatia.cynenix.android.activities.LegMapActivity;
import com.ixtatia.cynenix.android.activities.SSBTicketDetailsActivity;
import com.ixtatia.cynenix.android.activities.TicketPurchaseActivity;
import com.ixtatia.cynenix.android.activities.booking.BookingPrerequisitesActivity;
import com.ixtatia.cynenix.android.activities.payment.AddPaymentProfileActivity;
import com.ixtatia.cynenix.android.fragments.dialogs.CynenixDialogFragment;
import com.ixtatia.cynenix.android.models.booking.BookingPrerequisitesResponse;
import com.ixtatia.cynenix.android.models.v9.Leg;
import com.ixtatia.cynenix.android.models.v9.Order;
import com.ixtatia.cynenix.android.models.v9.OrderState;
import com.ixtatia.cynenix.android.models.v9.Route;
import com.ixtatia.cynenix.android.models.v9.Step;
import com.ixtatia.cynenix.android.models.v9.TravelMode;
import com.ixtatia.cynenix.android.models.v9.Trip;
import com.ixtatia.cynenix.android.networking.CynenixClassicSdk;
import com.ixtatia.cynenix.android.utils.EnvironmentUtils;
import com.ixtatia.cynenix.android.utils.MspResources;
import com.ixtatia.cynenix.android.utils.PlaceString;
import com.ixtatia.cynenix.android.utils.TimeUtils;
import com.ixtatia.cynenix.android.utils.UIUtils;
import com.ixtatia.cynenix.android.utils.rxutils.ObservableIoTransformer;
import com.ixtatia.cynenix.android.views.LegDatePlaceView;

import de.rendavia.mobileshop.ticketmanager.TicketManagerLibrary;
import de.rendavia.mticket.model.ticket.TicketReference;

import io.reactivex.Observable;
import io.reactivex.disposables.CompositeDisposable;

import timber.log.Timber;

public class OEPNVLegDetailsFragment extends BaseFragment {

    private Trip trip;
    private Route route;
    private Leg leg;
    private Order order;
    /**
     * Read from the bundle with Integer.MIN_VALUE as the default, so once arguments exist it is
     * non-null even when newInstance received no id.
     */
    private Integer connectionId;
    private LinearLayout stepsList;
    private ViewGroup serviceProvider;
    private ImageView mspLogo;
    private LegDatePlaceView vInfos;
    private ImageView legVehicleIcon;
    private TextView legDetails;
    private Button btnBook;
    /**
     * Handed on unchanged to the ticket purchase intent in onBuyTickets.
     */
    private String uniqueId;
    /**
     * Holds the prerequisites and leg-search subscriptions; disposing it in onDestroy stops their
     * callbacks from reaching a destroyed fragment.
     */
    private CompositeDisposable composite = new CompositeDisposable();

    public static Fragment newInstance(Trip trip, Leg leg, Route route, Integer connectionId, Order order, String uniqueId) {
        OEPNVLegDetailsFragment fragment = new OEPNVLegDetailsFragment();
        Bundle bundle = new Bundle();
        bundle.putString("com.ixtatia.cynenix.android.UNIQUE_ID", uniqueId);
        bundle.putSerializable("trip_details", trip);
        bundle.putSerializable("leg_details", leg);
        bundle.putSerializable("route_details", route);
        // The order is only stored when a connection id is given, so an order passed without one
        // is read back as null in onCreate.
        if (connectionId != null) {
            bundle.putInt("connection_id", connectionId);
            if (order != null) {
                bundle.putSerializable("order_details", order);
            }
        }
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected String getTitle() {
        return getString(2131821431);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            trip = (Trip) bundle.getSerializable("trip_details");
            leg = (Leg) bundle.getSerializable("leg_details");
            route = (Route) bundle.getSerializable("route_details");
            order = (Order) bundle.getSerializable("order_details");
            connectionId = bundle.getInt("connection_id", Integer.MIN_VALUE);
            uniqueId = bundle.getString("com.ixtatia.cynenix.android.UNIQUE_ID");
        }
    }

    @Override
    public int getLayoutId() {
        return 2131493007;
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);

        stepsList = (LinearLayout) v.findViewById(R.id.oepnvlegdetails_stepslist);
        serviceProvider = (ViewGroup) v.findViewById(R.id.oepnvlegdetails_serviceprovider);
        mspLogo = (ImageView) v.findViewById(R.id.oepnvlegdetails_msplogo);
        vInfos = v.findViewById(R.id.leg_date_place_view);
        legVehicleIcon = (ImageView) v.findViewById(R.id.oepnvlegdetails_vehicleicon);
        legDetails = (TextView) v.findViewById(R.id.oepnvlegdetails_linedetails);
        btnBook = (Button) v.findViewById(R.id.btnBook);

        // Without a trip, the views keep their layout defaults and the book button gets no click
        // listener.
        if (null != trip) {
            setupButton();
            createTripLabel();
            createStepList();
            setMSPLogo();
        }

        // Both dialogs share onNoPPDialogClick, so the ok action in either leads to adding a
        // payment profile.
        CynenixDialogFragment titleMessageDialog = new CynenixDialogFragment.Builder()
                .headerImage(2131230810)
                .title(2131822259)
                .message(2131822258)
                .cancelText(2131822205)
                .okText(2131822209)
                .build();

        CynenixDialogFragment ppSuccessDialog = new CynenixDialogFragment.Builder()
                .headerImage(2131230810)
                .title(2131822223)
                .message(2131822222)
                .cancelText(2131822205)
                .okText(2131822209)
                .build();
        titleMessageDialog.setClickListener(this::onNoPPDialogClick);
        ppSuccessDialog.setClickListener(this::onNoPPDialogClick);
    }

    private void setupButton() {
        // An existing order takes precedence over booking: an unfinished order turns the button
        // into a ticket viewer, and a finished one hides it.
        if (null != order) {
            if (!OrderState.FINISHED.equals(order.orderState)) {
                btnBook.setText(2131822546);
                btnBook.setOnClickListener(v->
                        showTicket(order));
            } else {
                btnBook.setVisibility(View.GONE);
            }
        } else if (null != trip && route != null && route.getOrigin() != null) {
            // && binds tighter than ||, so this reads (public transport, bookable and provider not
            // "db") or (provider "db" with its params available); a "db" trip with params
            // qualifies even when publicTransport is false.
            if (trip.publicTransport && trip.isBookable() && !"db".equalsIgnoreCase(trip.getProvider()) || "db".equalsIgnoreCase(trip.getProvider()) && trip.dbParams.areDBParamsAvailable()) {
                btnBook.setOnClickListener(v -> callBookingPrerequisitesChecker(trip.getProvider(), route.getOrigin().geoPoint.lat, route.getOrigin().geoPoint.lng));
            } else {
                btnBook.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Clears a progress dialog that may still be showing when the user returns from a screen
        // this fragment opened.
        UIUtils.hideProgressDialog(getActivity());
    }


    /**
     * Takes the provider id and the route origin's coordinates; one provider id skips the
     * prerequisites check and opens an external app instead.
     */
    public void callBookingPrerequisitesChecker(String providerId, double latitude, double longitude) {
        if ("nextbike".equalsIgnoreCase(providerId)) {
            PackageManager manager = getActivity().getPackageManager();
            // getLaunchIntentForPackage returns null when the package is not installed, which
            // falls back to the market details URI.
            Intent i = manager.getLaunchIntentForPackage("de.nextbike");
            if (i != null) {
                startActivity(i);
            } else {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("market://details?id=de.nextbike"));
                startActivity(intent);
            }
        } else {
            // A true status means booking can go ahead with the returned payment profiles; a false
            // status opens the prerequisites screen with the whole response so the user can meet
            // them.
            composite.add(((CynenixClassicSdk) getCynenixClassicSdk().invoke()).getBookingService()
                    .getPrerequisites(providerId, latitude, longitude)
                    .compose(new ObservableIoTransformer<>())
                    .subscribe(response -> {
                        UIUtils.hideProgressDialog(getActivity());
                        if (response.status) {
                            onBuyTickets(response);
                        } else {
                            Intent intent = BookingPrerequisitesActivity.Companion.createIntent(getActivity(), response);
                            startActivity(intent);
                        }
                    }, e -> {
                        // isAdded is checked first because the error may arrive after the fragment
                        // has left its activity.
                        if (isAdded()) {
                            UIUtils.hideProgressDialog(getActivity());
                        }
                    }));
        }
    }

    /**
     * Uses the trip's bookable or reservable route rather than the route field this fragment
     * displays.
     */
    private void onBuyTickets(BookingPrerequisitesResponse bookingPrerequisitesResponse) {
        if (trip == null) {
            return;
        }
        Route route = trip.getBookableOrReservableRoute();
        // The "db" provider goes to its own order screen with the route uuid and the connection
        // id.
        if (trip.getProvider().equals("db")) {
            Intent intent = DBOrderActivity.createIntent(getActivity(), trip, route.uuid, connectionId);
            startActivity(intent);
        } else {
            // Other providers start the purchase at the first non-null, non-walking leg; if every
            // leg walks or the list is empty, firstOrError fails and the error is only logged, so
            // no screen opens.
            composite.add(Observable.fromIterable(route.legs)
                    .filter(leg -> leg != null && !leg.travelMode.equals(TravelMode.WALKING))
                    .firstOrError()
                    .subscribe(leg -> {
                        Intent intent = TicketPurchaseActivity.Companion.createIntent(getActivity(), trip, route.uuid, leg.start, bookingPrerequisitesResponse.paymentProfiles, uniqueId, bookingPrerequisitesResponse.pm10);
                        startActivity(intent);
                    }, e -> Timber.tag(OEPNVLegDetailsFragment.class.getSimpleName()).e(e))
            );
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (!composite.isDisposed()) {
            composite.dispose();
        }
    }

    /**
     * Dispatches on the order's provider string; any other provider, or an inactive "hvv" order,
     * leaves the tap without effect.
     */
    private void showTicket(Order order) {
        if ("db".equals(order.provider)) {
            startActivity(DBTicketDetailsActivity.createIntent(getActivity(), order.bookingId, order.id));
        } else if ("vvs".equals(order.provider)) {
            getContext().startActivity(SSBTicketDetailsActivity.Companion.createIntent(getContext(), order));
        } else if ("hvv".equals(order.provider) && order.isActive()) {
            try {
                // Uses only the first ticket's ids together with the shop name; any Throwable,
                // including one from an empty tickets list, is printed and swallowed.
                TicketManagerLibrary.showTicket(getContext(), new TicketReference(EnvironmentUtils.getTickEOSShopName(getActivity()), order.tickets.get(0).providerTicketId, order.tickets.get(0).customerCode));
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
        }
    }

    private void createStepList() {
        // A null or empty step list adds no rows, and stepsList keeps the visibility set in the
        // layout.
        if (leg != null && leg.steps != null && !leg.steps.isEmpty()) {
            for (Step step : leg.steps) {
                createStep(step);
            }
        }
    }

    private void createTripLabel() {
        // The header is only filled when the first vehicle has a type; otherwise the icon, line
        // text and info view stay as laid out.
        if (leg != null && leg.vehicles != null && !leg.vehicles.isEmpty() && leg.vehicles.get(0) != null &&
                leg.vehicles.get(0).vehicleType != null) {
            legVehicleIcon.setImageResource(MspResources.getVehicleIcon(leg.vehicles.get(0).vehicleType, route.providerId));
            legDetails.setText(lineDescription(leg));
            String deparureTag = null;
            String arrivalTag = null;
            // Hints of the first and last step become the departure and arrival tags; with a
            // single step both tags come from that step.
            if (leg.steps != null && !leg.steps.isEmpty()) {
                deparureTag = leg.steps.get(0).hints;
                arrivalTag = leg.steps.get(leg.steps.size() - 1).hints;
            }

            // Origin and destination are the whole trip's, while the times are this leg's real
            // time if known, else its planned time.
            vInfos.showInfos(
                    new PlaceString(trip.getOrigin()).formatSingleLine(),
                    new PlaceString(trip.getDestination()).formatSingleLine(),
                    deparureTag, arrivalTag,
                    leg.getRealOrPlanedDepartureTime(),
                    leg.getRealOrPlanedArrivalTime(),
                    null
            );
            vInfos.setOnClickListener(v -> {
                // open leg map activity
                Intent intent = LegMapActivity.createIntent(getActivity(), leg, getString(2131821431));
                startActivity(intent);
            });
        }
    }

    private void createStep(Step step) {
        // With attachToRoot true the inflated views are appended to stepsList, and the code then
        // reads the last two children as the time and title views, so the row must add exactly
        // those two views, time first.
        LayoutInflater.from(getActivity()).inflate(2131493176, stepsList, true);
        int cnt = stepsList.getChildCount();
        TextView vTime = (TextView) stepsList.getChildAt(cnt - 2);
        vTime.setText(createStepTime(step));
        TextView vTitle = (TextView) stepsList.getChildAt(cnt - 1);
        vTitle.setText(new PlaceString(step.start).formatSingleLine());


        // Shown as soon as any step has been added.
        stepsList.setVisibility(View.VISIBLE);
    }

    /**
     * Example: if getDiffInMinutes returns 5, the result is the actual time, a space and "+5", and
     * the span covers the final 2 characters, from builder.length() - 2 to builder.length().
     */
    private CharSequence createStepTime(Step step) {
        if (step.scheduledDepartureTime == null &&
                step.actualDepartureTime == null) {
            // Neither time is known, so a fixed string replaces the time.
            return getString(2131822646);
        }
        // Only the scheduled time is known, so it is shown with no delay mark.
        if (step.actualDepartureTime == null) {
            return DateUtils.formatDateTime(getActivity(),
                    step.scheduledDepartureTime.getTimeInMillis(), DateUtils.FORMAT_SHOW_TIME);
        }

        String formattedTime = DateUtils.formatDateTime(getActivity(),
                step.actualDepartureTime.getTimeInMillis(), DateUtils.FORMAT_SHOW_TIME);
        int diffInMinutes = TimeUtils.getDiffInMinutes(step.actualDepartureTime, step.scheduledDepartureTime);
        // No difference means no delay suffix, only the actual time.
        if (diffInMinutes == 0) {
            return formattedTime;
        }

        SpannableStringBuilder builder = new SpannableStringBuilder();
        builder.append(formattedTime).append(" ");
        String diff = "+" + diffInMinutes;
        builder.append(diff);
        builder.setSpan(new TextAppearanceSpan(getActivity(), 2131886633), builder.length() - diff.length(), builder.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        return builder;
    }

    private void setMSPLogo() {
        // A result of 0 means no drawable for this provider and mobility group, so the whole
        // service provider block is hidden.
        int logo = MspResources.getPoweredByDrawableForProvider(route.providerId, route.mobilityGroupType);
        if (logo != 0) {
            mspLogo.setImageResource(logo);
        } else {
            serviceProvider.setVisibility(View.GONE);
        }
    }

    /**
     * Prefers the leg's own line description, then its label, then the first vehicle's label;
     * createTripLabel has already checked that the vehicle list is non-empty.
     */
    private String lineDescription(Leg leg) {
        if (leg.lineDescription() != null) {
            return leg.lineDescription();
        }
        if (leg.label == null) {
            return leg.vehicles.get(0).label;
        }

        return leg.label;
    }


    /**
     * Only the ok action opens the add-payment-profile screen; any other id does nothing here.
     */
    private void onNoPPDialogClick(DialogFragment dialog, int id) {
        if (id == R.id.action_ok) {
            Intent intent = AddPaymentProfileActivity.createIntent(getContext());
            startActivity(intent);
        }
    }
}
