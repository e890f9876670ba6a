/*
 * Hosts PlacesFragment for choosing a from or to location, with the choice carried in the launch
 * intent. Both createIntent overloads store the LocationType under "from_or_to" along with the
 * "show_user_place" flag; the second overload also stores a PlaceMobilityPointAndTripSearch.
 * getFragment and getTitleResId read these extras back, and the title depends on whether the type
 * is FROM or TO.
 */
package com.ixtatia.cynenix.android.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.ixtatia.cynenix.android.fragments.PlacesFragment;
import com.ixtatia.cynenix.android.models.PlaceMobilityPointAndTripSearch;

public class PlacesActivity extends BaseFragmentHostActivity {

    public enum LocationType {
        FROM,
        TO
    }

    public static Intent createIntent(Context context, boolean showUserPlace, LocationType locationType) {
        Intent places = new Intent(context, PlacesActivity.class);
        Bundle extras = new Bundle();
        extras.putSerializable("from_or_to", locationType);
        extras.putBoolean("show_user_place", showUserPlace);
        places.putExtras(extras);

        return places;
    }

    public static Intent createIntent(Context context, boolean showUserPlace, LocationType locationType, PlaceMobilityPointAndTripSearch mobilityPointPlace) {
        Intent places = new Intent(context, PlacesActivity.class);
        Bundle extras = new Bundle();
        extras.putSerializable("from_or_to", locationType);
        extras.putSerializable("mobility_point_place", mobilityPointPlace);
        extras.putBoolean("show_user_place", showUserPlace);
        places.putExtras(extras);

        return places;
    }

    @Override
    public Fragment getFragment() {
        Bundle arguments = getIntent().getExtras();
        LocationType locationType = (LocationType) arguments.getSerializable("from_or_to");
        // An intent built by the first overload has no "mobility_point_place" key, so this is null
        // and PlacesFragment receives null.
        PlaceMobilityPointAndTripSearch mobilityPointPlace = (PlaceMobilityPointAndTripSearch) arguments.getSerializable("mobility_point_place");
        // A missing "show_user_place" flag is read as false.
        return PlacesFragment.newInstance(arguments.getBoolean("show_user_place"), locationType, mobilityPointPlace);
    }

    @Override
    public int getTitleResId() {
        // A missing "from_or_to" extra gives null here, and the switch then throws
        // NullPointerException. The default branch repeats the title used for TO.
        LocationType locationType = (LocationType) getIntent().getExtras().getSerializable("from_or_to");

        switch(locationType){
            case FROM: return 2131821429;
            case TO:   return 2131821430;
            default:   return 2131821430;
        }
    }

    @Override
    protected boolean hideActionBar() {
        return false;
    }
}
