/*
 * Shows the order screen for one trip. createIntent packs the trip, route UUID and connection id
 * into extras, and getFragment reads them back under the same keys to build a DBOrderFragment.
 */
package com.ixtatia.cynenix.android.activities;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.ixtatia.cynenix.android.fragments.DBOrderFragment;
import com.ixtatia.cynenix.android.models.v9.Trip;

public class DBOrderActivity extends BaseFragmentHostActivity {

    public static Intent createIntent(Context context, Trip trip, String routeUUID, Integer connectionId) {
        Intent intent = new Intent(context, DBOrderActivity.class);
        intent.putExtra("trip", trip);
        intent.putExtra("route_uuid", routeUUID);
        intent.putExtra("connection_id", connectionId);
        return intent;
    }

    @Override
    public Fragment getFragment() {
        Trip trip = (Trip) getIntent().getSerializableExtra("trip");
        String routeUUID = getIntent().getStringExtra("route_uuid");
        // Falls back to -1 when no integer is stored under the key, so the fragment always
        // receives a primitive id.
        int connectionId = getIntent().getIntExtra("connection_id", - 1);

        return DBOrderFragment.newInstance(trip, routeUUID, connectionId);
    }
}
