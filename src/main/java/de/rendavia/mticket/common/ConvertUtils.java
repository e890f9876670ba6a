/*
 * Converts between millisecond timestamps, Calendar objects and formatted strings, and turns byte
 * arrays into lowercase hex text. convertTimestampToString builds a Calendar in the default time
 * zone, repeats it once per format argument and hands the array to String.format.
 * convertStringToTimestamp goes the other way with SimpleDateFormat. The hex converter renders the
 * digests produced by HashAlgorithms.
 */
package de.rendavia.mticket.common;

import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class ConvertUtils {

    private static final byte[] HEX_CHARS = new byte[]{'0', '1', '2', '3',
            '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};

    /**
     * Utility methods class.
     */
    private ConvertUtils() {
    }

    /**
     * Converts unix timestamp to Calendar object from system default TimeZone.
     */
    public static Calendar convertTimestampToCalendar(long timestamp) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timestamp);
        return calendar;
    }

    public static String convertCalendarToString(Locale loc, String format,
                                                 Calendar... cal) {
        // The cast spreads the array as separate format arguments. A format such as "%tY-%tm"
        // consumes two, so callers must pass a repeat of at least the number of arguments the
        // format uses, or String.format throws.
        return String.format(loc, format, (Object[]) cal);
    }

    public static String convertTimestampToString(long timestamp,
                                                  String timeFormat, int repeat, Locale loc) {
        Calendar calendar = convertTimestampToCalendar(timestamp);

        // The same calendar is passed once for every format argument
        Calendar[] timeArr = new Calendar[repeat];
        for (int i = 0; i < timeArr.length; i++) {
            timeArr[i] = calendar;
        }

        return convertCalendarToString(loc, timeFormat, timeArr);
    }

    public static long convertStringToTimestamp(final String dateFormat,
                                                final String dateString) {
        // Stays 0 when parsing fails, so callers get the epoch value rather than an exception.
        long longret = 0;
        try {
            // Locale.ENGLISH makes month and day names in the pattern parse as English whatever
            // the device locale is.
            SimpleDateFormat dateformat = new SimpleDateFormat(dateFormat,
                    Locale.ENGLISH);
            Date date = dateformat.parse(dateString);
            longret = date.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return longret;
    }

    public static String convertByteArrayToHexString(byte[] data) {
        byte[] hexChars = new byte[data.length * 2];
        int j = 0;
        for (byte value : data) {
            // Masking removes sign extension. Byte 0xAF is -81 and v becomes 175; 175>>>4 = 10
            // gives 'a' and 175&0x0F = 15 gives 'f', yielding "af". An empty array gives an empty
            // string.
            int v = value & 0xFF;
            hexChars[j++] = HEX_CHARS[v >>> 4];
            hexChars[j++] = HEX_CHARS[v & 0x0F];

        }
        String newString;
        try {
            newString = new String(hexChars, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            LogCat.stackTrace(ConvertUtils.class.getSimpleName(), e.getMessage(), e);
            newString = null;
        }
        return newString;
    }

}
