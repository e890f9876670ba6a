/*
 * Hosts a trip tabs fragment built either from a favorite connection or from a trip, depending on
 * which intent extra is present. The activity closes itself after a successful result carrying the
 * payment action checked below.
 */
package com.ixtatia.cynenix.android.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.ixtatia.cynenix.android.fragments.TripTabsFragment;
import com.ixtatia.cynenix.android.models.v9.FavoriteConnection;
import com.ixtatia.cynenix.android.models.v9.Trip;
import com.ixtatia.cynenix.android.utils.SyncUtils;

/**
 * Trip or trip details activity containing information about the trip chosen from search results
 * or from favorites.
 *
 */
public class TripDetailsActivity extends BaseFragmentHostActivity {

    public static Intent createIntent(Context context, FavoriteConnection favoriteConnection) {
        Intent intent = new Intent(context, TripDetailsActivity.class);
        intent.putExtra("connection", favoriteConnection);
        return intent;
    }

    public static Intent createIntent(Context context, Trip trip) {
        Intent intent = new Intent(context, TripDetailsActivity.class);
        intent.putExtra("trip_outbound", trip);
        return intent;
    }

    @Override
    public Fragment getFragment() {
        Bundle extras = getIntent().getExtras();
        // A favorite connection takes precedence; if it is absent, the trip extra is used, and
        // that is null when neither extra was set.
        FavoriteConnection favoriteConnection =
                (FavoriteConnection) extras.getSerializable("connection");
        if (favoriteConnection != null) {
            return TripTabsFragment.newInstance(favoriteConnection);
        }
        return TripTabsFragment.newInstance(
                (Trip) extras.getSerializable("trip_outbound"));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Acts only on RESULT_OK with a non-null intent whose action equals the string checked
        // here. It then requests a sync of the connections authority and finishes; every other
        // result is ignored.
        if(RESULT_OK == resultCode && data != null && "mytaxi_payment".equals(data.getAction())){
            SyncUtils.requestSync("com.ixtatia.cynenix.android.provider.connections");
            finish();
        }
    }

}
