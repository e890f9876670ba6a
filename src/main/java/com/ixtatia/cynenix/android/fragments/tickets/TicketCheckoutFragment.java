/*
 * Shows a summary of the tickets chosen earlier and reports each purchase step to the host
 * activity through TicketPurchase. onCreate reads the tickets, payment profiles, provider and
 * lottery flag from the arguments, and groups equal tickets into a multiset. onViewCreated then
 * draws one row per distinct ticket, sends the grouped requests to the host for booking, shows the
 * total, wires the payment picker and sets the provider's legal footer. The buy button passes the
 * same multiset to the host, so the counts shown, booked and confirmed all come from one source.
 */
package com.ixtatia.cynenix.android.fragments.tickets;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ixtatia.cynenix.android.CynenixApp;
import com.ixtatia.cynenix.android.R;
import com.ixtatia.cynenix.android.fragments.BaseFragment;
import com.ixtatia.cynenix.android.models.v9.PaymentProfile;
import com.ixtatia.cynenix.android.models.v9.Ticket;
import com.ixtatia.cynenix.android.models.v9.TicketRequest;
import com.ixtatia.cynenix.android.utils.StringUtils;
import com.ixtatia.cynenix.android.views.PaymentProfileView;
import com.google.common.collect.HashMultiset;
import com.google.common.collect.Lists;
import com.google.common.collect.Multiset;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Currency;
import java.util.List;

/**
 * Fragment representing the confirmation page of the ticket purchase process. Allows user to check
 * all tickets selected ensure that payment and profile are correct and then proceed to buy the
 * tickets.
 */

public class TicketCheckoutFragment extends BaseFragment {

    private static final String TAG = "com.ixtatia.cynenix.android.fragments.tickets.TicketCheckoutFragment";
    @BindView(R.id.tickets_checkout_title)
    TextView ticketsCheckoutTitle;
    @BindView(R.id.tickets_container)
    LinearLayout ticketsContainer;
    @BindView(R.id.price_container)
    LinearLayout priceContainer;
    @BindView(R.id.final_price_label)
    TextView finalPriceLabel;
    @BindView(R.id.final_price)
    TextView totalPrice;
    @BindView(R.id.textViewLegal)
    TextView textViewLegal;

    @BindView(R.id.paymentProfile)
    PaymentProfileView paymentSpinner;
    @BindView(R.id.tickets_buy)
    Button ticketsBuy;

    /**
     * Every ticket chosen, one entry per unit, so a ticket bought twice appears twice; only the
     * total price is computed from it.
     */
    private List<Ticket> selectedTickets;
    /**
     * One request per distinct ticket, rebuilt from scratch on each addTickets call and handed to
     * the host for booking.
     */
    private List<TicketRequest> ticketRequests;
    private List<PaymentProfile> paymentProfiles;

    /**
     * The selected tickets grouped by equality, with a count per ticket; it drives the rows, the
     * booking requests and the final confirmation.
     */
    private Multiset<Ticket> ticketMultiset;
    /**
     * The host activity, set in onAttach; every user action in this fragment is reported through
     * it.
     */
    private TicketPurchase callback;

    /**
     * Read in onCreate; it is false when the fragment came from the three-argument factory,
     * because Bundle.getBoolean returns false for a missing key.
     */
    private Boolean isTicketLotteryActive = false;
    /**
     * Provider key, matched against "vvs" and "hvv"; it must not be null, because the title and
     * the footer are both chosen by a switch on it.
     */
    String provider;

    /** Container view reported as the current view on resume */
    private View containerView;

    /**
     * Copies both lists into ArrayLists so they can be stored as parcelable lists; no lottery flag
     * is stored, so it reads as false later.
     */
    public static TicketCheckoutFragment newInstance(List<Ticket> selectedTickets, List<PaymentProfile> paymentProfiles, String provider) {
        TicketCheckoutFragment fragment = new TicketCheckoutFragment();
        Bundle args = new Bundle();
        args.putParcelableArrayList("com.ixtatia.cynenix.android.SELECTED_TICKETS", new ArrayList<>(selectedTickets));
        args.putParcelableArrayList("com.ixtatia.cynenix.android.PAYMENT_PROFILES", new ArrayList<>(paymentProfiles));
        args.putString("com.ixtatia.cynenix.android.activities.PROVIDER_ID", provider);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Same as the other factory but also stores the lottery flag, which selects between the two
     * vvs legal texts.
     */
    public static TicketCheckoutFragment newInstance(List<Ticket> selectedTickets, List<PaymentProfile> paymentProfiles, String provider, boolean isTicketLotteryActive) {
        TicketCheckoutFragment fragment = new TicketCheckoutFragment();
        Bundle args = new Bundle();
        args.putParcelableArrayList("com.ixtatia.cynenix.android.SELECTED_TICKETS", new ArrayList<>(selectedTickets));
        args.putParcelableArrayList("com.ixtatia.cynenix.android.PAYMENT_PROFILES", new ArrayList<>(paymentProfiles));
        args.putString("com.ixtatia.cynenix.android.activities.PROVIDER_ID", provider);
        args.putBoolean("com.ixtatia.cynenix.android.PM10", isTicketLotteryActive);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement TicketPurchase, or this cast throws ClassCastException.
        if (context instanceof Activity) {
            callback = (TicketPurchase) context;
        }
    }

    @Override
    protected String getTitle() {
        String title = getTitleBasedOnProvider(provider);
        return title;
    }

    /**
     * hvv gets a fixed "HVV - " prefix before its string resource, and any provider other than vvs
     * or hvv gets an empty title.
     */
    public String getTitleBasedOnProvider(String provider) {
        switch (provider) {
            case "vvs":
                return getString(2131822560);
            case "hvv":
                return "HVV - " + getString(2131822456);
            default:
                return "";
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Report the current view
        CynenixApp.Companion.setCurrentViewClass(containerView, TicketCheckoutFragment.class);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        selectedTickets = getArguments().getParcelableArrayList("com.ixtatia.cynenix.android.SELECTED_TICKETS");
        paymentProfiles = getArguments().getParcelableArrayList("com.ixtatia.cynenix.android.PAYMENT_PROFILES");

        provider = getArguments().getString("com.ixtatia.cynenix.android.activities.PROVIDER_ID");
        isTicketLotteryActive = getArguments().getBoolean("com.ixtatia.cynenix.android.PM10");

        // Groups equal tickets: three selections of one ticket and one of another give two
        // elements with counts 3 and 1.
        ticketMultiset = HashMultiset.create(selectedTickets);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(getLayoutId(), container, false);
        ButterKnife.bind(this, view);
        return view;
    }

    /**
     * Bound views are ready here because onCreateView has already run ButterKnife. Rows and the
     * booking call come first, and each recreation of the view repeats both. The total is
     * converted to float before formatting in euros.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        // Add all selected tickets
        addTickets(ticketsContainer);

        // Display the total price of the tickets selected
        totalPrice.setText(StringUtils.formatCurrency(getTotalPrice().floatValue(), Currency.getInstance("EUR")));

        paymentSpinner.setItems(paymentProfiles);
        paymentSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

                // The position is used directly as an index into paymentProfiles, so the picker's
                // items must keep the order passed to setItems.
                callback.onPaymentProfileChanged(paymentProfiles.get(i));
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                // no-op
            }
        });

        setFooterInformation(provider, isTicketLotteryActive);
        // Looked up in the activity's view hierarchy; onResume reports it as the current view.
        containerView = getActivity().findViewById(R.id.scv_ticket_checkout);
    }

    /**
     * hvv always gets one text with one extra string. vvs gets a text with two extra strings when
     * the lottery is active and one with a single extra string otherwise. A null flag or any other
     * provider leaves the footer text untouched.
     */
    private void setFooterInformation(String provider, Boolean isTicketLotteryActive) {
        switch (provider) {
            case "hvv":
                StringUtils.linkifyUnderscores(getString(2131821722),
                        textViewLegal,
                        getString(2131821721));
                break;
            case "vvs":
                if (isTicketLotteryActive != null) {
                    if (isTicketLotteryActive) {
                        StringUtils.linkifyUnderscores(getString(2131821757),
                                textViewLegal,
                                getString(2131822802),
                                getString(2131821261));
                    } else {
                        StringUtils.linkifyUnderscores(getString(2131822562),
                                textViewLegal,
                                getString(2131822563));
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Sends the multiset rather than the flat list, so the host receives each distinct ticket
     * together with its count.
     */
    @OnClick(R.id.tickets_buy)
    void onTicketBuy() {

        callback.confirmTickets(ticketMultiset);
    }

    /**
     * Inflates one row per distinct ticket showing its name, unit gross price and count (for
     * example "3 x"), and builds a TicketRequest of product id and count for each. Rows are
     * appended, so a second call on the same container adds rows again. Row order follows the
     * HashMultiset element set, not the selection order. All requests go to the host in a single
     * onBookTickets call.
     */
    private void addTickets(LinearLayout container) {

        // Fetch all the tickets
        List<Ticket> tickets = Lists.newArrayList(ticketMultiset.elementSet().iterator());
        ticketRequests = new ArrayList<>();

        for (Ticket ticket : tickets) {

            LayoutInflater inflater = LayoutInflater.from(getActivity());
            final View view = inflater.inflate(2131493152, container, false);

            TextView ticketNumber = (TextView) view.findViewById(R.id.ticket_number);
            TextView ticketTitle = (TextView) view.findViewById(R.id.ticket_title);
            TextView ticketPrice = (TextView) view.findViewById(R.id.ticket_price);

            int count = ticketMultiset.count(ticket);

            ticketTitle.setText(ticket.name);
            ticketPrice.setText(StringUtils.formatCurrency(ticket.grossPrice.floatValue(), Currency.getInstance("EUR")));
            ticketNumber.setText(String.format("%d x", count));

            container.addView(view);

            TicketRequest ticketRequest = new TicketRequest(ticket.productId, count);
            ticketRequests.add(ticketRequest);
        }
        // Book the tickets
        callback.onBookTickets(ticketRequests);
    }

    /**
     * Adds the gross price of every entry, so duplicates count once each: two tickets at 2.80 and
     * one at 1.50 give 7.10. An empty selection gives zero.
     */
    private BigDecimal getTotalPrice() {

        BigDecimal totalCost = new BigDecimal(0);
        for (Ticket ticket : selectedTickets) {
            // Keep adding gross prices
            totalCost = totalCost.add(ticket.grossPrice);
        }

        return totalCost;
    }

    @Override
    public int getLayoutId() {
        return 2131493026;
    }

}
