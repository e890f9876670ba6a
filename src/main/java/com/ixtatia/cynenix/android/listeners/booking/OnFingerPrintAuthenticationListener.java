/*
 * Callback for a fingerprint step that delivers a PIN with the authentication result, or reports
 * that the dialog was cancelled.
 */
package com.ixtatia.cynenix.android.listeners.booking;

public interface OnFingerPrintAuthenticationListener {
    void onFingerPrintAuthenticationCompleted(String pin,boolean isFingerprintAuthenticated);
    void onFingerPrintDialogCancelled();
}
