/*
 * Binds one departure row. The constructor caches the child views, and showTimeTableItem fills
 * them: the delay in minutes, the relative expected departure, line and destination, the scheduled
 * clock time and, when the vehicle type is known, a provider-specific vehicle icon. A row can be
 * rebound with another item because each call overwrites every text, while the icon is replaced
 * only when a vehicle type is present.
 */
package com.ixtatia.cynenix.android.views;

import android.content.Context;
import android.text.format.DateUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixtatia.cynenix.android.R;
import com.ixtatia.cynenix.android.models.v9.TimeTableItem;
import com.ixtatia.cynenix.android.utils.I18n;
import com.ixtatia.cynenix.android.utils.MspResources;
import com.ixtatia.cynenix.android.utils.TimeUtils;

public class TimeTableItemView extends RelativeLayout {

    private TextView txtRelativeDepartureTime;
    private TextView txtScheduledDepartureTime;
    private TextView txtDepartureTimeDiff;
    private TextView txtDestination;

    private ImageView imgProvider;

    public TimeTableItemView(Context context) {
        super(context);
        inflate(context, 2131493199, this);
        txtRelativeDepartureTime = (TextView) findViewById(R.id.mb_entry_time_relative);
        txtScheduledDepartureTime = (TextView) findViewById(R.id.mb_entry_time_view);
        txtDepartureTimeDiff = (TextView) findViewById(R.id.mb_entry_time_diff);
        txtDestination = (TextView) findViewById(R.id.mb_entry_name);

        imgProvider = (ImageView) findViewById(R.id.mb_entry_icon);

    }

    public void showTimeTableItem (TimeTableItem item){
        // A difference of 3 gets a "+" put before the format pattern. -2 carries its own minus
        // from formatting. 0 clears the text.
        int departureDiff = TimeUtils.getDiffInMinutes(item.scheduledDeparture, item.expectedDeparture);
        if (departureDiff > 0) {
            txtDepartureTimeDiff.setText(
                    String.format("+" + getContext().getString(2131822515), departureDiff));
        } else if (departureDiff < 0) {
            txtDepartureTimeDiff.setText(String.format(getContext().getString(2131822515),departureDiff));
        } else {
            txtDepartureTimeDiff.setText("");
        }

        // The relative label uses expectedDeparture and the clock field below uses
        // scheduledDeparture, so a delay shows both in the diff and in the differing times; both
        // Calendars must be non-null.
        txtRelativeDepartureTime.setText(I18n.getDepartureTime(item.expectedDeparture));
        // Line and destination are joined with one space, e.g. line "S1" and destination "Airport"
        // give "S1 Airport".
        txtDestination.setText(item.line + " " + item.destination);

        txtScheduledDepartureTime.setText(DateUtils.formatDateTime(getContext(),
                item.scheduledDeparture.getTimeInMillis(),
                DateUtils.FORMAT_SHOW_TIME));

        // Without a vehicle or vehicle type the icon keeps whatever it showed before.
        if (item.vehicle != null && item.vehicle.vehicleType != null)
            imgProvider.setImageResource(MspResources.
                    getVehicleIcon(item.vehicle.vehicleType, item.providerId));
    }
}
