/*
 * Hosts the update fragment. Its intent brings an existing instance forward by clearing the
 * activities above it, and pressing back simply finishes this activity.
 */
package com.ixtatia.cynenix.android.activities;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.ixtatia.cynenix.android.fragments.UpdateFragment;

/**
 * <p>This activity contains the {@link UpdateFragment}.</p>
 *
 */
public class UpdateActivity extends BaseFragmentHostActivity {

    /**
     * Create an {@link Intent} to this activity
     */
    public static Intent createIntent(Context context) {
        Intent intent = new Intent(context, UpdateActivity.class);
        // If an instance is already in the task, the activities above it are finished instead of a
        // new copy being stacked on top.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return intent;
    }

    @Override
    public Fragment getFragment() {
        return UpdateFragment.newInstance();
    }
    @Override
    public int getTitleResId() { return 2131821590;
    }


    /* ---------------------------------------------------------------------------------------------
     * Callbacks
     * ------------------------------------------------------------------------------------------- */

    /** {@inheritDoc} */
    @Override
    public void onBackPressed() {
        // Back finishes this activity directly, bypassing the inherited back handling.
        finish();
    }
}
