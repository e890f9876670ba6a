/*
 * Shows saved connections as one flat RecyclerView list made of three sections in the fixed order
 * active, upcoming, past. Each non-empty section takes one separator row followed by its
 * connections, and an empty section takes no rows. An adapter position is mapped to a section and
 * list index by walking the sections and subtracting their row counts. remove takes a row out and
 * pushes it onto an undo stack. undo restores the whole stack, and clearUndoStack drops it and
 * hands the dropped connections to the observer. Data changes take effect at once, while the
 * matching notify calls are posted to the handler.
 */
package com.ixtatia.cynenix.android.adapters;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.os.Build;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixtatia.cynenix.android.R;
import com.ixtatia.cynenix.android.listeners.SwipeDismissTouchListener;
import com.ixtatia.cynenix.android.models.v9.FavoriteConnection;
import com.ixtatia.cynenix.android.models.v9.Order;
import com.ixtatia.cynenix.android.models.v9.Trip;
import com.ixtatia.cynenix.android.networking.services.BookingRestAdapter;
import com.ixtatia.cynenix.android.utils.FavoriteConnectionUtils;
import com.ixtatia.cynenix.android.utils.I18n;
import com.ixtatia.cynenix.android.utils.PlaceString;
import com.ixtatia.cynenix.android.utils.TimeUtils;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Stack;

import rx.schedulers.Schedulers;

public class ConnectionAdapter extends RecyclerView.Adapter<ConnectionAdapter.FavoriteItemViewHolder> {


    /**
     * Every position calculation walks this array, so changing it reorders both the display and
     * the position mapping.
     */
    private static final FavoriteConnection.Type[] TYPE_ORDER = new FavoriteConnection.Type[] {
            FavoriteConnection.Type.ACTIVE,
            FavoriteConnection.Type.UPCOMING,
            FavoriteConnection.Type.PAST
    };

    /**
     * Highest position that has already played its reveal animation. It starts at -1 so that
     * position 0 animates, and it only grows, so rows scrolled back to do not animate again.
     */
    private int lastPosition = -1;
    private BookingRestAdapter bookingService;
    /**
     * Bound to the looper of the thread that builds the adapter; every notify call and the map
     * swap in setConnections run through it.
     */
    private Handler notifyHandler;
    private final Stack<UndoItem> undoItemStack = new Stack<>();

    /**
     * Once filled, the position code expects a list for each of the three types. The empty map at
     * start makes getItemCount return 0.
     */
    private Map<FavoriteConnection.Type, List<FavoriteConnection>> connections = Collections.emptyMap();
    private UndoStackObserver listener;

    public ConnectionAdapter(BookingRestAdapter bookingService){
        this.bookingService = bookingService;
        this.notifyHandler = new Handler();
    }

    @Override
    public FavoriteItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Types 2 and 3 share the connection layout but get different holder classes. Any other
        // value, including 1 and the 0 of an out-of-range item, gets a separator.
        if(2 == viewType) {
            View favConView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.view_favorite_connection, parent, false);
            return new ConnectionWithoutTicketViewHolder(favConView);
        } else if (3 == viewType){
            View favConView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.view_favorite_connection, parent, false);
            return new ConnectionWithTicketViewHolder(favConView);
        }
        View separatorView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.view_favorite_separator, parent, false);
        return new SeparatorViewHolder(separatorView);
    }

    @Override
    public void onBindViewHolder(FavoriteItemViewHolder holder, int position) {

        if (holder.getType() == 2 || holder.getType() == 3) {
            holder.bind(getItem(position).connection, position);
        } else {
            SeparatorViewHolder separatorHolder = (SeparatorViewHolder) holder;
            separatorHolder.bind(getItem(position).type);
        }


    }

    @Override
    public int getItemCount() {

        int count = 0;
        // Each section counts its size plus one separator, or zero when empty. Example: active 2,
        // upcoming 0, past 3 gives 3 + 0 + 4 = 7 rows.
        if(!connections.isEmpty()) {
            for (FavoriteConnection.Type type : TYPE_ORDER) {
                count += getSectionSize(connections.get(type).size());
            }
        }
        return count;
    }

    /**
     * Subtracts each section's row count until the position falls inside a section. With the
     * example above, position 4 becomes 1 after active (4 - 3) and stays 1 after the empty
     * upcoming section, so it is past's connection at index 0. Position 3 becomes 0, which is
     * past's separator. Returns null beyond the last row.
     */
    private Item getItem(int position) {
        for (FavoriteConnection.Type type : TYPE_ORDER) {
            List<FavoriteConnection> connectionList = connections.get(type);
            Item item = getItemRelative(type, connectionList, position);
            if (item != null) {
                return item;
            }
            position -= getSectionSize(connectionList.size());
        }
        return null;

    }

    public FavoriteConnection getConnection(int position) {
        return getItem(position).connection;
    }

    /**
     * The position is relative to the section start: 0 is the separator, and 1..size map to list
     * indexes 0..size-1. Returns null for an empty list or a position past the section.
     */
    private Item getItemRelative(FavoriteConnection.Type type, List<FavoriteConnection> list, int position) {
        if (list.size() > 0 && position <= list.size()) {
            position = position - 1;//cut separator
            return position < 0 ? new Item(type) : new Item(list.get(position));
        }
        return null;
    }

    /**
     * Same mapping as getItemRelative, but it returns a list index: -1 for the separator, and -2
     * for an empty list or a position outside this section.
     */
    private int getListPosition(List<FavoriteConnection> list, int position) {
        if (list.size() > 0 && position <= list.size()) {
            position = position - 1;//cut separator
            return position < 0 ? -1 : position;
        }
        return -2;
    }


    @Override
    public int getItemViewType(int position) {
        // Returns 1 for a separator, 2 for a connection without orders and 3 for one with orders.
        // It returns 0 only for a position outside every section.
        final Item item = getItem(position);
        if (item != null) {
            if (item.type != null) {
                return 1;
            } else {
                if(item.connection.getOrders().values().isEmpty()){
                    return 2;
                }
                return 3;
            }
        }
        return 0;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void startRevealAnimation(View view) {
        // Circular reveal from the top-left corner, starting at radius 0. The end radius, width +
        // height, is never less than the diagonal, so the whole view is covered: for 300 x 100 it
        // is 400 against a diagonal of about 316.
        ViewAnimationUtils.createCircularReveal(view, 0, 0, 0.0f, (view.getWidth() + view.getHeight())).start();
    }

    @SuppressLint("CheckResult")
    public void setConnections(List<FavoriteConnection> connections) {
        // Categorizing runs on the computation scheduler and the map is swapped in when it
        // arrives, then announced on the main thread. Until then the previous map, empty at
        // first, stays in use.
        FavoriteConnectionUtils.categorize(connections)
                .subscribeOn(Schedulers.computation())
                .subscribe(categorized -> notifyHandler.post(() -> {
                    this.connections = categorized;
                    notifyDataSetChanged();
                }));
    }

    /**
     * Finds the section holding the adapter position the same way getItem does, removes that
     * connection, and records its absolute position and list index for undo. A separator position
     * yields -1 in its own section and a negative remainder in later sections, so nothing is
     * removed or notified.
     */
    public void remove(int position) {
        int remainingItems = position;
        for (FavoriteConnection.Type type : TYPE_ORDER) {
            List<FavoriteConnection> connectionList = connections.get(type);
            int listPosition = getListPosition(connectionList, remainingItems);
            if (listPosition >= 0) {
                FavoriteConnection removedConnection = connectionList.remove(listPosition);
                undoItemStack.push(new UndoItem(type, removedConnection, position, listPosition));
                // A section left empty loses its separator too. The removed row was its only row,
                // so the separator sits at position - 1 and two rows go.
                if (connectionList.size() == 0) {
                    //remove separator as well
                    notifyHandler.post(() -> ConnectionAdapter.this.notifyItemRangeRemoved(position-1, 2)); //cut separator
                } else {
                    notifyHandler.post(() -> ConnectionAdapter.this.notifyItemRemoved(position));
                }
                if (listener != null) {
                    listener.onRemoveItem(undoItemStack.size());
                }
                return;
            }
            remainingItems -= getSectionSize(connectionList.size());
        }

    }

    /**
     * Pops every undo entry, newest first, and reinserts each connection at its stored list index.
     * Reverse order matters because each index was taken after the earlier removals. Removing
     * positions 2 then 1 from active [a, b] stores b at index 1 and a at index 0, and undo puts a
     * back at 0 before b at 1.
     */
    public void undo() {
        while (!undoItemStack.isEmpty()) {
            UndoItem undoItem = undoItemStack.pop();
            List<FavoriteConnection> list = connections.get(undoItem.type);
            list.add(undoItem.relativePosition, undoItem.connection);
            // Size 1 means the section was empty, so its separator is announced above the row
            // before the row itself.
            if (list.size() == 1) {
                //insert separator. Section was empty before.
                notifyHandler.post(() -> ConnectionAdapter.this.notifyItemInserted(undoItem.position - 1));
            }
            notifyHandler.post(() -> ConnectionAdapter.this.notifyItemInserted(undoItem.position));
        }
        // Called once after the whole stack is restored, including when the stack was already
        // empty.
        if (listener != null) {
            listener.onUndo();
        }
    }

    /**
     * Empties the stack without restoring anything, so the removed connections stay out of the
     * lists. The observer gets them newest first, and the count is returned, 0 when nothing was
     * pending.
     */
    public int clearUndoStack() {
        List<FavoriteConnection> clearedList = new ArrayList<>();
        while(!undoItemStack.isEmpty()) {
            UndoItem undoItem = undoItemStack.pop();
            clearedList.add(undoItem.connection);
        }
        if (listener != null) {
            listener.onClear(clearedList);
        }
        return clearedList.size();
    }

    public void setUndoStackObserver(UndoStackObserver listener) {
        this.listener = listener;
    }

    /**
     * For example, 0 connections give 0 rows and 3 connections give 4.
     */
    private int getSectionSize(int size) {
        return size > 0 ? size + 1 : 0;//add separator
    }

    public abstract class FavoriteItemViewHolder extends RecyclerView.ViewHolder {

        private View itemView;
        private View.OnLayoutChangeListener layoutListener;

        FavoriteItemViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
        }

        /**
         * Each bind swaps out the previous layout listener, so a recycled view holds at most one.
         * The listener reveals the row on Lollipop and later only the first time a position above
         * lastPosition is laid out, and it records that position on every version.
         */
        public void bind(FavoriteConnection connection, int position) {
            SwipeDismissTouchListener.prepareView(itemView);
            if (layoutListener != null) {
                itemView.removeOnLayoutChangeListener(layoutListener);
            }
            layoutListener = (v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> {
                if (position > lastPosition) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        ConnectionAdapter.this.startRevealAnimation(itemView);
                    }
                    lastPosition = position;
                }
            };
            itemView.addOnLayoutChangeListener(layoutListener);
        }

        /**
         * @return
         * <p>
         * 1 - separator
         * <p>
         * 2 - connection without tickets
         * 3 - connection with tickets
         */
        public abstract int getType();

    }

    public class ConnectionWithoutTicketViewHolder extends FavoriteItemViewHolder {

        protected final TextView time;
        protected final TextView duration;
        protected final View divider;
        protected final TextView origin;
        protected final TextView destination;
        final View destinationContainer;
        final ImageView connectionState;
        final View ticketContainer;
        final ViewPager ticketPager;
        protected final CirclePageIndicator pagerIndicator;


        ConnectionWithoutTicketViewHolder(View itemView) {
            super(itemView);

            time = (TextView) itemView.findViewById(R.id.connection_time);
            duration = (TextView) itemView.findViewById(R.id.connection_duration);
            divider = itemView.findViewById(R.id.connection_divider);
            origin = (TextView) itemView.findViewById(R.id.connection_origin);
            destination = (TextView) itemView.findViewById(R.id.connection_destination);
            destinationContainer = itemView.findViewById(R.id.connection_destination_container);
            connectionState = (ImageView) itemView.findViewById(R.id.connection_state);
            ticketContainer = itemView.findViewById(R.id.containerTickets);
            ticketPager = (ViewPager)itemView.findViewById(R.id.ticket_view_pager);
            pagerIndicator = (CirclePageIndicator) itemView.findViewById(R.id.pagerIndicator);
        }


        /**
         * Fills the connection layout from the outbound trip. Views are set on both branches of
         * each check because holders are recycled between connections.
         */
        public void bind(FavoriteConnection connection, int position) {
            super.bind(connection, position);

            final Trip tripOutbound = connection.tripOutbound;
            destination.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_destination_date, 0, 0, 0);


            time.setText(I18n.getDateTimeRangeLabel(tripOutbound.startTime(), tripOutbound.endTime()));

            String formattedDuration = TimeUtils.formatTimeString(time.getContext(), tripOutbound.lengthInMinutes());
            // Duration and its divider are hidden when the trip lasts 0 minutes or TimeUtils
            // returns no text.
            if (tripOutbound.lengthInMinutes() == 0 || formattedDuration == null) {
                divider.setVisibility(View.GONE);
                duration.setText("");
            } else {
                divider.setVisibility(View.VISIBLE);
                duration.setText(formattedDuration);
            }

            // Origin is shown only when the trip has one and it formats to non-empty text.
            // Destination toggles its whole container the same way.
            if (tripOutbound.getOrigin() != null) {
                String formattedOrigin = new PlaceString(tripOutbound.getOrigin()).formatMultilineLine();


                if (!TextUtils.isEmpty(formattedOrigin)) {
                    origin.setVisibility(View.VISIBLE);
                    origin.setText(formattedOrigin);
                } else {
                    origin.setVisibility(View.GONE);
                }
            } else {
                origin.setVisibility(View.GONE);
            }
            if (tripOutbound.getDestination() != null) {

                String formattedDestination = new PlaceString(tripOutbound.getDestination()).formatMultilineLine();
                if (!TextUtils.isEmpty(formattedDestination)) {
                    destination.setText(formattedDestination);
                    destinationContainer.setVisibility(View.VISIBLE);
                } else {
                    destinationContainer.setVisibility(View.GONE);
                }

            } else {
                destinationContainer.setVisibility(View.GONE);
            }

            // A saved connection shows the add icon only if its trip is bookable, and a partially
            // booked one always shows it. A completely booked one shows the check when its trip
            // has routes, and a canceled one hides the icon.
            switch (connection.connectionState) {
                case SAVED:
                    if (connection.tripOutbound.isBookable()) {
                        connectionState.setImageResource(R.drawable.ic_add);
                        connectionState.setVisibility(View.VISIBLE);
                    } else {
                        connectionState.setVisibility(View.GONE);
                    }
                    break;
                case PARTIALLY_BOOKED:
                    connectionState.setImageResource(R.drawable.ic_add);
                    connectionState.setVisibility(View.VISIBLE);
                    break;
                case COMPLETELY_BOOKED:
                    if (connection.tripOutbound.routes != null) {
                        connectionState.setImageResource(R.drawable.ic_check);
                        connectionState.setVisibility(View.VISIBLE);
                    }

                    break;
                case CANCELED:
                    connectionState.setVisibility(View.GONE);
                    break;
            }

            // Hidden for the plain holder. The ticket holder calls this bind first and then shows
            // the container again.
            ticketContainer.setVisibility(View.GONE);


        }

        @Override
        public int getType() {
            return 2;
        }
    }

    public class ConnectionWithTicketViewHolder extends ConnectionWithoutTicketViewHolder {

        ConnectionWithTicketViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void bind(FavoriteConnection connection, int position) {
            super.bind(connection, position);

            // A fresh list and a new TicketPagerAdapter are built on every bind of this holder.
            final List<Order> orders = new ArrayList<>(connection.getOrders().values());

            ticketContainer.setVisibility(View.VISIBLE);



            final TicketPagerAdapter adapter = new TicketPagerAdapter(ticketContainer.getContext(), orders, connection, bookingService);
            ticketPager.setAdapter(adapter);
            pagerIndicator.setViewPager(ticketPager);

            // The indicator shows when there is more than one order, or one order with at least
            // two tickets. One order with null, zero or one ticket hides it.
            if(orders.size()==1) {
                if (orders.get(0).tickets != null && orders.get(0).tickets.size() > 1) {
                    pagerIndicator.setVisibility(View.VISIBLE);
                } else {
                    pagerIndicator.setVisibility(View.GONE);
                }
            } else {
                pagerIndicator.setVisibility(View.VISIBLE);
            }

        }


        @Override
        public int getType() {
            return 3;
        }
    }


    public class SeparatorViewHolder extends FavoriteItemViewHolder {

        private final TextView separator;


        SeparatorViewHolder(View itemView) {
            super(itemView);
            this.separator = (TextView) itemView.findViewById(R.id.myconnections_separator);
        }

        /**
         * textId stays 0 only for a type not listed here.
         */
        public void bind(FavoriteConnection.Type type) {
            int textId = 0;
            switch (type) {
                case ACTIVE:
                    textId = R.string.myconnections_active;
                    break;
                case UPCOMING:
                    textId = R.string.myconnections_upcoming;
                    break;
                case PAST:
                    textId = R.string.myconnections_past;
                    break;
            }
            separator.setText(textId);
        }

        @Override
        public int getType() {
            return 1;
        }
    }

    /**
     * A removed connection, its section, its absolute adapter position at removal time and its
     * index inside the section list.
     */
    private static final class UndoItem {
        public FavoriteConnection.Type		type;
        public FavoriteConnection 		connection;
        public int								position;
        int							relativePosition;

        private UndoItem(FavoriteConnection.Type type,
                         FavoriteConnection connection,
                         int position,
                         int relativePosition) {
            this.type = type;
            this.connection = connection;
            this.position = position;
            this.relativePosition = relativePosition;
        }
    }

    /**
     * onRemoveItem runs after each removal with the new stack depth, onUndo after a full restore,
     * and onClear with the connections dropped from undo history.
     */
    public interface UndoStackObserver {
        void onClear(List<FavoriteConnection> list);
        void onUndo();
        void onRemoveItem(int size);
    }


    /**
     * One row of the flat list. Exactly one field is set, and a non-null type marks the separator
     * of that section.
     */
    private static final class Item {
        public final FavoriteConnection.Type				type;
        public final FavoriteConnection 	connection;

        Item(FavoriteConnection connection) {
            this.connection = connection;
            this.type = null;
        }

        Item(FavoriteConnection.Type type) {
            this.type = type;
            this.connection = null;
        }
    }
}
