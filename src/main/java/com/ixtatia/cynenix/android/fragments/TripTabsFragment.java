/*
 * Shows one or more trips in a swipeable pager, with one TripDetailsFragment page per trip and a
 * tab strip above the pager only when there are at least two trips. onCreate fills the trip list
 * from the arguments that one of the two newInstance factories stored. onViewCreated then hands
 * that same list to the inner pager adapter, so onCreate must have run first. The adapter also
 * reads the outer connection field, which stays null when the fragment was built from a single
 * trip.
 */
package com.ixtatia.cynenix.android.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.ixtatia.cynenix.android.CynenixApp;
import com.ixtatia.cynenix.android.R;
import com.ixtatia.cynenix.android.activities.TripDetailsActivity;
import com.ixtatia.cynenix.android.models.v9.FavoriteConnection;
import com.ixtatia.cynenix.android.models.v9.Trip;
import com.ixtatia.cynenix.android.views.SlidingTabLayout;

import java.util.ArrayList;
import java.util.List;

public class TripTabsFragment extends BaseFragment {

    /**
     * Null when the fragment was created with newInstance(Trip).
     */
    private FavoriteConnection connection;
    /**
     * onCreate adds exactly one entry. The pager adapter receives this same list instance rather
     * than a copy.
     */
    private List<Trip> trips = new ArrayList<>();

    /**
     * Stores the whole connection under "connection". onCreate takes its tripOutbound as the trip
     * to show.
     */
    public static TripTabsFragment newInstance(FavoriteConnection connection) {

        TripTabsFragment f = new TripTabsFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("connection", connection);
        f.setArguments(bundle);

        return f;
    }

    /**
     * Stores only the trip, under "trip_outbound". No connection is stored, so onCreate falls
     * through to this key.
     */
    public static TripTabsFragment newInstance(Trip trip) {

        TripTabsFragment f = new TripTabsFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("trip_outbound", trip);
        f.setArguments(bundle);

        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Requires arguments set by a newInstance factory. The "connection" key is checked first
        // and wins if present.
        connection = (FavoriteConnection)getArguments().getSerializable("connection");
        if(connection != null) {
            trips.add(connection.tripOutbound);
        } else {
            // Used only when no connection was passed.
            Trip outboundTrip = (Trip) getArguments().getSerializable("trip_outbound");
            trips.add(outboundTrip);
        }

        // This searches the activity's hierarchy, because the fragment's own view does not exist
        // yet during onCreate. The lookup can therefore return null, and onResume retries it.
        setContainerView(getActivity().findViewById(R.id.scv_trip_tabs));
    }

    @Override
    public int getLayoutId() {
        return 2131493033;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reached only when the lookup in onCreate found nothing. By onResume the fragment's own
        // view exists, so searching getView() can find the container.
        if (getContainerView() == null) {
            setContainerView(getView().findViewById(R.id.scv_trip_tabs));
        }
        // Runs on every resume and registers the container with the app under TripDetailsActivity.
        CynenixApp.Companion.setCurrentViewClass(getContainerView(),TripDetailsActivity.class);
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ViewPager mSampleViewPager = (ViewPager) view.findViewById(R.id.viewpager);
        // Pages are managed by the child fragment manager, so they live inside this fragment.
        mSampleViewPager.setAdapter(new TripsPagerAdapter(getChildFragmentManager(), trips));

        SlidingTabLayout mSlidingTabLayout = (SlidingTabLayout) view.findViewById(R.id.sliding_tabs);

        // With one trip, for example when created from a single Trip, size is 1 and the tab strip
        // is hidden. The pager still shows that single page.
        if(trips.size() < 2) {
            mSlidingTabLayout.setVisibility(View.GONE);
        } else {
            // The tab strip is linked to the pager only in this branch, after its custom tab
            // layout and text id are set.
            mSlidingTabLayout.setCustomTabView(2131493195, R.id.txtTab);
            mSlidingTabLayout.setViewPager(mSampleViewPager);
            mSlidingTabLayout.setCustomTabColorizer(new SlidingTabLayout.TabColorizer() {

                // Position is ignored, so every tab gets the same indicator color and the same
                // divider color.
                @Override
                public int getIndicatorColor(int position) {
                    return getResources().getColor(2131099696);
                }

                @Override
                public int getDividerColor(int position) {
                    return getResources().getColor(2131099705);
                }
            });
        }
    }



    class TripsPagerAdapter extends FragmentPagerAdapter {

        /**
         * The initial empty list is always replaced by the constructor argument.
         */
        private List<Trip> trips = new ArrayList<>();

        public TripsPagerAdapter(FragmentManager fm, List<Trip> trips) {
            super(fm);
            this.trips = trips;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Position 0 gets one title and every later position the other. With two trips, tab 0
            // and tab 1 get different labels.
            return position == 0 ? getString(2131822743) : getString(2131822748);
        }

        @Override
        public Fragment getItem(int position) {
            // Every page gets the same connection, possibly null, together with its own trip.
            return TripDetailsFragment.newInstance(connection, trips.get(position));
        }

        @Override
        public int getCount() {
            return trips.size();
        }
    }
}
