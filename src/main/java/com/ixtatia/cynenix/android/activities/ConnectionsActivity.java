/*
 * Opens the connections list. createIntent builds an explicit intent with no extras, and
 * getFragment supplies a new ConnectionsFragment as the only screen.
 */
package com.ixtatia.cynenix.android.activities;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.ixtatia.cynenix.android.fragments.ConnectionsFragment;

public class ConnectionsActivity extends BaseFragmentHostActivity {

    public static Intent createIntent(Context ctx){
        return new Intent(ctx, ConnectionsActivity.class);
    }

    @Override
    public Fragment getFragment() {
        return ConnectionsFragment.newInstance();
    }
}
