/*
 * Dialog whose Builder writes straight into one dialog instance; onCreateView loads those fields
 * into a date picker, a time picker and departure and arrival radio buttons. Ok turns the pickers
 * into a Calendar at whole minutes and now takes the current instant; both pass it with the
 * departure button's state to the listener and dismiss. Between onResume and onPause, a
 * TimeUpdateReceiver built with this dialog listens for the per-minute time tick.
 */
package com.ixtatia.datetimepicker.widget;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.TimePicker;

import com.ixtatia.datetimepicker.R;

import java.util.Calendar;

/**
 * Picks the date and time of a trip search and whether it is a departure or an arrival time.
 * Dates from start to end can be chosen; "now" picks the current time.
 */
public class TripDataPickerDialog extends DialogFragment {

    /**
     * How far after start a date can be picked.
     */
    private static final int MAX_DAYS_AHEAD = 30;

    public interface OnTimeSelectedListener {
        void onTimeSelected(Calendar date, boolean isDeparture);
    }

    /**
     * Both stay null unless Builder.start was called; end is then start plus MAX_DAYS_AHEAD days.
     */
    Calendar start;
    Calendar end;
    TextView nowButton;

    /**
     * Initial picker value; null makes the pickers start at the time the view is created.
     */
    private Calendar selected;
    private boolean isDeparture = true;
    private boolean is24HourView;
    private OnTimeSelectedListener onTimeSelectedListener;

    private DatePicker datePicker;
    private TimePicker timePicker;
    private RadioButton departureButton;
    private View okButton;
    private final TimeUpdateReceiver timeUpdateReceiver = new TimeUpdateReceiver(this);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_trip_data_picker, container, false);
        datePicker = (DatePicker) view.findViewById(R.id.picker_date);
        timePicker = (TimePicker) view.findViewById(R.id.picker_time);
        departureButton = (RadioButton) view.findViewById(R.id.picker_departure);
        RadioButton arrivalButton = (RadioButton) view.findViewById(R.id.picker_arrival);
        nowButton = (TextView) view.findViewById(R.id.picker_now);
        okButton = view.findViewById(R.id.picker_ok);

        // Bounds are set only when start was given; Builder.start sets end together with it, so
        // end is not null here.
        if (start != null) {
            datePicker.setMinDate(start.getTimeInMillis());
            datePicker.setMaxDate(end.getTimeInMillis());
        }
        Calendar initial = selected != null ? selected : Calendar.getInstance();
        datePicker.updateDate(initial.get(Calendar.YEAR), initial.get(Calendar.MONTH), initial.get(Calendar.DAY_OF_MONTH));
        timePicker.setIs24HourView(is24HourView);
        timePicker.setCurrentHour(initial.get(Calendar.HOUR_OF_DAY));
        timePicker.setCurrentMinute(initial.get(Calendar.MINUTE));
        departureButton.setChecked(isDeparture);
        arrivalButton.setChecked(!isDeparture);

        nowButton.setText(R.string.now);
        // Now ignores the pickers and the date bounds.
        nowButton.setOnClickListener(v -> select(Calendar.getInstance()));
        okButton.setOnClickListener(v -> {
            // A fresh Calendar keeps the default time zone; seconds and milliseconds are zeroed,
            // so picking 14:05 yields exactly 14:05:00.000.
            Calendar date = Calendar.getInstance();
            date.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(),
                    timePicker.getCurrentHour(), timePicker.getCurrentMinute(), 0);
            date.set(Calendar.MILLISECOND, 0);
            select(date);
        });
        view.findViewById(R.id.picker_cancel).setOnClickListener(v -> dismiss());
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // ACTION_TIME_TICK reaches only receivers registered in code and arrives once a minute;
        // the unregister in onPause keeps registrations paired.
        getActivity().registerReceiver(timeUpdateReceiver, new IntentFilter(Intent.ACTION_TIME_TICK));
    }

    @Override
    public void onPause() {
        getActivity().unregisterReceiver(timeUpdateReceiver);
        super.onPause();
    }

    /**
     * Past end the choice is outdated: only cancelling is left.
     */
    void disable() {
        datePicker.setEnabled(false);
        timePicker.setEnabled(false);
        nowButton.setEnabled(false);
        okButton.setEnabled(false);
    }

    private void select(Calendar date) {
        // Reads the radio button at selection time, so a change by the user counts; the listener
        // must have been set through Builder.
        onTimeSelectedListener.onTimeSelected(date, departureButton.isChecked());
        dismiss();
    }

    public static class Builder {
        /**
         * The dialog exists from the start and each setter writes into it, so build returns that
         * same instance every time.
         */
        private final TripDataPickerDialog dialog = new TripDataPickerDialog();

        /**
         * Earliest pickable time; the latest is MAX_DAYS_AHEAD days later.
         */
        public Builder start(Calendar start) {
            // Clones, so later changes to the caller's Calendar don't move the bounds; a start on
            // the 5th at 09:00 in a 31-day month gives an end on the 4th of the next month at
            // 09:00.
            dialog.start = (Calendar) start.clone();
            dialog.end = (Calendar) start.clone();
            dialog.end.add(Calendar.DAY_OF_MONTH, MAX_DAYS_AHEAD);
            return this;
        }

        public Builder selected(Calendar selected) {
            dialog.selected = selected;
            return this;
        }

        public Builder isDeparture(boolean isDeparture) {
            dialog.isDeparture = isDeparture;
            return this;
        }

        public Builder is24HourView(boolean is24HourView) {
            dialog.is24HourView = is24HourView;
            return this;
        }

        public Builder onTimeSelected(OnTimeSelectedListener listener) {
            dialog.onTimeSelectedListener = listener;
            return this;
        }

        public TripDataPickerDialog build() {
            return dialog;
        }
    }
}
