/*
 * Passes a title and an info text through intent extras to an InfoFragment, which is the only
 * screen shown.
 */
package com.ixtatia.cynenix.android.activities;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.ixtatia.cynenix.android.fragments.InfoFragment;

/**
 * Activity showing an information text.
 *
 */
public class InfoActivity extends BaseFragmentHostActivity {
    public static Intent createIntent(Context ctx, String title, String info){
        Intent intent = new Intent(ctx, InfoActivity.class);
        intent.putExtra("info", info);
        intent.putExtra("title", title);
        return intent;
    }

    @Override
    public Fragment getFragment() {
        // Reads "title" and "info" in the reverse order from how createIntent stores them, which
        // does not matter because extras are looked up by key.
        return InfoFragment.newInstance(getIntent().getStringExtra("title"), getIntent().getStringExtra("info"));
    }

}
