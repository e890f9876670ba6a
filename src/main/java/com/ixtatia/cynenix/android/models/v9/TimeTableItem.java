/*
 * Describes one timetable departure; equality uses provider, line and destination, while ordering
 * uses the expected departure time.
 */
package com.ixtatia.cynenix.android.models.v9;

import java.util.Calendar;

public class TimeTableItem implements Comparable<TimeTableItem> {

    public Calendar expectedDeparture;
    public Calendar scheduledDeparture;
    public Vehicle vehicle;
    public String providerId;
    public String line;
    public String destination;

    /**
     * Times and vehicle are ignored, so departures of one line to one destination are equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if ((o == null) || (getClass() != o.getClass())) return false;

        TimeTableItem that = (TimeTableItem) o;

        if (!destination.equals(that.destination)) return false;
        if (!line.equals(that.line)) return false;
        if (!providerId.equals(that.providerId)) return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result = providerId.hashCode();
        result = 31 * result + line.hashCode();
        result = 31 * result + destination.hashCode();
        return result;
    }

    /**
     * A result of 0 does not imply equals; both items need a non-null expectedDeparture.
     */
    @Override
    public int compareTo(TimeTableItem another) {
        return this.expectedDeparture.compareTo(another.expectedDeparture);
    }
}
