/*
 * Hosts the PIN entry fragment for a given provider and returns the PIN to the caller as an
 * activity result. The fragment gets the provider and the consent flag from the launch intent. It
 * reports a finished PIN either from typed entry (onEnterPinCompleted) or from fingerprint
 * (onFingerPrintAuthenticationCompleted), and both paths end in finishEnterPinActivityWithResult.
 * A cancelled fingerprint dialog is only forwarded to onFingerPrintDialogDismissedListener, which
 * stays null until other code assigns it.
 */
package com.ixtatia.cynenix.android.activities.booking;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.ixtatia.cynenix.android.activities.BaseFragmentHostActivity;
import com.ixtatia.cynenix.android.fragments.booking.EnterPinFragment;
import com.ixtatia.cynenix.android.listeners.booking.OnEnterPinCompleted;
import com.ixtatia.cynenix.android.listeners.booking.OnFingerPrintAuthenticationListener;
import com.ixtatia.cynenix.android.listeners.booking.OnFingerprintDialogDismissedListener;
import com.ixtatia.cynenix.android.models.booking.BookingCar2Go;

public class EnterPinActivity extends BaseFragmentHostActivity implements OnEnterPinCompleted, OnFingerPrintAuthenticationListener {

    /**
     * Assigned from outside; while it is null, a cancelled fingerprint dialog has no effect here.
     */
    public OnFingerprintDialogDismissedListener onFingerPrintDialogDismissedListener;

    public static Intent createIntent(Context context, String provider) {
        Intent intent = new Intent(context, EnterPinActivity.class);
        intent.putExtra("com.ixtatia.cynenix.android.PROVIDER", provider);
        return intent;

    }

    /**
     * Adds the consent flag that getFragment reads; the two-argument overload leaves it out, so
     * the fragment then gets false.
     */
    public static Intent createIntent(Context context, String provider, Boolean con) {
        Intent intent = new Intent(context, EnterPinActivity.class);
        intent.putExtra("com.ixtatia.cynenix.android.PROVIDER", provider);
        intent.putExtra("com.ixtatia.cynenix.android.NEED_CONSENT", con);
        return intent;
    }

    @Override
    public int getTitleResId() {
        return 2131822212;
    }

    @Override
    public Fragment getFragment() {
        return EnterPinFragment.newInstance(getIntent().getStringExtra("com.ixtatia.cynenix.android.PROVIDER"), getIntent().getBooleanExtra("com.ixtatia.cynenix.android.NEED_CONSENT", false));
    }

    @Override
    public void onEnterPinCompleted(String pin, boolean saveUnencrypted) {

        finishEnterPinActivityWithResult(pin, saveUnencrypted);
    }

    /**
     * Under the NEED_CONSENT key the result holds saveUnencrypted, not the consent flag from the
     * launch intent. A BOOKING extra from the launch intent, if present, is passed back as well.
     */
    private void finishEnterPinActivityWithResult(String pin, boolean saveUnencrypted) {
        Intent data = new Intent();
        data.putExtra("com.ixtatia.cynenix.android.PIN", pin);
        data.putExtra("com.ixtatia.cynenix.android.NEED_CONSENT", saveUnencrypted);
        final BookingCar2Go bookingCar2Go = (BookingCar2Go) getIntent().getSerializableExtra("com.ixtatia.cynenix.android.BOOKING");
        if (bookingCar2Go != null) {
            data.putExtra("com.ixtatia.cynenix.android.BOOKING", bookingCar2Go);
        }
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    public void onFingerPrintDialogCancelled() {
        if (onFingerPrintDialogDismissedListener != null) {
            onFingerPrintDialogDismissedListener.onFingerprintDialogDismissed();
        }
    }

    @Override
    public void onFingerPrintAuthenticationCompleted(String pin, boolean saveUnencrypted) {
        finishEnterPinActivityWithResult(pin, saveUnencrypted);
    }
}
