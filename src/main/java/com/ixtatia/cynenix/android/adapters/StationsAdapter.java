/*
 * Backs an expandable list whose groups are stations and whose children are the lines serving each
 * station. addStations resets the groups with no lines yet, so each group shows a single loading
 * child until addLines supplies its list; an empty list then shows a single empty child.
 * getChildType derives the child kind from the group's lines field, and getChildView switches on
 * it to inflate the matching layout. A separate set of integers records which checkboxes are
 * ticked; clearSelectedLines empties it and puts one group back into the loading state.
 */
package com.ixtatia.cynenix.android.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.ixtatia.miniguava.Collections3;
import com.ixtatia.cynenix.android.R;
import com.ixtatia.cynenix.android.models.v9.Mobilitypoint;
import com.ixtatia.cynenix.android.models.v9.TimeTableItem;
import com.ixtatia.cynenix.android.utils.I18n;
import com.ixtatia.cynenix.android.utils.UIUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Station list adapter for an expandable list.
 */
public class StationsAdapter extends BaseExpandableListAdapter {
	/**
	 * The ordinals of these constants are the child view types, so their order and count must stay
	 * in step with getChildType, getChildTypeCount and the switch in getChildView.
	 */
	public enum ChildType {
		LINE,
		LOADING,
		EMPTY

	}

	private static class StationLines {
		public final Mobilitypoint station;

		/**
		 * Null means the lines have not arrived yet and empty means the station has none; in both
		 * cases exactly one placeholder child is shown.
		 */
		public List<TimeTableItem> lines;

		private StationLines(Mobilitypoint station, List<TimeTableItem> lines) {
			this.station = station;
			this.lines = lines;
		}
	}

	private final Context context;

	private final List<StationLines> linesInStation = new ArrayList<>();

	/**
	 * Holds the integers passed to setSelectedLines; getChildView tests the child position against
	 * this set.
	 */
	private final Set<Integer> selectedIds = new HashSet<>();

	public StationsAdapter(Context context) {
		this.context = context;
	}

	public void addStations(List<Mobilitypoint> stations) {
		linesInStation.clear();
		// All previous groups are replaced, and lines start as null so every station shows the
		// loading row.
		linesInStation.addAll(Collections3.transform(stations, s -> new StationLines(s, null)));
		notifyDataSetChanged();
	}

	public void addLines(Mobilitypoint station, List<TimeTableItem> lines) {
		// Matching is by station id equality; the first group whose station id equals the given
		// one receives the lines.
		StationLines stationLines = Collections3.find(linesInStation, l -> station.id.equals(l.station.id));

		stationLines.lines = lines;
		notifyDataSetChanged();
	}

	@Override
	public int getGroupCount() {
		return linesInStation.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Guards the get below when no stations have been added yet.
		if (linesInStation.isEmpty()) {
			return 0;
		}
		StationLines stationLines = linesInStation.get(groupPosition);
		// A placeholder row counts as one child, so a station that is still loading reports 1.
		if (stationLines.lines == null || stationLines.lines.isEmpty()) {
			return 1;
		}
		return stationLines.lines.size();
	}

	@Override
	public Mobilitypoint getGroup(int groupPosition) {
		return linesInStation.get(groupPosition).station;
	}

	@Override
	public TimeTableItem getChild(int groupPosition, int childPosition) {
		// Precondition: use only for groups with a non-empty lines list, because placeholder
		// children have no backing item.
		return linesInStation.get(groupPosition).lines.get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Packs group and child into one id, so group 2 child 5 gives 2005; ids stay distinct only
		// while a group has fewer than 1000 children.
		return groupPosition * 1000 + childPosition;
	}

	@Override
	public boolean hasStableIds() {
		// Ids are derived from positions, so they do not stay stable when the data changes.
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context)
			    .inflate(2131493190, parent, false);
		}
		Mobilitypoint station = linesInStation.get(groupPosition).station;
		((TextView) convertView.findViewById(R.id.item_station_name)).setText(station.name);
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		View view = null;
		// The int type is mapped back to the enum through its ordinal.
		ChildType type = ChildType.values()[getChildType(groupPosition, childPosition)];
		switch (type) {
		case LINE:
			if (convertView == null) {
				convertView = LayoutInflater.from(context)
				    .inflate(2131493191, parent, false);
			}
			TimeTableItem line = linesInStation.get(groupPosition).lines.get(childPosition);
			((TextView) convertView.findViewById(R.id.item_line_name)).setText(line.destination);
			TextView lineTv = (TextView) convertView.findViewById(R.id.item_line);
			lineTv.setBackgroundResource(UIUtils.getWidgetBackgroundForVehicle(line.vehicle.vehicleType));
			lineTv.setText(I18n.formatLineNumber(line.line));
			CheckBox checkBox = (CheckBox) convertView.findViewById(R.id.item_checkbox);
			// The checked state is looked up by child position within the group, and the tag joins
			// line number and destination with an underscore.
			checkBox.setChecked(selectedIds.contains(childPosition));
			checkBox.setTag(line.line + "_" + line.destination);

			view = convertView;
			break;

		case LOADING:
			if (convertView == null) {
				convertView = LayoutInflater.from(context)
				    .inflate(2131493193, parent, false);
			}
			view = convertView;
			break;

		case EMPTY:
			if (convertView == null) {
				convertView = LayoutInflater.from(context)
				    .inflate(2131493192, parent, false);
			}
			view = convertView;
			break;
		}
		return view;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	@Override
	public int getChildType(int groupPosition, int childPosition) {
		StationLines stationLines = linesInStation.get(groupPosition);
		// Every child of a group shares one type, because the type depends only on the group's
		// lines field.
		if (stationLines.lines == null) {
			return ChildType.LOADING.ordinal();
		}
		else if (stationLines.lines.isEmpty()) {
			return ChildType.EMPTY.ordinal();
		}
		else {
			return ChildType.LINE.ordinal();
		}
	}

	@Override
	public int getChildTypeCount() {
		return ChildType.values().length;
	}

	/**
	 * Empties the whole selection set, not just this group's, and sets the group's lines to null
	 * so it shows the loading row again; this method does not call notifyDataSetChanged.
	 */
	public void clearSelectedLines(final int groupPosition) {
		selectedIds.clear();
		linesInStation.get(groupPosition).lines = null;
	}

	/**
	 * Adds or removes one id without refreshing the list, so a shown checkbox changes only on its
	 * next bind.
	 */
	public void setSelectedLines(int lineId, boolean isSelected) {
		if (isSelected) {
			selectedIds.add(lineId);
		}
		else {
			selectedIds.remove(lineId);
		}
	}
}
