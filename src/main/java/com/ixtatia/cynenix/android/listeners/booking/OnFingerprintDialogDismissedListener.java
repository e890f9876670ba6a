/*
 * Single-method callback fired when the fingerprint dialog has been dismissed.
 */
package com.ixtatia.cynenix.android.listeners.booking;

public interface OnFingerprintDialogDismissedListener {
    public void onFingerprintDialogDismissed();
}
