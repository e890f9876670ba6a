/*
 * Shows a bike station from a Mobilitypoint argument. The screen has a header with name and icon,
 * an address row and a hotline row that each appear only when data exists, and one tile per listed
 * bike. onCreate must restore point before onViewCreated fills the views and calls createList. The
 * fragment handles clicks on the path and return buttons itself. Each bike button uses an inner
 * handler that opens bike details for the vehicle id stored in its tag. The path action builds a
 * single leg from the current location to the station and shows it on a map.
 */
package com.ixtatia.cynenix.android.fragments.provider.nextbike;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixtatia.cynenix.android.R;
import com.ixtatia.cynenix.android.activities.ConnectionsActivity;
import com.ixtatia.cynenix.android.activities.LegMapActivity;
import com.ixtatia.cynenix.android.activities.NextBikeDetailsActivity;
import com.ixtatia.cynenix.android.fragments.BaseFragment;
import com.ixtatia.cynenix.android.listeners.OpenCallListener;
import com.ixtatia.cynenix.android.models.PlaceMobilityPointAndTripSearch;
import com.ixtatia.cynenix.android.models.v9.Leg;
import com.ixtatia.cynenix.android.models.v9.Mobilitypoint;
import com.ixtatia.cynenix.android.models.v9.PostalAddress;
import com.ixtatia.cynenix.android.models.v9.Vehicle;
import com.ixtatia.cynenix.android.utils.MspResources;
import com.ixtatia.cynenix.android.utils.PlaceUtils;

import java.util.Calendar;

public class NextbikeStationFragment extends BaseFragment implements View.OnClickListener {

    private static final String BUNDLE_MOBILITY_POINT = "mobility_point";
    /**
     * Kept as fields because createList uses these views after onViewCreated has looked them up.
     */
    private ViewGroup bikeListViewGroup;
    private TextView noAvailableText;
    private Mobilitypoint point;

    public static NextbikeStationFragment newInstance(Mobilitypoint mobilitypoint) {
        final NextbikeStationFragment fragment = new NextbikeStationFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable(BUNDLE_MOBILITY_POINT, mobilitypoint);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected String getTitle() {
        return getString(2131822114);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // initialize the views
        final TextView stationNumberText = (TextView) view.findViewById(R.id.nextbikestationdetail_station_number);
        noAvailableText = (TextView) view.findViewById(R.id.nextbikestationdetail_station_noavailable);
        bikeListViewGroup = (ViewGroup) view.findViewById(R.id.nextbikestationdetail_list);
        final TextView detailsHotlineText = (TextView) view.findViewById(R.id.nextbikestationdetail_details_hotline);
        final TextView stationHotlineLabel = (TextView) view.findViewById(R.id.nextbike_station_hotline);
        final TextView stationPositionLabel = (TextView) view.findViewById(R.id.nextbike_station_position);
        final TextView detailsNameText = (TextView) view.findViewById(R.id.nextbikestationdetail_details_name);

        // set data to views
        final int headerIcon = MspResources.getVehicleIcon(Vehicle.Type.FAHRRAD,
                point.providerId);
        stationNumberText.setCompoundDrawablesWithIntrinsicBounds(headerIcon, 0, 0, 0);

        // The point's name is preferred, then its place name; if both are empty, the header keeps
        // the layout's text.
        if (!TextUtils.isEmpty(point.name)) {
            stationNumberText.setText(point.name);
        } else if (!TextUtils.isEmpty(point.place.name)) {
            stationNumberText.setText(point.place.name);
        }

        // Both buttons route to this fragment's onClick, which switches on the view id.
        view.findViewById(R.id.nextbikestationdetail_button_path).setOnClickListener(this);
        view.findViewById(R.id.nextbikestationdetail_button_return).setOnClickListener(this);

        // hide the return button when there is no booking possible
        if (!point.bookable) {
            view.findViewById(R.id.nextbikestationdetail_button_return).setVisibility(View.GONE);
        }

        final PostalAddress address = point.place.postalAddress;
        // A present address is shown as street and city on two lines; without one, both the value
        // and its label are hidden.
        if (address != null) {
            detailsNameText.setVisibility(View.VISIBLE);
            stationPositionLabel.setVisibility(View.VISIBLE);
            detailsNameText.setText(new StringBuilder()
                    .append(address.street)
                    .append('\n')
                    .append(address.city)
            );
        } else {
            detailsNameText.setVisibility(View.GONE);
            stationPositionLabel.setVisibility(View.GONE);
        }

        // Only the first agency's first telephone number is shown; tapping it hands the number to
        // OpenCallListener.
        if (point.agencies != null && point.agencies.size() > 0
                && !point.agencies.get(0).telephoneNumbers.isEmpty()) {
            final String telephoneNumber = point.agencies.get(0).telephoneNumbers.get(0);
            detailsHotlineText.setVisibility(View.VISIBLE);
            stationHotlineLabel.setVisibility(View.VISIBLE);
            detailsHotlineText.setText(telephoneNumber);
            detailsHotlineText.setOnClickListener(new OpenCallListener(getActivity(), telephoneNumber));
        } else {
            detailsHotlineText.setVisibility(View.GONE);
            stationHotlineLabel.setVisibility(View.GONE);
        }

        createList();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        point = getArguments().getParcelable(BUNDLE_MOBILITY_POINT);
    }

    private void onFootpathRequested() {
        // The leg runs from the current place to the station's place and departs now.
        final PlaceMobilityPointAndTripSearch start = PlaceUtils.createCurrent(getActivity());
        final PlaceMobilityPointAndTripSearch end = point.place;
        final Calendar departureDate = Calendar.getInstance();

        final Leg leg = new Leg.Builder()
                .start(start)
                .end(end)
                .departureTime(departureDate)
                .build();

        // The map activity receives the leg and the station name.
        final Intent mapIntent = LegMapActivity.createIntent(getActivity(), leg, point.name, true);
        startActivity(mapIntent);
    }

    private void createList() {
        // An empty details list shows the no-available text and builds no tiles.
        if (point.details.isEmpty()) {
            noAvailableText.setVisibility(View.VISIBLE);
        } else {
            noAvailableText.setVisibility(View.GONE);
            // Old tiles are cleared first so a repeated call does not duplicate them.
            bikeListViewGroup.removeAllViews();
            final int headerIcon = MspResources.getVehicleIcon(Vehicle.Type.FAHRRAD,
                    point.providerId);
            final LayoutInflater inflater = LayoutInflater.from(getActivity());
            Mobilitypoint.Detail detail;

            for (int index = 0; index < point.details.size(); index++) {
                // inflate new tile
                inflater.inflate(2131493182, bikeListViewGroup);
                // The code assumes each inflation appends three children, namely icon, button and
                // separator, and addresses them by offsets from the child count. Example: after
                // the second tile the count is 6, so the icon is at 3, the button at 4 and the
                // separator at 5.
                final int viewGroupIndex = bikeListViewGroup.getChildCount();

                // set icon
                ImageView view = (ImageView) bikeListViewGroup.getChildAt(viewGroupIndex - 3);
                view.setImageResource(headerIcon);

                // get current bike data
                detail = point.details.get(index);

                // set bike number to button
                Button bikeButton = (Button) bikeListViewGroup.getChildAt(viewGroupIndex - 2);
                bikeButton.setText(String.format(getString(2131820711), detail.vehicle.label));
                // The tag holds the vehicle id while the text shows the label, so the click
                // handler can pass the id on.
                bikeButton.setTag(detail.vehicle.id);
                bikeButton.setOnClickListener(new OpenNextBikeHandler());

                // hide separation line for last tile
                if (index == point.details.size() - 1) {
                    bikeListViewGroup.getChildAt(viewGroupIndex - 1).setVisibility(View.GONE);
                }
            }
            getView().requestLayout();
        }
    }

    @Override
    public void onClick(View view) {
        // Only the two ids registered in onViewCreated are handled; clicks on other views do
        // nothing.
        switch (view.getId()) {
            case R.id.nextbikestationdetail_button_path:
                onFootpathRequested();
                break;
            case R.id.nextbikestationdetail_button_return:
                onReturnRequested();
                break;
        }
    }

    private void onReturnRequested() {
        // This action is reachable only for bookable points, since the button is hidden otherwise.
        startActivity(ConnectionsActivity.createIntent(getActivity()));
    }

    @Override
    public int getLayoutId() {
        return 2131493006;
    }

    private class OpenNextBikeHandler implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            // The handler proceeds only for String tags; a null vehicle id leaves the tag null,
            // and the click then does nothing.
            if (view.getTag() instanceof String) {
                startActivity(NextBikeDetailsActivity.createIntent(getActivity(), point, view.getTag().toString()));
            }
        }
    }
}
