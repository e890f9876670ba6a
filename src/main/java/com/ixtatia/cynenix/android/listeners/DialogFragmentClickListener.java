package com.ixtatia.cynenix.android.listeners;

import android.support.v4.app.DialogFragment;

/**
 * Receives the action of the button clicked in a child dialog. The receiver decides about
 * dismissal.
 */
public interface DialogFragmentClickListener {
    void handleDialogClick(DialogFragment dialogFragment, Integer action);
}
