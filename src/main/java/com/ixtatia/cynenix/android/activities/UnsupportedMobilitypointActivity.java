/*
 * Opens a screen hosting an InfoFragment that gets null as its first argument and the no-info
 * text. createIntent adds no extras, so the screen always shows the same message.
 */
package com.ixtatia.cynenix.android.activities;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.ixtatia.cynenix.android.R;
import com.ixtatia.cynenix.android.fragments.InfoFragment;

/**
 * Fallback for mobility points the app has no details screen for.
 */
public class UnsupportedMobilitypointActivity extends BaseFragmentHostActivity {

    public static Intent createIntent(Context context) {
        return new Intent(context, UnsupportedMobilitypointActivity.class);
    }

    @Override
    public Fragment getFragment() {
        return InfoFragment.newInstance(null, getString(R.string.no_info_available));
    }
}
