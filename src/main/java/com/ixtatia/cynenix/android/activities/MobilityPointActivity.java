/*
 * Hosts one fragment for a Mobilitypoint passed as a parcelable extra, choosing the fragment from
 * the point's mobilitygroupType. createIntent stores the point under "mobilitypoint", and
 * getFragment reads it back from the same key. Public transport, ride sharing, bike sharing and
 * taxi each map to their own fragment; any other type is logged and yields null.
 */
package com.ixtatia.cynenix.android.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.ixtatia.cynenix.android.fragments.CarPoolingLegDetailsFragment;
import com.ixtatia.cynenix.android.fragments.TimeTableFragment;
import com.ixtatia.cynenix.android.fragments.provider.mytaxi.MyTaxiBookingFragment;
import com.ixtatia.cynenix.android.fragments.provider.nextbike.NextbikeStationFragment;
import com.ixtatia.cynenix.android.models.v9.Mobilitypoint;
import com.ixtatia.cynenix.android.utils.LogUtil;

public class MobilityPointActivity extends BaseFragmentHostActivity {

    public static Intent createIntent(Context context, Mobilitypoint mobilitypoint) {
        final Bundle extras = new Bundle();
        extras.putParcelable("mobilitypoint", mobilitypoint);
        Intent intent = new Intent(context, MobilityPointActivity.class);
        intent.putExtras(extras);

        return intent;
    }

    @Override
    public Fragment getFragment() {
        Fragment fragment = null;
        Mobilitypoint mobilitypoint = getIntent().getParcelableExtra("mobilitypoint");
        // A missing extra or a null mobilitygroupType throws NullPointerException here and never
        // reaches the log line below.
        switch (mobilitypoint.mobilitygroupType) {
            case PUBLIC_TRANSPORT:
                fragment = TimeTableFragment.newInstance(mobilitypoint);
                break;
            case RIDE_SHARING:
                fragment = CarPoolingLegDetailsFragment.newInstance(mobilitypoint);
                break;
            case BIKE_SHARING:
                fragment = NextbikeStationFragment.newInstance(mobilitypoint);
                break;
            case TAXI:
                // Being the last case, this needs no break. Any type not listed leaves fragment
                // null.
                fragment = MyTaxiBookingFragment.newInstance(mobilitypoint);
        }

        if (fragment != null)
            return fragment;

        LogUtil.e(String.format("MobilitygroupType %s not supported", mobilitypoint.mobilitygroupType.toString()));
        // The host receives null for unsupported types, so it must cope with having no fragment.
        return null;
    }
}
