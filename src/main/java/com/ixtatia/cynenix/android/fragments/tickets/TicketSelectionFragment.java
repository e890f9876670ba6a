/*
 * Lets the user pick tickets from a list and hands the choice to the host activity through
 * TicketPurchase. The list comes from the arguments, or, when none were given, from the host: the
 * fragment calls requestTickets, and showTickets and showError are the entry points for the
 * answer. The select button checks that something was chosen. For a trip starting more than five
 * minutes from now, it shows a provider-specific notice before passing the selection on.
 */
package com.ixtatia.cynenix.android.fragments.tickets;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.ixtatia.cynenix.android.CynenixApp;
import com.ixtatia.cynenix.android.R;
import com.ixtatia.cynenix.android.activities.MainActivity;
import com.ixtatia.cynenix.android.adapters.TicketsSelectionAdapter;
import com.ixtatia.cynenix.android.fragments.BaseFragment;
import com.ixtatia.cynenix.android.models.v9.Ticket;
import com.ixtatia.cynenix.android.models.v9.Trip;
import com.ixtatia.cynenix.android.utils.UIUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class TicketSelectionFragment extends BaseFragment {

    @BindView(R.id.tickets_list)
    RecyclerView ticketsList;
    @BindView(R.id.tickets_loading)
    View loadingView;
    @BindView(R.id.tickets_select_container)
    View ticketsBuyContainer;
    @BindView(R.id.tickets_select)
    Button btnTicketSelect;

    /**
     * Created in onCreate with the provider, and holds the user's current selection.
     */
    private TicketsSelectionAdapter adapter;
    /**
     * Never null after onCreate; an absent argument becomes an empty list, which makes
     * onViewCreated ask the host for tickets.
     */
    private List<Ticket> tickets;
    private TicketPurchase callback;
    /**
     * Set only by the trip factory; it is null when tickets were passed directly, which skips the
     * start-time notice.
     */
    private Trip trip;
    private String provider;

    /**
     * For tickets that are already known; no trip is stored, so selection never shows the
     * start-time notice.
     */
    public static TicketSelectionFragment newInstance(ArrayList<Ticket> tickets,String provider) {
        TicketSelectionFragment fragment = new TicketSelectionFragment();
        Bundle args = new Bundle();
        args.putParcelableArrayList("com.ixtatia.cynenix.android.TICKETS", tickets);
        args.putString("com.ixtatia.cynenix.android.PARAM_PROVIDER", provider);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * For tickets that must still be fetched; no list is stored, so tickets becomes empty and the
     * host is asked for them.
     */
    public static TicketSelectionFragment newInstance(Trip trip,String provider) {
        TicketSelectionFragment fragment = new TicketSelectionFragment();
        Bundle args = new Bundle();
        args.putSerializable("com.ixtatia.cynenix.android.TRIP", trip);
        args.putString("com.ixtatia.cynenix.android.PARAM_PROVIDER", provider);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected String getTitle() {
        String title = getTitleBasedOnProvider(provider);
        return title;
    }

    /**
     * Unknown providers get an empty title; a null provider cannot reach this switch.
     */
    public String getTitleBasedOnProvider(String provider) {
        switch (provider) {
            case "vvs":
                return getString(2131822574);
            case "hvv":
                return getString(2131821725);
            default:
                return "";
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        trip = (Trip) getArguments().getSerializable("com.ixtatia.cynenix.android.TRIP");

        provider = getArguments().getString("com.ixtatia.cynenix.android.PARAM_PROVIDER");
        adapter = new TicketsSelectionAdapter(provider);
        tickets = getArguments().getParcelableArrayList("com.ixtatia.cynenix.android.TICKETS");
        if (tickets == null) {
            tickets = new ArrayList<>();
        }
        // If this lookup finds nothing, onResume retries the search in the fragment's own view.
        setContainerView(getActivity().findViewById(R.id.scv_ticket_selection));
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getContainerView() == null) {
            setContainerView(getView().findViewById(R.id.scv_ticket_selection));
        }

        CynenixApp.Companion.setCurrentViewClass(getContainerView(), MainActivity.class);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(getLayoutId(), container, false);
        ButterKnife.bind(this, rootView);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        ticketsList.setLayoutManager(layoutManager);
        ticketsList.setAdapter(adapter);

        btnTicketSelect.setOnClickListener(innerView -> {
            onSelectTickets();
        });

        // Loading is left to the host only when no tickets were passed in; otherwise the given
        // list is shown at once and the loading view is hidden.
        if (tickets.isEmpty()) {
            callback.requestTickets();
        } else {
            addTickets(tickets);
        }
    }

    @Override
    public int getLayoutId() {
        return 2131493028;
    }

    /**
     * The host activity must implement TicketPurchase, or this cast throws ClassCastException.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof Activity) {
            callback = (TicketPurchase) context;
        }
    }

    /**
     * Hides the loading view and shows an alert whose callback finishes the hosting activity, so
     * an error always leaves this screen.
     */
    public void showError() {

        loadingView.setVisibility(View.GONE);

        UIUtils.showAlertDialog(getContext(), getString(2131822559), dialog -> {
            getActivity().finish();
        });
    }

    /**
     * Stores the fetched list so tickets is no longer empty, then shows it.
     */
    public void showTickets(List<Ticket> tickets) {

        this.tickets = tickets;
        addTickets(tickets);
    }

    private void addTickets(List<Ticket> tickets) {
        adapter.addTickets(tickets);
        showLoading(false);
    }

    /**
     * Shows either the loading view or the list with its select button, never both at once.
     */
    public void showLoading(boolean loading) {
        ticketsList.setVisibility(loading ? View.GONE : View.VISIBLE);
        ticketsBuyContainer.setVisibility(loading ? View.GONE : View.VISIBLE);

        loadingView.setVisibility(loading ? View.VISIBLE : View.GONE);
    }

    /**
     * An empty selection shows an alert and stops there. For a trip starting more than five
     * minutes from now, vvs and hvv show a notice and forward the selection only from the dialog's
     * callback. Every other case forwards it at once. provider must be non-null when a trip is
     * present, because of the equals calls.
     */
    private void onSelectTickets() {
        List<Ticket> selectedTickets = adapter.getSelectedTickets();

        if (selectedTickets.isEmpty()) {
            UIUtils.showAlertDialog(getContext(), getString(2131822566), null);

        } else if (trip != null && showLimitInfo(trip)) {
            if (provider.equals("vvs")) {
                UIUtils.showAlertDialog(getContext(),
                        2131820547,
                        getString(2131820548),
                        dialog -> {
                            callback.selectTickets(selectedTickets);
                        });
            } else if (provider.equals("hvv")) {
                UIUtils.showAlertDialog(getContext(),
                        2131820547,
                        getString(2131821720),
                        dialog -> {
                            callback.selectTickets(selectedTickets);
                        });
            } else {
                callback.selectTickets(selectedTickets);
            }
        } else {
            callback.selectTickets(selectedTickets);
        }
    }

    /**
     * Compares the start time with now plus five minutes: at 10:00, a trip at 10:10 gives true,
     * and one at 10:04 gives false. One at exactly 10:05 also gives false, because after is
     * strict.
     */
    private boolean showLimitInfo(Trip trip) {
        Calendar checkCal = Calendar.getInstance();
        checkCal.add(Calendar.MINUTE, 5);
        return trip.startTime().after(checkCal);
    }
}
