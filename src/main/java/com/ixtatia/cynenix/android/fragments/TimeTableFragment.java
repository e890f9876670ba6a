/*
 * Lists the timetable connections for the mobility point passed in the arguments. When the view is
 * created, and on each pull-to-refresh, it shows the refresh spinner, disposes any running request
 * and fetches timetables for the point's id and provider id. The results are placed in the
 * adapter. Only one subscription is live at a time, and onDestroy disposes it.
 */
package com.ixtatia.cynenix.android.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ListView;

import com.ixtatia.cynenix.android.R;
import com.ixtatia.cynenix.android.adapters.TimeTableAdapter;
import com.ixtatia.cynenix.android.models.PlaceType;
import com.ixtatia.cynenix.android.models.v9.Mobilitypoint;
import com.ixtatia.cynenix.android.utils.rxutils.ObservableIoTransformer;

import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

public class TimeTableFragment extends BaseFragment {
    /**
     * These colors cycle in the pull-to-refresh spinner.
     */
    private static final int[] COLOR_SCHEME_REFRESH = new int[]{R.color.cHotPink, R.color.cSkyBlue, R.color.cTourqise, R.color.cLimonGreen};
    private Mobilitypoint point;
    private TimeTableAdapter connectionsAdapter;
    private ListView connectionList;
    private View emptyLayout;
    private SwipeRefreshLayout refreshView;
    private Disposable subscription;

    public TimeTableFragment() {
    }

    public static TimeTableFragment newInstance(Mobilitypoint point) {
        TimeTableFragment fragment = new TimeTableFragment();
        Bundle args = new Bundle();
        args.putParcelable("mobility_point", point);
        fragment.setArguments(args);
        return fragment;
    }

    public void onAttach(Context context) {
        super.onAttach(context);
        this.connectionsAdapter = new TimeTableAdapter(context);
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Expects the arguments set by newInstance; without them getArguments() is null and this
        // line throws.
        this.point = (Mobilitypoint) this.getArguments().get("mobility_point");
    }

    protected String getTitle() {
        // A station shows its own name as the title; any other place type uses the generic
        // timetable label.
        return this.point.place.type == PlaceType.STATION ? this.point.place.name : this.getString(R.string.l_menu_timetable);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Relies on the base class inflating getLayoutId() before the views are looked up.
        View view = super.onCreateView(inflater, container, savedInstanceState);
        this.connectionList = (ListView) view.findViewById(R.id.mobilitypoints_connections_list);
        this.emptyLayout = view.findViewById(android.R.id.empty);
        this.refreshView = (SwipeRefreshLayout) view.findViewById(R.id.timetable_swipe_refresh);
        return view;
    }

    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.connectionList.setAdapter(this.connectionsAdapter);
        this.connectionList.setEmptyView(this.emptyLayout);
        this.initPullToRefresh();
        this.getConnections();
    }

    private void initPullToRefresh() {
        this.refreshView.setOnRefreshListener(this::refreshView);
        this.refreshView.setColorSchemeResources(COLOR_SCHEME_REFRESH);
    }

    private void refreshView() {
        this.getConnections();
    }

    private void getConnections() {
        this.showLoading();
        List<String> idsSearchable = new ArrayList();
        // Only one provider id is added, so the "|" join sends it unchanged; two ids would become
        // "a|b".
        idsSearchable.add(this.point.providerId);
        if (this.subscription != null) {
            this.subscription.dispose();
        }
        this.subscription = this.getCynenixClassicSdk().invoke().getTimetablesService().getTimetables(this.point.id, TextUtils.join("|", idsSearchable)).compose(new ObservableIoTransformer<>()).subscribe((items) -> {
            // The items are applied only while the fragment is added and visible. Otherwise they
            // are dropped, and the spinner is not stopped here.
            if (this.isAdded() && this.isVisible()) {
                this.refreshView.setRefreshing(false);
                this.connectionsAdapter.setItems(items);
            }

        }, ex -> {
            // On error the adapter is cleared, so the list falls back to its empty view.
            this.refreshView.setRefreshing(false);
            this.connectionsAdapter.clear();
        });
    }

    private void showLoading() {
        // Turns the spinner on in a pre-draw callback, once the layout is measured. Returning
        // false cancels that one frame, and the listener removes itself so it runs only once.
        this.refreshView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            public boolean onPreDraw() {
                TimeTableFragment.this.refreshView.getViewTreeObserver().removeOnPreDrawListener(this);
                TimeTableFragment.this.refreshView.setRefreshing(true);
                return false;
            }
        });
    }

    public void onDestroy() {
        super.onDestroy();
        if (this.subscription != null) {
            this.subscription.dispose();
        }

    }

    public int getLayoutId() {
        return R.layout.fragment_timetable;
    }
}
