/*
 * Hosts the LVC entry fragment and, once the fragment reports a value through
 * OnLVCEnteredListener, hands it back to the caller. The value is returned only through setResult,
 * so a caller sees it only if it started this activity for a result.
 */
package com.ixtatia.cynenix.android.activities.booking;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.ixtatia.cynenix.android.activities.BaseFragmentHostActivity;
import com.ixtatia.cynenix.android.fragments.booking.EnterLVCFragment;

public class EnterLVCActivity extends BaseFragmentHostActivity implements EnterLVCFragment.OnLVCEnteredListener {

    private static final String TAG = EnterLVCActivity.class.getName();

    public static Intent createIntent(Context context) {
        Intent intent = new Intent(context, EnterLVCActivity.class);
        return intent;

    }

    @Override
    public int getTitleResId() {
        return 2131820749;
    }

    @Override
    public Fragment getFragment() {
            return EnterLVCFragment.Companion.newInstance();
    }

    @Override
    public void onLvcEntered(String lvc) {

        Intent data = new Intent();

        // The caller reads the entered value under this extra key, and the result carries no other
        // data.
        data.putExtra("com.ixtatia.cynenix.android.LVC", lvc);
        setResult(RESULT_OK, data);
        finish();

    }

}
