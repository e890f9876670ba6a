/*
 * Prepares departure lists for display with three independent static helpers that share no state.
 * One keeps a single entry per line and destination pair. One groups the departures of the user's
 * saved lines and orders the groups by their earliest time. One drops departures that are already
 * past and sorts the rest.
 */
package com.ixtatia.cynenix.android.utils;

import com.ixtatia.miniguava.Collections3;
import com.ixtatia.cynenix.android.models.v9.TimeTableItem;
import com.ixtatia.cynenix.android.widget.WidgetRemoteViewsService;
import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.ComparisonChain;
import com.google.common.collect.ListMultimap;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

public class StationsUtils {

    public static List<TimeTableItem> filterByLineAndDirection(List<TimeTableItem> demoDepartures) {
        TreeSet<TimeTableItem> timeTable = new TreeSet<>(new Comparator<TimeTableItem>() {
            @Override
            public int compare(TimeTableItem o1, TimeTableItem o2) {
                return ComparisonChain.start()
                        .compare(o1.line, o2.line)
                        .compare(o1.destination, o2.destination)
                        .result();
            }
        });
        timeTable.addAll(demoDepartures);
        return new ArrayList<>(timeTable);
    }

    public static List<WidgetRemoteViewsService.LineDepartures> getSelectedLinesAndDepartures(List<TimeTableItem> alldepartures, Set<String> savedLines) {
        List<TimeTableItem> smallDepartureList = new ArrayList<>(Collections3.filter(alldepartures, input -> savedLines.contains(input.line + "_" + input.destination)));

        // Grouping follows TimeTableItem's own equals and hashCode; each group collects the
        // expected departure times in input order.
        ListMultimap<TimeTableItem, Calendar> listMultimap = ArrayListMultimap.create();
        for (TimeTableItem item : smallDepartureList) {
            listMultimap.put(item, item.expectedDeparture);
        }
        List<WidgetRemoteViewsService.LineDepartures> lineDepartures = new ArrayList<>();
        for (TimeTableItem item : listMultimap.keySet()) {
            lineDepartures.add(new WidgetRemoteViewsService.LineDepartures(item.line, item.destination, item.vehicle, listMultimap.get(item)));
        }
        // Every key has at least one departure, so get(0) cannot fail, and groups are ordered by
        // their first listed time.
        Collections.sort(lineDepartures, (lineDeparture, lineDeparture2) -> lineDeparture.getDepartures().get(0).compareTo(lineDeparture2.getDepartures().get(0)));

        return lineDepartures;
    }

    public static List<TimeTableItem> orderByDeparture(List<TimeTableItem> list) {
        Calendar now = Calendar.getInstance();
        // A one-minute grace keeps just-missed departures: at 12:00:30 the cutoff is 11:59:30, so
        // a departure at 11:59:45 survives.
        now.add(Calendar.MINUTE, -1);
        List<TimeTableItem> ordered = new ArrayList<>(Collections3.filter(list, input -> !input.expectedDeparture.before(now)));
        Collections.sort(ordered);
        return ordered;
    }
}
