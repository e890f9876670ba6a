package de.rendavia.mobileshop.ticketmanager.helper;

import android.content.Context;

import de.rendavia.mticket.common.LogCat;
import de.tickeos.mobileshop.ticketmanager.cynenix.R;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * DateFormatter provides some functionality to format dates. So is able to convert Po dateformat strings
 * to java SimpleDateFormat strings.
 * <p/>
 * The converted format string is passed to a SimpleDateFormat object with the corresponding locale.
 */
public class DateFormatter {
    /** DEBUG_TAG */
    private static final String TAG = DateFormatter.class.getSimpleName();

    /** default date + time formatting */
    private static final String FALLBACK_PATTERN = "dd.MM.yyyy HH:mm:ss";

    /** Format (C- and PHP-like) Strings --> SimpleDateFormat */
    private static final Map<String, String> replacements;

    static {
        // Keys must not overlap, because HashMap iteration order is arbitrary. Each key is a full
        // three-character token, so the order of replacement does not matter.
        Map<String, String> map = new HashMap<String, String>();

        map.put("%tA", "EEEE");
        map.put("%ta", "EEE");
        map.put("%tB", "MMMM");
        map.put("%tb", "MMM");
        map.put("%th", "MMM");
        // %tC and %tN map to empty strings, so they are removed from the output pattern.
        map.put("%tC", "");
        map.put("%td", "dd");
        map.put("%te", "d");
        map.put("%tD", "MM/dd/yy");
        map.put("%tF", "yyyy-MM-dd");
        map.put("%tj", "DDD");
        map.put("%tm", "MM");
        map.put("%tw", "u");
        map.put("%tY", "yyyy");
        map.put("%ty", "yy");
        map.put("%tH", "HH");
        map.put("%tI", "hh");
        map.put("%tk", "H");
        map.put("%tl", "h");
        map.put("%tM", "mm");
        map.put("%tS", "ss");
        map.put("%tL", "SSS");
        map.put("%tN", "");
        map.put("%tp", "a");
        map.put("%Tp", "a");
        map.put("%tz", "Z");
        map.put("%tZ", "z");
        // extra ones
        map.put("%tR", "HH:mm");
        map.put("%tT", "HH:mm:ss");
        map.put("%tr", "hh:mm:ss a");

        replacements = Collections.unmodifiableMap(map);
    }

    public static String getReadableDateTime(Context context, Date date, String pattern, Locale locale) {
        return getReadableDateTime(context, date, pattern, locale, getFallback(locale));
    }

    public static String getReadableDateTime(Context context, Date date, String pattern, Locale locale, SimpleDateFormat fallback) {
        // When the pattern equals the localized "immediately" text, it is returned as-is instead
        // of being used as a format.
        if (pattern != null && pattern.equals(context.getString(R.string.validity_immediatelty))) {
            return pattern;
        }
        String readableDateTime;

        try {
            readableDateTime = getSimpleDateFormat(pattern, locale, fallback).format(date);
        }
        catch (Exception e) {
            // A format failure is retried with the fixed fallback pattern built fresh for the
            // locale, not with the caller's fallback; a null date gives an empty string.
            LogCat.e(TAG, e.getMessage());
            // simply call the default fallback to ensure the default formatter does not fail
            readableDateTime = date != null ? getFallback(locale).format(date) : "";
        }
        return readableDateTime;
    }

    /**
     * Translates %t tokens into SimpleDateFormat letters. Example: "%td.%tm.%ty %tH:%tM" becomes
     * "dd.MM.yy HH:mm". Text that is not a token is passed on unchanged.
     */
    public static SimpleDateFormat getSimpleDateFormat(String formatStr, Locale locale, SimpleDateFormat fallback) {
        LogCat.v(TAG, "getSimpleDateFormat() input format: " + formatStr + " locale: " + locale.toString());
        SimpleDateFormat sdf;
        try {
            // A null formatStr throws here, which is caught, and the caller's fallback is
            // returned.
            String fs = new String(formatStr);

            for (String key : replacements.keySet()) {
                if (formatStr.contains(key)) {
                    // replaceAll reads the key as a regex. The keys contain no metacharacters and
                    // the values contain no '$', so both are taken literally.
                    fs = fs.replaceAll(key, replacements.get(key));
                }
            }
            LogCat.v(TAG, "getSimpleDateFormat() output format: " + fs);
            sdf = new SimpleDateFormat(fs, locale);

        } catch (Exception e) {
            LogCat.e(TAG, "error: " + e.getMessage());

            // use fallback format string
            sdf = fallback;
        }
        return sdf;
    }

    protected static SimpleDateFormat getFallback(Locale locale) {
        return new SimpleDateFormat(FALLBACK_PATTERN, locale);
    }
}
