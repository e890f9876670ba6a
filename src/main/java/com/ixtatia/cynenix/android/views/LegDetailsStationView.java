/*
 * A one-row view pairing a station name with an arrival time shown as a clock time only, built
 * entirely in the constructor.
 */
package com.ixtatia.cynenix.android.views;

import android.content.Context;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixtatia.cynenix.android.R;

import java.util.Calendar;

public class LegDetailsStationView extends LinearLayout {

    public LegDetailsStationView(Context context, Calendar arrivalTime, String stationName) {
        super(context);

        View layout = inflate(getContext(), 2131493175, this);
        TextView timeText = (TextView) layout.findViewById(R.id.timeText);
        // FORMAT_SHOW_TIME leaves out the date; arrivalTime must be non-null because its millis
        // are read directly.
        timeText.setText(DateUtils.formatDateTime(getContext(), arrivalTime.getTimeInMillis(), DateUtils.FORMAT_SHOW_TIME));
        TextView stepLabel = (TextView) layout.findViewById(R.id.stepLabel);
        stepLabel.setText(stationName);
    }
}
