package com.ixtatia.cynenix.android.utils;

import android.content.Context;
import android.text.format.Time;
import android.util.TimeFormatException;

import com.ixtatia.cynenix.android.R;
import com.google.common.base.Preconditions;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * Utility methods for date and time manipulation.
 *
 */
public final class TimeUtils {

    /**
     * SimpleDateFormat keeps parsing state, so these shared instances must not be used from two
     * threads at once. "Z" writes offsets as "+0100", with no colon.
     */
    public static final DateFormat ISO_8601_FORMAT = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US);
    private static final SimpleDateFormat RCF3339_FORMAT = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US);

    public static int getDiffInDays(Calendar start, Calendar end) {
        Calendar calendarStart = Calendar.getInstance();
        Calendar calendarEnd = Calendar.getInstance();

        calendarStart.setTime(start.getTime());
        calendarEnd.setTime(end.getTime());
        // Counts calendar days and ignores the time of day. Within a year it subtracts day-of-year
        // values; across years it steps one day at a time, so Dec 31 to Jan 1 gives 1 and the
        // reverse gives -1. The inputs are copied and left unchanged.
        if (calendarEnd.get(Calendar.YEAR) != calendarStart.get(Calendar.YEAR)) {
            if (calendarEnd.get(Calendar.YEAR) > calendarStart.get(Calendar.YEAR)) {
                int count = 0;
                while (calendarStart.get(Calendar.DAY_OF_YEAR) != calendarEnd.get(Calendar.DAY_OF_YEAR) || calendarStart.get(Calendar.YEAR) != calendarEnd.get(Calendar.YEAR)) {
                    calendarStart.add(Calendar.DATE, 1);
                    count++;
                }
                return count;
            } else {
                int count = 0;
                while (calendarStart.get(Calendar.DAY_OF_YEAR) != calendarEnd.get(Calendar.DAY_OF_YEAR) || calendarStart.get(Calendar.YEAR) != calendarEnd.get(Calendar.YEAR)) {
                    calendarEnd.add(Calendar.DATE, 1);
                    count--;
                }
                return count;
            }

        } else {
            return calendarEnd.get(Calendar.DAY_OF_YEAR) - calendarStart.get(Calendar.DAY_OF_YEAR);
        }
    }

    /**
     * Get the instance from the current calendar offset by the given field.
     *
     * @param calendarField One of the Calendar integer fields
     * @param offset        The offset of the field
     **/
    public static Calendar getTimeFromNow(int calendarField, int offset) {
        Calendar now = (Calendar) Calendar.getInstance().clone();
        now.add(calendarField, offset);
        return now;
    }

    /**
     * Get the instance from the given future time offset by the given field.
     *
     * @param existingTime    The future time in the Calendar
     * @param calendarField   One of the Calendar integer fields
     * @param offset          The offset of field
     * @return calendarAdjustedByOffset after offset has been calculated
     */
    public static Calendar getTripSearchFutureTime(Calendar existingTime, int calendarField, int offset) {
        Calendar calenderAdjustedByOffset;
        calenderAdjustedByOffset = (Calendar) existingTime.clone();
        calenderAdjustedByOffset.add(calendarField, offset);
        return calenderAdjustedByOffset;
    }

    /**
     * Get the difference between two dates.
     *
     * @param start The starting date
     * @param end   The end date
     * @return The number of minutes between the dates
     */
    public static int getDiffInMinutes(Calendar start, Calendar end) {
        Preconditions.checkArgument(start != null);
        if (end == null) {
            return 0;
        }
        long diff = end.getTimeInMillis() - start.getTimeInMillis();
        // Truncates toward zero: 90 s gives 1, -90 s gives -1. A null end gives 0, and a null
        // start throws IllegalArgumentException.
        return (int) (diff / (1000L * 60));
    }

    public static String formatTimeString(Context context, long durationMinutes) {
        // Zero or negative durations show the singular "1 minute" form.
        if (durationMinutes <= 0) {
            return context.getResources().getQuantityString(R.plurals.widget_duration_minute, 1);
        }

        long durationDays = TimeUnit.MINUTES.toDays(durationMinutes);
        durationMinutes -= TimeUnit.DAYS.toMinutes(durationDays);
        long durationHours = TimeUnit.MINUTES.toHours(durationMinutes);
        durationMinutes -= TimeUnit.HOURS.toMinutes(durationHours);
        // After the subtractions, minutes are already under 60. For example, 1500 minutes gives 1
        // day, 1 hour, 0 minutes.
        durationMinutes %= 60;

        String result = "";
        if (durationDays > 0)
            result = context.getString(R.string.widget_duration_format, (int) durationDays, (int) durationHours, (int) durationMinutes);
        else if (durationHours > 0)
            result = context.getString(R.string.widget_duration_format_hour, (int) durationHours, (int) durationMinutes);
        else if (durationMinutes > 0)
            result = context.getString(R.string.widget_duration_format_minute, (int) durationMinutes);
        // Removes zero-valued parts written as a space, "0" and up to three letters.
        return result.replaceAll(" 0[a-zA-Z]{1,3}", "");
    }

    /**
     * Format difference of the given two dates as a duration string.
     *
     * @param context      The application context
     * @param start        The start date
     * @param end          The end date
     */
    public static String formatDuration(Context context, Calendar start, Calendar end) {
        int durationMinutes = getDiffInMinutes(start, end);
        return formatTimeString(context, durationMinutes);
    }

    public static String toFormat3339(Calendar date) {
        // RFC 3339 needs a colon in the offset: "+0100" becomes "+01:00".
        synchronized (RCF3339_FORMAT) {
            return RCF3339_FORMAT.format(date.getTime()).replaceAll("(\\d\\d)(\\d\\d)$", "$1:$2");
        }
    }

    public static Calendar fromFormat3339(String date) {
        try {
            Time t = new Time();
            t.parse3339(date);
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(t.toMillis(false));
            return calendar;
        } catch (TimeFormatException e) {
            LogUtil.e("fromFormat3339() -> Date string = " + date);
            return Calendar.getInstance();
        }
    }

    public static Calendar fromFormatIso8601(String date) throws ParseException {
        Calendar calendar = Calendar.getInstance();
        // Throws ParseException. The offset must have no colon, such as "+0100".
        calendar.setTime(ISO_8601_FORMAT.parse(date));
        return calendar;
    }
}
