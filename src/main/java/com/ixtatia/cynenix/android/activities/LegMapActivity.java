/*
 * Opens the foot path map for a single leg. The toolbar title, a time calculation flag and a
 * follow flag are passed as extras and handed to FootPathFragment.
 */
package com.ixtatia.cynenix.android.activities;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.ixtatia.cynenix.android.fragments.map.FootPathFragment;
import com.ixtatia.cynenix.android.models.v9.Leg;

public class LegMapActivity extends BaseFragmentHostActivity {

    public static Intent createIntent(Context context, Leg leg, String title) {
        // The short form stores time_calc_needed as false.
        return createIntent(context, leg, title, false);
    }

    public static Intent createIntent(Context context, Leg leg, String title, boolean timeCalcNeeded) {
        Intent i = new Intent(context, LegMapActivity.class);
        i.putExtra("leg_details", leg);
        i.putExtra("time_calc_needed", timeCalcNeeded);
        i.putExtra("actionBarTitle", title);
        // Follow is always stored as true here, and the read in getFragment also defaults to true.
        i.putExtra("setting_follow", true);
        return i;
    }

    @Override
    public Fragment getFragment() {
        String title = getIntent().getStringExtra("actionBarTitle");
        Leg leg = (Leg) getIntent().getSerializableExtra("leg_details");
        // The defaults differ here: a missing time_calc_needed extra reads as true, while the
        // short createIntent stores false explicitly.
        boolean timeCalcNeeded = getIntent().getBooleanExtra("time_calc_needed", true);
        boolean followMe = getIntent().getBooleanExtra("setting_follow", true);

        return FootPathFragment.Companion.newInstance(title, leg, timeCalcNeeded, followMe);
    }
}
