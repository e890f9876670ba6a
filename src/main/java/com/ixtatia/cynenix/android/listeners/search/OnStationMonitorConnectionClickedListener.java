/*
 * Callback fired when a TimeTableItem connection in a station monitor is clicked.
 */
package com.ixtatia.cynenix.android.listeners.search;

import com.ixtatia.cynenix.android.models.v9.TimeTableItem;

public interface OnStationMonitorConnectionClickedListener {
    void onStationMonitorConnectionClicked(TimeTableItem timeTableItem);
}
