/*
 * Shows the favourite screen for one place. createIntent stores the PlaceSearch as a serializable
 * extra in a bundle, and getFragment reads it back for FavoriteFragment.
 */
package com.ixtatia.cynenix.android.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.ixtatia.cynenix.android.fragments.FavoriteFragment;
import com.ixtatia.cynenix.android.models.PlaceSearch;

public class FavoriteActivity extends BaseFragmentHostActivity {

    public static Intent createIntent(Context ctx, PlaceSearch place) {
        Intent intent = new Intent(ctx, FavoriteActivity.class);
        Bundle params = new Bundle();
        params.putSerializable("place", place);
        intent.putExtras(params);
        return intent;
    }

    @Override
    public Fragment getFragment() {
        // Yields null when the intent carries no place extra.
        PlaceSearch place = (PlaceSearch) getIntent().getSerializableExtra("place");
        return FavoriteFragment.Companion.newInstance(place);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public int getTitleResId() {
        return 2131821250;
    }

}
