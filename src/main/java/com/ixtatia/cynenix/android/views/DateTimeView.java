/*
 * Two text fields showing the time and the date of one moment. addDatetime formats the Calendar's
 * instant with the platform's DateUtils, following the device's locale and time settings. In the
 * layout editor, fixed sample values are shown instead.
 */
package com.ixtatia.cynenix.android.views;

import android.content.Context;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixtatia.cynenix.android.R;

import java.util.Calendar;

/**
 * A view that shows the currently set time and date.
 */
public class DateTimeView extends LinearLayout {
    private TextView textTime;
    private TextView textDate;

    public DateTimeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public DateTimeView(Context context) {
        super(context);
        init(context);
    }

    public DateTimeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
         // Inflating with this as the parent returns this view, so the lookups below search its
         // children.
         View view = inflate(context, R.layout.ui_datetime, this);

        textTime = (TextView) view.findViewById(R.id.text_time);
        textDate = (TextView) view.findViewById(R.id.text_date);

        // True only when rendered by the layout editor, where no real time is supplied.
        if (isInEditMode()) {
            textTime.setText("14:00");
            textDate.setText("12.03.2015");
        }
    }

    public void addDatetime(Calendar travelTime) {
        // Only the Calendar's instant is used; DateUtils formats it in the default time zone, not
        // the Calendar's own.
        textTime.setText(DateUtils.formatDateTime(getContext(), travelTime.getTimeInMillis(), DateUtils.FORMAT_SHOW_TIME));
        textDate.setText(DateUtils.formatDateTime(getContext(), travelTime.getTimeInMillis(), DateUtils.FORMAT_SHOW_DATE));
    }
}
