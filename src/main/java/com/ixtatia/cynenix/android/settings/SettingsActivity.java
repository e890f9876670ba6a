/*
 * Opened through createIntent, it shows DebugSettingsFragment in the container of the fragment
 * host layout, with the base activity's toolbar and the settings title.
 */
package com.ixtatia.cynenix.android.settings;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.ixtatia.cynenix.android.R;
import com.ixtatia.cynenix.android.activities.ActionBarBaseActivity;

/**
 * Hosts the debug settings (environment switch) in the fragment host layout.
 */
public class SettingsActivity extends ActionBarBaseActivity {

    public static Intent createIntent(Context context) {
        return new Intent(context, SettingsActivity.class);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_host;
    }

    @Override
    protected int getToolbarID() {
        return R.id.toolbar;
    }

    @Override
    public int getTitleResId() {
        return R.string.mCommon_settings;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupActionBar();
        // Only on first creation; after recreation the fragment manager restores the fragment, and
        // replacing it here would swap in a fresh one.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction().replace(R.id.container, new DebugSettingsFragment()).commit();
        }
    }
}
