/*
 * Hosts the fragment that ends the rental for the booking id passed to createIntent, and closes
 * once the fragment reports that the rental is finished.
 */
package com.ixtatia.cynenix.android.activities.car2go;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.ixtatia.cynenix.android.activities.BaseFragmentHostActivity;
import com.ixtatia.cynenix.android.activities.MainActivity;
import com.ixtatia.cynenix.android.fragments.Car2goEndRentalFragment;

public class Car2goEndRentalActivity extends BaseFragmentHostActivity implements Car2goEndRentalFragment.OnRentalFinishedListener {
    private static final String TAG = Car2goEndRentalActivity.class.getName();

    public static Intent createIntent(Context context, String id) {
        Intent intent = new Intent(context, Car2goEndRentalActivity.class);
        intent.putExtra("com.ixtatia.cynenix.android.ID", id);
        return intent;
    }

    @Override
    public int getTitleResId() {
        return 2131820783;
    }

    @Override
    public Fragment getFragment() {
        return Car2goEndRentalFragment.newInstance(getIntent().getStringExtra("com.ixtatia.cynenix.android.ID"));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onRentalFinished(boolean successful) {
        // Finishes regardless of the value of successful.
        finish();
    }

    /**
     * Back does not call super, so this activity is not finished by the back press; it only starts
     * MainActivity with 0.
     */
    @Override
    public void onBackPressed() {
        startActivity(MainActivity.createIntent(this, 0));
    }
}
