/*
 * Hosts NextbikeBookingFragment for one mobility point and one nextbike number, both carried in
 * the launch intent. createIntent writes them under "mobility_point" and "nextbike_number", and
 * getFragment reads the same keys back.
 */
package com.ixtatia.cynenix.android.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.ixtatia.cynenix.android.fragments.provider.nextbike.NextbikeBookingFragment;
import com.ixtatia.cynenix.android.models.v9.Mobilitypoint;

import java.io.Serializable;

public class NextBikeDetailsActivity extends BaseFragmentHostActivity {

  public static Intent createIntent(Context context, Mobilitypoint mobilitypoint, String nextbikeNumber) {
    Intent intent = new Intent(context, NextBikeDetailsActivity.class);
    // The cast selects the Serializable overload of putExtra, so the value has to be read back
    // with getSerializable, as getFragment does.
    intent.putExtra("mobility_point", (Serializable) mobilitypoint);
    intent.putExtra("nextbike_number", nextbikeNumber);
    return intent;
  }

  @Override
  public Fragment getFragment() {
    Bundle arguments = getIntent().getExtras();

    // A missing "nextbike_number" extra reaches the fragment as null.
    return NextbikeBookingFragment.newInstance((Mobilitypoint)arguments.getSerializable("mobility_point"),
            arguments.getString("nextbike_number"));
  }
}
