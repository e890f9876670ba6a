package com.ixtatia.cynenix.android.activities;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.ixtatia.cynenix.android.fragments.DBCreditCardFragment;

public class DBCreditCardActivity extends BaseFragmentHostActivity {

    public static Intent createIntent(Context context) {
        // No extras are added; getFragment reads nothing from the intent.
        return new Intent(context, DBCreditCardActivity.class);
    }

    /**
     * Returns the fragment to show when the activity is created.
     *
     * @return initial {@link Fragment}
     */
    @Override
    public Fragment getFragment() {
        return DBCreditCardFragment.newInstance();
    }

    @Override
    public int getTitleResId() {
        return 2131820972;
    }

}
