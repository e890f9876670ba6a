/*
 * Shows a trip leg's start and end places, optional platforms, date range, duration and price in
 * one inflated layout. showInfos fills all fields at once and hides each row whose data is
 * missing. The setters change single texts afterwards. In the layout editor, init calls showInfos
 * with sample data so the preview has content.
 */
package com.ixtatia.cynenix.android.views;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixtatia.cynenix.android.R;
import com.ixtatia.cynenix.android.utils.I18n;
import com.ixtatia.cynenix.android.utils.TimeUtils;

import java.util.Calendar;

/**
 * View that displays stuff about a destination.
 *
 */
public class LegDatePlaceView extends RelativeLayout {

    private TextView txtFrom;
    private TextView txtFromPlatform;
    /**
     * Arrow between from and to; it is hidden together with txtTo when there is no destination.
     */
    private View imgArrow;
    private TextView txtTo;
    private TextView txtToPlatform;
    private ProgressBar progressBar;
    private TextView txtDate;
    private TextView txtDateLabel;
    private TextView txtDuration;
    private TextView txtDurationLabel;
    private TextView txtPrice;
    private TextView txtPriceLabel;

    public LegDatePlaceView(Context context) {
        super(context);
        init(context);
    }

    public LegDatePlaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public LegDatePlaceView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        // Inflates the layout into this view; findViewById returns null for an id the layout
        // lacks, and the later calls on that field would then throw.
        inflate(context, 2131493172, this);

        txtFrom = (TextView) findViewById(R.id.txtFrom);
        txtFromPlatform = (TextView) findViewById(R.id.txtFromPlatform);
        imgArrow = findViewById(R.id.imgArrow);
        txtTo = (TextView) findViewById(R.id.txtTo);
        txtToPlatform = (TextView) findViewById(R.id.txtToPlatform);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        txtDate = (TextView) findViewById(R.id.txtDate);
        txtDateLabel = (TextView) findViewById(R.id.txtDateLabel);
        txtDuration = (TextView) findViewById(R.id.txtDuration);
        txtDurationLabel = (TextView) findViewById(R.id.txtDurationLabel);
        txtPrice = (TextView) findViewById(R.id.txtPrice);
        txtPriceLabel = (TextView) findViewById(R.id.txtPriceLabel);

        if (isInEditMode()) {
            // The preview sample has only a from text, a start time of now and a price, so to,
            // platforms and duration stay hidden in it.
            showInfos("Musterweg 12", null, null, null,
                    Calendar.getInstance(), null, "100 €");
        }
    }

    /**
     * Display the info for the given appointment.
     *
     * @param from            from (can be empty)
     * @param to              to (can be empty)
     * @param fromPlatform    from platform (optional)
     * @param toPlatform      to platform (optional)
     * @param dateTimeStart   start of the appointment
     * @param dateTimeEnd     end of the appointment, can be null
     * @param formattedPrice  special price tag (optional)
     */
    public void showInfos(
            final String from, final String to,
            final String fromPlatform, final String toPlatform,
            final Calendar dateTimeStart, final Calendar dateTimeEnd,
            final String formattedPrice) {

        // TextUtils.isEmpty treats null and "" alike, so either one hides the row.
        if (TextUtils.isEmpty(from)) {
            txtFrom.setVisibility(GONE);
        } else {
            txtFrom.setText(from);
        }

        if (TextUtils.isEmpty(to)) {
            txtTo.setVisibility(GONE);
            imgArrow.setVisibility(GONE);
        } else {
            txtTo.setText(to);
        }

        // Platforms are shown and set only when given; an empty value leaves that view as the
        // layout defined it.
        if (!TextUtils.isEmpty(fromPlatform)) {
            txtFromPlatform.setVisibility(VISIBLE);
            txtFromPlatform.setText(fromPlatform);
        }

        if (!TextUtils.isEmpty(toPlatform)) {
            txtToPlatform.setVisibility(VISIBLE);
            txtToPlatform.setText(toPlatform);
        }

        // The date range label is only set outside of edit mode
        if (!isInEditMode()) {
            // dateTimeEnd may be null here and is passed to the range label as is.
            txtDate.setText(I18n.getDateTimeRangeLabel(dateTimeStart, dateTimeEnd));
        }

        // Duration needs both ends; if either is null, the value and its label are both hidden.
        if (dateTimeStart != null && dateTimeEnd != null) {
            txtDuration.setText(TimeUtils.formatDuration(getContext(), dateTimeStart, dateTimeEnd));
        } else {
            txtDuration.setVisibility(GONE);
            txtDurationLabel.setVisibility(GONE);
        }

        // The price arrives already formatted, e.g. "100 €", and is shown as given.
        if (TextUtils.isEmpty(formattedPrice)) {
            txtPrice.setVisibility(GONE);
            txtPriceLabel.setVisibility(GONE);
        } else {
            txtPrice.setText(formattedPrice);
        }
    }

    public void showProgress(boolean showProgress) {
        // Plain visible/gone switch for the loading indicator, independent of the data rows.
        if (showProgress) {
            progressBar.setVisibility(VISIBLE);
        } else {
            progressBar.setVisibility(GONE);
        }
    }

    public void setFromText(String text) {
        txtFrom.setText(text);
    }

    public void setDateText(String text) {
        // Hides the date label so the free text stands alone in place of the range.
        txtDateLabel.setVisibility(GONE);
        txtDate.setText(text);
    }
}
