/*
 * Callback that hands over an entered PIN together with an isSave flag.
 */
package com.ixtatia.cynenix.android.listeners.booking;

public interface OnEnterPinCompleted {
    void onEnterPinCompleted(String pin, boolean isSave);
}
