/*
 * Shows a switch bound to the stored user-tracking preference. The switch starts from the stored
 * value, each toggle writes the new state back, and switching off also sends an Adjust event.
 */
package com.ixtatia.cynenix.android.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.ixtatia.cynenix.android.R;
import com.ixtatia.cynenix.android.sharedpreferences.UserTrackingSharedPreferences;

public class TrackingActivity extends ActionBarBaseActivity {

    public static Intent createIntent(Context context) {
        return new Intent(context, TrackingActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupActionBar();

        final UserTrackingSharedPreferences userTrackingSharedPreferences
                = new UserTrackingSharedPreferences(this);

        SwitchCompat trackingSwitch = findViewById(R.id.tracking_button);
        // The state is set before the listener is attached, so loading the stored value neither
        // sends an event nor writes the preference again.
        trackingSwitch.setChecked(userTrackingSharedPreferences.getUserTracking());
        trackingSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            // The event fires only when tracking is turned off, and it is sent before the
            // preference is saved.
            if(!isChecked){
                AdjustEvent event = new AdjustEvent(getString(2131820688));
                Adjust.trackEvent(event);
            }
            userTrackingSharedPreferences.setUserTracking(isChecked);
        });
    }

    @Override
    protected int getLayoutId() {
        return 2131492918;
    }

    @Override
    public int getTitleResId() {
        return 2131822727;
    }

    @Override
    protected int getToolbarID() {
        return R.id.toolbar;
    }
}
