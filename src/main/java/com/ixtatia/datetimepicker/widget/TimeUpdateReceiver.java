package com.ixtatia.datetimepicker.widget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ixtatia.datetimepicker.R;

import java.util.Calendar;

/**
 * Adjusts the {@link TripDataPickerDialog} when the current time passes its start or end.
 */
class TimeUpdateReceiver extends BroadcastReceiver {
    /**
     * The dialog whose bounds are checked on each broadcast.
     */
    final TripDataPickerDialog dialog;

    TimeUpdateReceiver(TripDataPickerDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Calendar now = Calendar.getInstance();
        // The end is checked first, so a time past both bounds disables the dialog rather than
        // relabelling its button.
        if (now.after(dialog.end)) {
            //dialog is outdated. Disable it
            dialog.disable();
        } else if (now.after(dialog.start)) {
            // Reached only once the start has passed but the end has not.
            dialog.nowButton.setText(R.string.now);
        }
    }
}
