package com.ixtatia.cynenix.android.activities;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.ixtatia.cynenix.android.fragments.ProviderFilterFragment;

/**
 * Activity to hold filter fragment
 */
public class ProviderFilterActivity extends BaseFragmentHostActivity {

    /**
     * Intent provider for this activity
     * @param context parent context
     * @param showMapSettings indicate whether the map settings are available
     * @return the intent starting this activity
     */
    public static Intent createIntent(Context context,final boolean showMapSettings) {
        Intent filterProviderIntent=new Intent(context, ProviderFilterActivity.class);
        // When the extra is absent, getFragment defaults to showing the map settings.
        filterProviderIntent.putExtra("param_show_map_settings",showMapSettings);
        // Records the launching class so getTitleResId can choose the title.
        filterProviderIntent.putExtra("caller_name", context.getClass().getName());
        return filterProviderIntent;
    }

    @Override
    public Fragment getFragment() {
        boolean showMapSettings=getIntent()
                .getBooleanExtra("param_show_map_settings", true);
        return ProviderFilterFragment.newInstance(showMapSettings);
    }

    @Override
    public int getTitleResId() {
        String caller = getIntent().getStringExtra("caller_name");
        // Only a launch from MainActivity gets the first title. Every other caller, or a missing
        // name, gets the second.
        if(MainActivity.class.getName().equals(caller)){
            return 2131821493;
        }else {
            return 2131822525;
        }
    }

    @Override
    public void onBackPressed() {
        // The result is set before super, which finishes the activity, so a back press always
        // reports RESULT_OK.
        setResult(RESULT_OK, new Intent());
        super.onBackPressed();
    }
}
