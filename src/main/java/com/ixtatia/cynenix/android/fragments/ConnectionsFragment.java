package com.ixtatia.cynenix.android.fragments;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.Point;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.ixtatia.cynenix.android.R;
import com.ixtatia.cynenix.android.activities.MainActivity;
import com.ixtatia.cynenix.android.activities.TripDetailsActivity;
import com.ixtatia.cynenix.android.adapters.ConnectionAdapter;
import com.ixtatia.cynenix.android.adapters.NPAGridLayoutManager;
import com.ixtatia.cynenix.android.database.ConnectionsDAO;
import com.ixtatia.cynenix.android.listeners.SwipeDismissTouchListener;
import com.ixtatia.cynenix.android.models.v9.FavoriteConnection;
import com.ixtatia.cynenix.android.models.v9.PushNotification;
import com.ixtatia.cynenix.android.provider.ConnectionsProvider;
import com.ixtatia.cynenix.android.snackbar.SnackbarBuilder;
import com.ixtatia.cynenix.android.utils.SyncUtils;
import com.ixtatia.cynenix.android.utils.UIUtils;
import com.nispok.snackbar.Snackbar;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

import timber.log.Timber;

/**
 * Fragment that loads and displays user favorite connections in a {@link android.support.v7.widget.RecyclerView}
 *
 * @see {@link NPAGridLayoutManager}
 * @see {@link SwipeDismissTouchListener}
 */
@SuppressWarnings({"WeakerAccess", "RedundantIfStatement", "BooleanMethodIsAlwaysInverted", "MismatchedQueryAndUpdateOfCollection"})
public class ConnectionsFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<Cursor> {

    private static final String TAG = "com.ixtatia.cynenix.android.fragments.ConnectionsFragment";

    /**
     * Favorite connections list
     */
    private RecyclerView listConnections;
    /**
     * {@link ConnectionAdapter} handles the connections information cards on the list
     */
    private ConnectionAdapter favoriteConnectionsAdapter;
    /**
     * Pull to refresh {@link android.support.v4.widget.SwipeRefreshLayout} wrapping the {@link RecyclerView}
     */
    private SwipeRefreshLayout pullToRefreshLayer;
    /**
     * Observes changes of the connections provider
     */
    private ContentObserver contentObserver;
    /**
     * Handler for unsaving/deleting a favorite connection cards
     */
    private Handler deletionHandler;
    // A null value makes showView restart the loader instead of drawing a cached list. onChange
    // sets it to null.
    private List<FavoriteConnection> favoriteConnections;
    /**
     * Text message below and center of the screen
     */
    private TextView textView;
    /**
     * Button log in / reload when no connections default screen shown
     */
    private Button buttonLogin;
    // Recomputed on every provider change from whether the URI is CONNECTIONS_URI_ERROR.
    private boolean networkError = false;
    // The DAO read started by getConnectionsFromCursor; disposed in onPause so no result reaches
    // the views after pausing.
    private Disposable subscription;


    public static ConnectionsFragment newInstance() {
        return new ConnectionsFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // The observer is registered here and unregistered in onDestroy, so it lives across view
        // recreation.
        super.onCreate(savedInstanceState);

        /** Initialize handler for unsaving/deleting a favorite connection cards */
        deletionHandler = new Handler();

        /** {@link android.content.ContentProvider} observer for {@link com.ixtatia.cynenix.android.provider.ConnectionsProvider#CONNECTIONS_URI}
         *  and {@link com.ixtatia.cynenix.android.provider.ConnectionsProvider#CONNECTIONS_URI_ERROR} */
        contentObserver = new ContentObserver(new Handler(Looper.getMainLooper())) {
            // Runs on the main looper for every change under CONNECTIONS_URI, descendants
            // included, so the error URI also arrives here. Clearing the cached list makes the
            // next showView restart the loader instead of showing old data.
            @Override
            public void onChange(final boolean selfChange, final Uri uri) {
                //Setting connections as Null here will force a restartLoader call on resume
                favoriteConnections = null;

                // The progress dialog is hidden before the isAdded check, so it is dismissed even
                // when the fragment is detached.
                UIUtils.hideProgressDialog(getActivity());
                if (isAdded()) {
                    //This notification may means that there is an error syncing connections
                    networkError = uri.compareTo(ConnectionsProvider.CONNECTIONS_URI_ERROR) == 0 ? true : false;
                    if (networkError && getSnackbarManager() != null) {
                        // This flag enables showing an error in case the updated from sync adapter fails
                        getSnackbarManager().showError(R.string.msg_server_sync_error);
                    }
                }
                // Reload only while resumed. Otherwise the cleared list makes the next showView
                // call, from onHiddenChanged or onViewCreated, restart the loader.
                if (isResumed()) {
                    showView();
                    if (getAccountManager().invoke().isLoggedIn()) {
                        // The spinner is switched on before restarting; showConnections switches
                        // it off once the list arrives.
                        pullToRefreshLayer.setRefreshing(true);
                        getLoaderManager().restartLoader(0, null, ConnectionsFragment.this);
                    }
                }
            }
        };
        /** {@link com.ixtatia.cynenix.android.provider.ConnectionsProvider#CONNECTIONS_URI} and
         *  {@link ContentObserver} registration of Change interest on {@link com.ixtatia.cynenix.android.provider.ConnectionsProvider}*/
        getActivity().getContentResolver().registerContentObserver(ConnectionsProvider.CONNECTIONS_URI, true, contentObserver);
    }

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // Inflate layout
        final View view = super.onCreateView(inflater, container, savedInstanceState);

        buttonLogin = (Button) view.findViewById(R.id.myconnections_btnLogin);
        textView = (TextView) view.findViewById(R.id.myconnections_txt);
        pullToRefreshLayer = (SwipeRefreshLayout) view.findViewById(R.id.myconnections_swipe_refresh);
        listConnections = (RecyclerView) view.findViewById(R.id.myconnections_list);
        listConnections.setLayoutManager(new NPAGridLayoutManager(getActivity(), getResources().getInteger(R.integer.grid_config), 1, false));
        // Item changes do not alter the RecyclerView's own size.
        listConnections.setHasFixedSize(true);

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The adapter must exist before refreshConnections, which returns early while it is null.
        initConnectionsList();
        initPullToRefresh();
        showView();
        refreshConnections();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            showView();
        } else {
            //Clear undo stack too
            deletionHandler.removeCallbacksAndMessages(null);
            // Hiding commits pending deletions at once: the delayed commit is cancelled and the
            // undo stack cleared.
            favoriteConnectionsAdapter.clearUndoStack();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Null until the first cursor load has started a read.
        if (subscription != null) {
            subscription.dispose();
        }
    }

    @Override
    public void onDestroy() {
        getActivity().getContentResolver().unregisterContentObserver(contentObserver);
        super.onDestroy();
    }

    private void initPullToRefresh() {
        pullToRefreshLayer.setOnRefreshListener(this::refreshConnections);
        pullToRefreshLayer.setColorSchemeResources(
                R.color.cynenix_green,
                R.color.cynenix_blue,
                R.color.orange,
                R.color.red);
    }

    private void initConnectionsList() {
        favoriteConnectionsAdapter = new ConnectionAdapter(getCynenixClassicSdk().invoke().getBookingService());
        //Setup deletion feature
        favoriteConnectionsAdapter.setUndoStackObserver(new ConnectionAdapter.UndoStackObserver() {
            // Shows an undo snackbar tagged 16 for the removed item and schedules the commit of
            // pending deletions.
            @Override
            public void onRemoveItem(int cachedPositionRemoved) {

                //Fragment is not attached anymore to the activity
                if (getActivity() == null) return;


                //Do not generate undo buttons when refresh button is pulled,
                if (pullToRefreshLayer.isRefreshing()) return;


                //Snackbar with arrow for undo deletions
                Snackbar snackbar = SnackbarBuilder.with(getActivity())
                        .action(getString(R.string.ks_undo))
                        .actionListener((snackbar12) -> favoriteConnectionsAdapter.undo())
                        .tag(16)
                        .buildInfo(String.format(getString(R.string.info_favorite_launches), String.valueOf(cachedPositionRemoved)));
                // Indefinite, so it stays until hidden by tag 16 from dismissSnackbar or
                // refreshConnections.
                snackbar.duration(Snackbar.SnackbarDuration.LENGTH_INDEFINITE);
                getSnackbarManager().show(snackbar);


                //Handler callback in charge of clearing Undo stack and calling commit deletions
                deletionHandler.removeCallbacksAndMessages(null);
                // Each removal restarts the 5000 ms window, because earlier callbacks are dropped
                // first. Two removals 3 s apart commit 5 s after the second one.
                deletionHandler.postDelayed(favoriteConnectionsAdapter::clearUndoStack, 5000);
            }

            @Override
            public void onUndo() {
                //Hide the undo snackbar
                dismissSnackbar();
            }

            @Override
            public void onClear(List<FavoriteConnection> favoriteConnectionsRemaining) {
                if (getActivity() == null) return;
            }

        });
        listConnections.setAdapter(favoriteConnectionsAdapter);

        //Setup dismiss feature

        //Swipe dismiss touch listener for Cards
        SwipeDismissTouchListener recyclerViewTouchListener = new SwipeDismissTouchListener(
                listConnections, new SwipeDismissTouchListener.DismissCallbacks() {
            @Override
            public boolean canDismiss(int position) {
                return true;
            }

            /**
             * Method execute when user wipe to dismiss an entry card
             * @param recyclerView reference to our {@link #listConnections}
             * @param position
             */
            @Override
            public void onDismiss(RecyclerView recyclerView, int position) {
                // Swipes are ignored during a refresh, matching onRemoveItem, which also skips the
                // undo snackbar then.
                if (!pullToRefreshLayer.isRefreshing()) {
                    favoriteConnectionsAdapter.remove(position);
                    // Recycled views bound to old positions are dropped before the full data
                    // change is announced.
                    recyclerView.getRecycledViewPool().clear();
                    favoriteConnectionsAdapter.notifyDataSetChanged();
                }
            }
        });
        listConnections.setOnTouchListener(recyclerViewTouchListener);
        listConnections.setOnScrollListener(new RecyclerView.OnScrollListener() {
            // The swipe listener's scroll listener only receives state changes; onScrolled is
            // handled here instead.
            RecyclerView.OnScrollListener scrollListener = recyclerViewTouchListener.makeScrollListener();

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                scrollListener.onScrollStateChanged(recyclerView, newState);
            }

            // Positive dy means the list moved up (the user scrolled down). This commits pending
            // deletions at once and cancels the 5 s timer.
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Scrolling down commits pending deletions
                if (dy > 0) {
                    deletionHandler.removeCallbacksAndMessages(null);
                    favoriteConnectionsAdapter.clearUndoStack();
                }
            }
        });

        //Add listener to deal with the internal cards touch events
        listConnections.addOnItemTouchListener(new SwipeDismissTouchListener.RecyclerItemClickListener(getActivity(), new SwipeDismissTouchListener.OnItemClickListener() {
            // Reused for every tap instead of being allocated per click.
            private final Rect rect = new Rect();

            @Override
            public void onItemClick(View view, int position, Point p) {

                // We want to click on the card, but we don't want to propagate up click events for certain child elements
                // This means that internal buttons on the card ( i.e see vvs ticket details ) are active
                View containerTickets = view.findViewById(R.id.containerTickets);
                if (containerTickets != null && containerTickets.getVisibility() == View.VISIBLE) {
                    // Moves the tap point into containerTickets' coordinates, changing p in place.
                    // A tap at (120, 300) with the container at left 20, top 200 becomes (100,
                    // 100).
                    p.set(p.x - containerTickets.getLeft(), p.y - containerTickets.getTop());
                    containerTickets.getDrawingRect(rect);

                    // Disable propagation up a Tap events for areas which have ticket details in them
                    if (rect.contains(p.x, p.y)) {
                        // Taps inside the ticket area are left to the card's own buttons and do
                        // not open details.
                        return;
                    }
                }

                //* Click on the rest of the card opens the details
                if (favoriteConnectionsAdapter.getConnection(position) == null) return;
                // A switch on a null String throws NullPointerException, so a missing provider is
                // rejected first.
                if (favoriteConnectionsAdapter.getConnection(position).tripOutbound.getProvider() == null) return;
                // Only these providers open trip details; taps on cards of any other provider do
                // nothing.
                switch (favoriteConnectionsAdapter.getConnection(position).tripOutbound.getProvider()) {
                    case "hvv":
                    case "vvs":
                    case "db":
                    case "walking":
                        Intent intent = TripDetailsActivity.createIntent(getActivity(), favoriteConnectionsAdapter.getConnection(position));
                        startActivity(intent);
                        break;
                }
            }
        }));
    }

    // Tag 16 matches the one set on the undo snackbar in onRemoveItem.
    private void dismissSnackbar() {
        getSnackbarManager().hide(16);
    }

    /**
     * Toggle message when AccountManager login info is not valid or there are not any favorite connections saved.
     */
    private void showView() {
        // When logged out, loader 0 is destroyed so no cursor arrives. onLoadFinished also returns
        // early in that state.
        if (!getAccountManager().invoke().isLoggedIn()) {
            getLoaderManager().destroyLoader(0);
            textView.setVisibility(View.VISIBLE);
            textView.setText(getString(R.string.ks_offers_account_text));
            // The button is shown only for English or German locales and is GONE elsewhere.
            if (UIUtils.localeIsEnOrDe())
                buttonLogin.setVisibility(View.VISIBLE);
            else buttonLogin.setVisibility(View.GONE);
            buttonLogin.setText(R.string.ks_offers_button_text);
            // On the main screen this selects the profile tab; other hosts open the main screen on it.
            buttonLogin.setOnClickListener(v -> {
                if (getActivity() instanceof MainActivity)
                    ((MainActivity) getActivity()).selectTab(2);
                else startActivity(MainActivity.createIntent(getActivity(), 0, 2));
            });
            listConnections.setVisibility(View.GONE);
        } else {
            textView.setVisibility(View.GONE);
            buttonLogin.setVisibility(View.GONE);
            if (favoriteConnections == null) {
                // Posted to the layout's queue rather than called directly; showConnections clears
                // it when data arrives.
                pullToRefreshLayer.post(() -> pullToRefreshLayer.setRefreshing(true));
                getLoaderManager().restartLoader(0, null, this);
            } else {
                showConnections(favoriteConnections);
            }
        }
    }

    /**
     * Manual update list of connections triggered by pull to refresh interaction
     */
    private void refreshConnections() {
        //Clear undo stack too
        deletionHandler.removeCallbacksAndMessages(null);
        // The adapter is null until onViewCreated runs initConnectionsList.
        if (favoriteConnectionsAdapter == null) return;


        // The sync request and the snackbar hide happen only when clearUndoStack returns 0. Timer
        // callbacks are removed before the adapter null check either way.
        if (favoriteConnectionsAdapter.clearUndoStack() == 0) {
            // Authority string; it must match the connections provider for the sync to reach it.
            SyncUtils.requestSync("com.ixtatia.cynenix.android.provider.connections");
            if(getSnackbarManager()!=null) {
                getSnackbarManager().hide(16);
            }
        }
    }

    /**
     * Update {@link #listConnections} with the given connections, or show the no connections message.
     * @param connections list of connections retrieved from {@link ConnectionsDAO}
     */
    private void showConnections(final List<FavoriteConnection> connections) {
        // A null list sends control back to showView, which restarts the loader when logged in.
        if (connections == null) {
            showView();
            return;
        }
        if (connections.isEmpty()) {
            toggleNoConnectionsMsg(true);
            pullToRefreshLayer.setRefreshing(false);
        } else {
            // Recycled views are dropped and a change is announced before the new list is set,
            // then announced again after.
            listConnections.getRecycledViewPool().clear();
            favoriteConnectionsAdapter.notifyDataSetChanged();
            favoriteConnectionsAdapter.setConnections(connections);
            favoriteConnectionsAdapter.notifyDataSetChanged();
            toggleNoConnectionsMsg(false);
            pullToRefreshLayer.setRefreshing(false);
        }
    }

    /**
     * Helper method to show/hide message when no connections are available.
     * @param show T show message, F hide message.
     */
    private void toggleNoConnectionsMsg(final boolean show) {
        if (show) {
            textView.setVisibility(View.VISIBLE);
            textView.setText(getString(R.string.ks_trip_no_connections));
            // On other locales the button is INVISIBLE here and keeps its space, unlike GONE in
            // showView.
            if (UIUtils.localeIsEnOrDe())
                buttonLogin.setVisibility(View.VISIBLE);
            else
                buttonLogin.setVisibility(View.INVISIBLE);
            buttonLogin.setText(R.string.ks_support_ok);
            buttonLogin.setOnClickListener(v -> {
                // The dialog is hidden in the observer's onChange once the provider reports the
                // sync result.
                UIUtils.showProgressDialog(getActivity(), R.string.ks_loading_html, "");
                refreshConnections();
            });
            listConnections.setVisibility(View.GONE);
            pullToRefreshLayer.setRefreshing(false);
        } else {
            textView.setVisibility(View.GONE);
            listConnections.setVisibility(View.VISIBLE);
            buttonLogin.setVisibility(View.GONE);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.connections_fragment;
    }

    @Override
    public Loader<Cursor> onCreateLoader(final int id, final Bundle args) {
        // Only loader id 0 is used in this fragment; any other id throws.
        if (id == 0) {
            return new CursorLoader(getActivity(), ConnectionsProvider.CONNECTIONS_URI, null, null, null, null);
        }

        throw new IllegalArgumentException("invalid loader id");
    }

    @Override
    public void onLoadFinished(final Loader<Cursor> loader, final Cursor cursor) {

        // If user is not logged in, no need to proceed further
        if (!getAccountManager().invoke().isLoggedIn()) return;

        if (loader.getId() != 0) {
            throw new IllegalArgumentException("invalid loader id");
        }

        // Load data from ContentProvider
        if (cursor != null) {
            getConnectionsFromCursor(cursor);
        } else {
            // A null cursor requests a sync, unless the last provider notification was the error
            // URI. In that case the no-connections message is shown, so no further sync is
            // requested.
            if (!networkError) {
                //Cursor not ready, request a sync
                refreshConnections();
            } else //Show error information
                toggleNoConnectionsMsg(true);
        }
    }

    /**
     * Helper method processing data {@link com.ixtatia.cynenix.android.provider.ConnectionsProvider} response
     * @param cursor {@link CursorLoader} cursor data
     * @see {@link #onLoadFinished(Loader, Cursor)}
     */
    @SuppressWarnings("ConstantConditions")
    private void getConnectionsFromCursor(final Cursor cursor) {
        // The cursor is closed at once and only tells that the provider answered. The list itself
        // is read through ConnectionsDAO.
        cursor.close();
        // Reads on the computation scheduler and delivers to showConnections on the main thread.
        // On error it logs and requests a sync, whose provider notification triggers a reload.
        subscription = ConnectionsDAO.getAll()
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::showConnections, e -> {
                    Timber.e(e);
                    SyncUtils.requestSync("com.ixtatia.cynenix.android.provider.connections");
                });
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
    }

    @Override
    protected void onNotificationReceived(BroadcastReceiver receiver, PushNotification notification) {
        super.onNotificationReceived(receiver, notification);
        // Every push notification reloads the list from the provider.
        getLoaderManager().restartLoader(0, null, this);
    }
}
