/*
 * Shows one list of stored tickets, chosen by the tab position passed to create and kept in the
 * fragment arguments. On every resume the tickets are read again from the database through
 * TicketMetaPeer and put in a fresh adapter, so changes made while the fragment was hidden appear.
 * A tap hands the row's TicketMeta to TickeosTicketActivity.showTicket.
 */
package de.rendavia.mobileshop.ticketmanager.fragment.ticketlist;

import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.ListView;

import de.rendavia.mobileshop.ticketmanager.ticket.TickeosTicketActivity;
import de.rendavia.mticket.common.LogCat;
import de.rendavia.mticket.database.DatabaseProvider;
import de.rendavia.mticket.model.ticket.TicketMeta;
import de.rendavia.mticket.peer.ticket.TicketMetaPeer;
import de.tickeos.mobileshop.ticketmanager.cynenix.R;

import java.util.List;

/**
 * One tab of the ticket list: the current, future or expired tickets. A tap shows the ticket.
 */
public class TicketListFragment extends ListFragment {

    private static final String TAG = TicketListFragment.class.getSimpleName();
    private static final String ARG_POSITION = "position";

    /**
     * The position goes into the arguments rather than a field, since the framework restores
     * arguments when it recreates the fragment.
     */
    public static TicketListFragment create(int position) {
        TicketListFragment fragment = new TicketListFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_POSITION, position);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onResume() {
        super.onResume();
        setListAdapter(new TicketListAdapter(getActivity(), R.layout.tickeos_ticket_row, loadTickets()));
    }

    private List<TicketMeta> loadTickets() {
        TicketMetaPeer peer = new TicketMetaPeer(getActivity(), DatabaseProvider.getInstance(getActivity()));
        switch (TabId.fromInt(getArguments().getInt(ARG_POSITION))) {
            case FUTURE:
                return peer.getFutureTickets();
            case EXPIRED:
                return peer.getExpiredTickets();
            // Any tab other than FUTURE or EXPIRED gets the current tickets.
            default:
                return peer.getCurrentTickets();
        }
    }

    @Override
    public void onListItemClick(ListView listView, View view, int position, long id) {
        try {
            TickeosTicketActivity.showTicket(getActivity(), (TicketMeta) listView.getItemAtPosition(position));
        } catch (TickeosTicketActivity.TicketNotFoundException e) {
            LogCat.w(TAG, e.getMessage());
        }
    }
}
