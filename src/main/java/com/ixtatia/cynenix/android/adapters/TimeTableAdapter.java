/*
 * Shows timetable items in a ListView, one TimeTableItemView per row, and reuses a recycled view
 * when the list offers one. setItems replaces the whole content and then refreshes the list.
 */
package com.ixtatia.cynenix.android.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.ixtatia.cynenix.android.models.v9.TimeTableItem;
import com.ixtatia.cynenix.android.views.TimeTableItemView;

import java.util.ArrayList;
import java.util.List;

/**
 * ListView adapter to show timetable items.
 */
public class TimeTableAdapter extends ArrayAdapter<TimeTableItem> {

	public TimeTableAdapter(Context context) {
		// Resource id 0 is passed because getView builds its own views instead of inflating a
		// layout.
		super(context, 0, new ArrayList<>());
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TimeTableItemView view;
		if (convertView == null) {
			view = new TimeTableItemView(getContext());
		}
		else {
			// The cast requires every recycled view to have come from this getView.
			view = (TimeTableItemView) convertView;
		}

		TimeTableItem item = getItem(position);
		view.showTimeTableItem(item);

		return view;
	}

	public void setItems(List<TimeTableItem> items) {
		clear();
		addAll(items);
		notifyDataSetChanged();
	}
}
