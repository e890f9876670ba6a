package com.ixtatia.cynenix.android.utils;

import com.squareup.moshi.JsonDataException;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Utility class for manipulating dates in RFC 3339 and ISO 8601 date
 * format.
 */
public final class Iso8601Utils {

    /**
     * GMT has zero offset and no daylight saving, so it stands for UTC here.
     */
    static final TimeZone TIMEZONE_Z = TimeZone.getTimeZone("GMT");

    /**
     * Formats the date in ISO 8601 format in UTC, with milliseconds.
     */
    public static String format(Date date) {
        Calendar calendar = new GregorianCalendar(TIMEZONE_Z, Locale.US);
        calendar.setTime(date);

        // estimate capacity of buffer as close as we can
        int capacity = "yyyy-MM-ddThh:mm:ss.sssZ".length();
        StringBuilder sb = new StringBuilder(capacity);
        // padInt only pads, so a value longer than the width is written in full.
        padInt(sb, calendar.get(Calendar.YEAR), "yyyy".length());
        sb.append('-');
        // Calendar months are 0-based, so January (0) prints as 01.
        padInt(sb, calendar.get(Calendar.MONTH) + 1, "MM".length());
        sb.append('-');
        padInt(sb, calendar.get(Calendar.DAY_OF_MONTH), "dd".length());
        sb.append('T');
        padInt(sb, calendar.get(Calendar.HOUR_OF_DAY), "hh".length());
        sb.append(':');
        padInt(sb, calendar.get(Calendar.MINUTE), "mm".length());
        sb.append(':');
        padInt(sb, calendar.get(Calendar.SECOND), "ss".length());
        sb.append('.');
        padInt(sb, calendar.get(Calendar.MILLISECOND), "sss".length());
        sb.append('Z');
        return sb.toString();
    }

    /**
     * Parse date in RFC 3339 or ISO 8601 format, returning Calendar object representing it.
     *
     * @param date Date to parse
     * @return Calendar parsed
     * @throws JsonDataException if the date cannot be parsed
     */
    public static Calendar toCalendar(String date) {
        try
        {
            // Index into date string
            int offset = 0, year, month, day, hour = 0, minute = 0, second = 0, milliseconds = 0;

            TimeZone tz = null;

            // Fields have fixed widths: 4-digit year and 2-digit month and day. The '-' and ':'
            // separators are optional, so the basic form without them is accepted too.
            year = parseInt(date, offset, offset += 4);

            if (checkOffset(date, offset, '-')) {
                offset += 1;
            }

            month = parseInt(date, offset, offset += 2);

            if (checkOffset(date, offset, '-')) {
                offset += 1;
            }

            day = parseInt(date, offset, offset += 2);

            boolean hasTime = checkOffset(date, offset, 'T');

            // Date-only input with nothing after the day yields midnight in the default time zone,
            // with no zone indicator needed.
            if (!hasTime && (date.length() <= offset)) {
                return new GregorianCalendar(year, month - 1, day);
            }

            if (hasTime)
            {
                offset += 1;
                hour = parseInt(date, offset, offset += 2);

                if (checkOffset(date, offset, ':')) {
                    offset += 1;
                }

                minute = parseInt(date, offset, offset += 2);

                if (checkOffset(date, offset, ':')) {
                    offset += 1;
                }

                //date may have no second / milliseconds
                if (date.length() > offset)
                {
                    // Seconds may be omitted when the zone indicator follows the minutes directly.
                    char c = date.charAt(offset);
                    if (c != 'Z' && c != '+' && c != '-')
                    {
                        second = parseInt(date, offset, offset += 2);

                        // can't compare strictly against '60' here, leap seconds exists
                        if (second > 59 && second < 63)
                        {
                            // Values 60 to 62 are clamped to 59.
                            second = 59;
                        }

                        // milliseconds can be optional in the format
                        if (checkOffset(date, offset, '.'))
                        {
                            offset += 1;
                            // A fraction of any length is accepted, but only its first three
                            // digits count. ".5" gives 500 ms and ".123456" gives 123 ms. offset
                            // then skips all fraction digits.
                            int endOffset = indexOfNonDigit(date, offset + 1); // assume at least one digit
                            int parseEndOffset = Math.min(endOffset, offset + 3); // parse up to 3 digits
                            int fraction = parseInt(date, offset, parseEndOffset);
                            milliseconds = (int)(fraction * Math.pow(10, 3 - (parseEndOffset - offset)));
                            offset = endOffset;
                        }
                    }
                }
            }

            // Every input with a time, or with anything after the day, must end in a zone
            // indicator.
            if (date.length() <= offset) {
                throw new IllegalArgumentException("No time zone indicator");
            }

            char c = date.charAt(offset);

            if (c == 'Z') {
                tz = TIMEZONE_Z;
            } else if (c == '+' || c == '-') {
                String timezoneId = date.substring(offset);
                // skip offset of "+0000"/"+00:00"
                if ("+0000".equals(timezoneId) || "+00:00".equals(timezoneId)) {
                    tz = TIMEZONE_Z;
                } else {
                    // not zero, must construct manually
                    String timezoneOffset = "GMT" + timezoneId;
                    tz = TimeZone.getTimeZone(timezoneOffset);
                    String act = tz.getID();
                    // TimeZone.getTimeZone may fall back to another zone, so verify the result
                    if (!act.equals(timezoneOffset) && !act.replace(":", "").equals(timezoneOffset)) {
                        throw new IndexOutOfBoundsException("Mismatching time zone indicator: " + timezoneOffset + " given, resolves to " + tz.getID());
                    }
                }
            } else {
                throw new IndexOutOfBoundsException("Invalid time zone indicator '" + c + "'");
            }

            Calendar calendar = new GregorianCalendar(tz);
            // Non-lenient means out-of-range fields such as month 13 are not rolled over. Calendar
            // checks them when it computes its time, which is forced below before returning.
            calendar.setLenient(false);
            calendar.set(Calendar.YEAR, year);
            calendar.set(Calendar.MONTH, month - 1);
            calendar.set(Calendar.DAY_OF_MONTH, day);
            calendar.set(Calendar.HOUR_OF_DAY, hour);
            calendar.set(Calendar.MINUTE, minute);
            calendar.set(Calendar.SECOND, second);
            calendar.set(Calendar.MILLISECOND, milliseconds);
            calendar.getTime();
            return calendar;
        }
        catch (IndexOutOfBoundsException | IllegalArgumentException e) {
            throw new JsonDataException("Not an RFC 3339 date: " + date);
        }
    }

    public static Date toDate(String date)
    {
        Calendar calendar = toCalendar(date);
        return calendar.getTime();
    }

    /**
     * Check if the expected character exist at the given offset in the value.
     *
     * @param value the string to check at the specified offset
     * @param offset the offset to look for the expected character
     * @param expected the expected character
     * @return true if the expected character exist at the given offset
     */
    private static boolean checkOffset(String value, int offset, char expected) {
        return (offset < value.length()) && (value.charAt(offset) == expected);
    }

    /**
     * Parse an integer located between 2 given offsets in a string
     *
     * @param value the string to parse
     * @param beginIndex the start index for the integer in the string
     * @param endIndex the end index for the integer in the string
     * @return the int
     * @throws NumberFormatException if the value is not a number
     */
    private static int parseInt(String value, int beginIndex, int endIndex) throws NumberFormatException {
        // Out-of-range bounds throw instead of reading past the string. A short input reaches the
        // catch in toCalendar this way.
        if (beginIndex < 0 || endIndex > value.length() || beginIndex > endIndex) {
            throw new NumberFormatException(value);
        }
        // use same logic as in Integer.parseInt() but less generic we're not supporting negative values
        int i = beginIndex;
        int result = 0;
        int digit;
        if (i < endIndex) {
            digit = Character.digit(value.charAt(i++), 10);
            if (digit < 0) {
                throw new NumberFormatException("Invalid number: " + value.substring(beginIndex, endIndex));
            }
            // Accumulates negatively as Integer.parseInt does, and the sign is flipped on return.
            // An empty range returns 0.
            result = -digit;
        }
        while (i < endIndex) {
            digit = Character.digit(value.charAt(i++), 10);
            if (digit < 0) {
                throw new NumberFormatException("Invalid number: " + value.substring(beginIndex, endIndex));
            }
            result *= 10;
            result -= digit;
        }
        return -result;
    }

    /**
     * Zero pad a number to a specified length
     *
     * @param buffer buffer to use for padding
     * @param value the integer value to pad if necessary.
     * @param length the length of the string we should zero pad
     */
    private static void padInt(StringBuilder buffer, int value, int length) {
        String strValue = Integer.toString(value);
        for (int i = length - strValue.length(); i > 0; i--) {
            buffer.append('0');
        }
        buffer.append(strValue);
    }

    /**
     * Returns the index of the first character in the string that is not a digit, starting at offset.
     */
    private static int indexOfNonDigit(String string, int offset) {
        // Returns the string length when no non-digit follows.
        for (int i = offset; i < string.length(); i++) {
            char c = string.charAt(i);
            if (c < '0' || c > '9') return i;
        }
        return string.length();
    }
}
