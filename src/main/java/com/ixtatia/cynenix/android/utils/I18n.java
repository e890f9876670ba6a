/*
 * Builds localized, user-facing strings: relative date and time phrases, departure countdowns,
 * currency amounts, taxi booking status texts, line numbers and reformatted dates. Most methods
 * read string resources and date formats through the application context held by CynenixApp, and
 * number and date output follows the device's default locale. Day and minute differences come from
 * TimeUtils and are measured against the current time at the moment of each call.
 */
package com.ixtatia.cynenix.android.utils;

import android.content.Context;
import android.text.format.DateFormat;
import android.text.format.DateUtils;

import com.ixtatia.cynenix.android.CynenixApp;
import com.ixtatia.cynenix.android.R;
import com.ixtatia.cynenix.android.models.booking.BookingMyTaxiRequest;
import com.ixtatia.cynenix.android.models.v9.Price;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class I18n
{
    /**
     * Resolves a resource with format arguments through the application context, the same context
     * used for resource lookups throughout this class.
     */
    private static String getString(int id, Object... args)
    {
        return CynenixApp.Companion.getAppContext().getString(id, args);
    }

    /**
     * Starts with date1 as a relative phrase. When date2 falls on the same day by
     * TimeUtils.getDiffInDays, only its clock time is added. On a different day, date2 gets its
     * own full phrase, lowercased because it sits mid-sentence. A null date2 returns the first
     * phrase alone.
     */
    public static String getDateTimeRangeLabel(Calendar date1, Calendar date2)
    {
        String dateTimeSentence1 = getDateTimeSentencePart(date1);

        if (date2 == null)
        {
            return dateTimeSentence1;
        }

        String dateTimeSentence2 = DateUtils.formatDateTime(CynenixApp.Companion.getAppContext(), date2.getTimeInMillis(), DateUtils.FORMAT_SHOW_TIME);
        int diff = TimeUtils.getDiffInDays(date1, date2);

        if (diff != 0)
        {
            dateTimeSentence2 = getDateTimeSentencePart(date2).toLowerCase(Locale.getDefault());
        }

        return getString(R.string.mCommon_XT1T2, dateTimeSentence1, dateTimeSentence2);
    }

    /**
     * Both ends appear as clock times only, with no day wording; neither argument may be null.
     */
    public static String getDateTimeRangeLabelWithoutDate(Calendar date1, Calendar date2)
    {
        String dateTimeSentence1 = DateUtils.formatDateTime(CynenixApp.Companion.getAppContext(), date1.getTimeInMillis(), DateUtils.FORMAT_SHOW_TIME);
        String dateTimeSentence2 = DateUtils.formatDateTime(CynenixApp.Companion.getAppContext(), date2.getTimeInMillis(), DateUtils.FORMAT_SHOW_TIME);

        return getString(R.string.mCommon_XT1T2, dateTimeSentence1, dateTimeSentence2);
    }

    /**
     * The day difference from now picks the phrase: 0 uses the today string, 1 the tomorrow
     * string, -1 mCommon_XAgo_st, and any other value a numeric date with year followed by the
     * time.
     */
    public static String getDateTimeSentencePart(Calendar date)
    {
        int diff = TimeUtils.getDiffInDays(Calendar.getInstance(), date);
        String timeStr = DateUtils.formatDateTime(CynenixApp.Companion.getAppContext(), date.getTimeInMillis(), DateUtils.FORMAT_SHOW_TIME);

        switch (diff) {
            case 0:
                return getString(R.string.mCommon_today_st, timeStr);
            case 1:
                return getString(R.string.mCommon_tomorrow_st, timeStr);
            case -1:
                return getString(R.string.mCommon_XAgo_st, timeStr);
            default:
                String dateStr = DateUtils.formatDateTime(CynenixApp.Companion.getAppContext(), date.getTimeInMillis(), DateUtils.FORMAT_NUMERIC_DATE | DateUtils.FORMAT_SHOW_YEAR);
                return getString(R.string.mCommon_XTimeDateTime, dateStr, timeStr);
        }
    }

    /**
     * Same day selection as getDateTimeSentencePart, but with the all_today, all_tomorrow and
     * mCommon_XTimeDepartures resources; the -1 case shares mCommon_XAgo_st.
     */
    public static String getDateTimeSentencePart2(Calendar date)
    {
        int diff = TimeUtils.getDiffInDays(Calendar.getInstance(), date);
        String timeStr = DateUtils.formatDateTime(CynenixApp.Companion.getAppContext(), date.getTimeInMillis(), DateUtils.FORMAT_SHOW_TIME);

        switch (diff) {
            case 0:
                return getString(R.string.all_today, timeStr);
            case 1:
                return getString(R.string.all_tomorrow, timeStr);
            case -1:
                return getString(R.string.mCommon_XAgo_st, timeStr);
            default:
                String dateStr = DateUtils.formatDateTime(CynenixApp.Companion.getAppContext(), date.getTimeInMillis(), DateUtils.FORMAT_NUMERIC_DATE | DateUtils.FORMAT_SHOW_YEAR);
                return getString(R.string.mCommon_XTimeDepartures, dateStr, timeStr);
        }
    }

    public static String getDepartureTime(Calendar date)
    {
        // Minutes until date; anything below one, including a time already past, reads as now.
        int diffInMinutes = TimeUtils.getDiffInMinutes(Calendar.getInstance(), date);

        if (diffInMinutes < 1) {
            return CynenixApp.Companion.getAppContext().getString(R.string.all_now);
        }

        if (diffInMinutes < 60) {
            return CynenixApp.Companion.getAppContext().getString(R.string.mCommon_XMinutes, diffInMinutes);
        }

        // An hour or more becomes hours and zero-padded minutes, e.g. 135 minutes gives 135 / 60 =
        // 2 and 135 % 60 = 15, so 2:15.
        String timeStr = String.format("%d:%02d", diffInMinutes / 60, diffInMinutes % 60);
        return CynenixApp.Companion.getAppContext().getString(R.string.mCommon_XHours, timeStr);
    }

    /**
     * Uses only the first two entries, one per line; an empty list gives an empty string.
     */
    public static String getDeparturesTimeWidget(List<Calendar> calendars) {
        StringBuilder sb = new StringBuilder();
        // One now for all entries, so both lines are measured from the same instant.
        Calendar now = Calendar.getInstance();

        List<Calendar> subList = calendars.size() > 2 ? calendars.subList(0, 2) : calendars;

        for (int i = 0; i < subList.size(); i++) {
            if(i > 0) {
                sb.append("\n");
            }
            int diffInMinutes = TimeUtils.getDiffInMinutes(now, subList.get(i));

            if (diffInMinutes < 1) {
                sb.append(CynenixApp.Companion.getAppContext().getString(R.string.all_now));
            } else if (diffInMinutes > 60) {
                sb.append(DateUtils.formatDateTime(CynenixApp.Companion.getAppContext(), subList.get(i).getTimeInMillis(), DateUtils.FORMAT_SHOW_TIME));
            } else {
                sb.append(diffInMinutes);
            }
        }
        return sb.toString();
    }

    /**
     * With keepNull false, a missing price, a missing gross or a zero amount returns null instead
     * of a string. Both formatters fix exactly two fraction digits in the default locale;
     * withSymbol uses the currency format and the price's own currency when one is set.
     */
    public static String formatCurrency(Price price, boolean withSymbol, boolean keepNull, boolean drop5subDecimals)
    {
        if (!keepNull && (price == null || price.gross == null || price.gross.signum() == 0))
        {
            return null;
        }

        NumberFormat formatter;
        if (withSymbol) // TODO check whether we use currency symbol!
        {
            formatter = NumberFormat.getCurrencyInstance(Locale.getDefault());
            formatter.setMaximumFractionDigits(2);
            formatter.setMinimumFractionDigits(2);
            if (price.currency != null)
            {
                formatter.setCurrency(price.currency);
            }
        }
        else
        {
            formatter = NumberFormat.getNumberInstance(Locale.getDefault());
            formatter.setMaximumFractionDigits(2);
            formatter.setMinimumFractionDigits(2);
        }

        if (Price.Type.APPROXIMATE.equals(price.type) && drop5subDecimals)
        {
            BigDecimal rounded = price.gross.setScale(0, RoundingMode.CEILING);
            int wholeEuroPrice = rounded.intValue();
        }

        // Gross is formatted with the two-digit rule, so 12.5 is shown as 12.50 before any
        // approximate-price trimming.
        String formattedPrice = formatter.format(price.gross);

        if (Price.Type.APPROXIMATE.equals(price.type) && drop5subDecimals)
        {
            // For approximate prices this drops a separator followed by exactly two digits (the
            // decimals), so "12.50" becomes "12" and "1.234,50" becomes "1.234". The value is cut,
            // not rounded.
            formattedPrice = formattedPrice.replaceAll("[,|.][0-9]{2}(?![0-9])", "");
        }

        return formattedPrice;
    }

    /**
     * Each listed booking state maps to its status text; any other state falls to the pending
     * text, and a null status throws from the enum switch.
     */
    public static String getMessageForMyTaxiBookingStatus(BookingMyTaxiRequest.BookingMyTaxiState status)
    {
        switch (status)
        {
            case OFFER:
                return getString(R.string.book_bb_status_taxi_searching);
            case ACCEPTED:
                return getString(R.string.book_bb_status_taxi_ordered);
            case APPROACH:
                return getString(R.string.book_bb_status_taxi_starting);
            case ARRIVAL:
                return getString(R.string.book_bb_status_taxi_arrived);
            case CARRYING:
                return getString(R.string.book_bb_status_taxi_onboard);
            case PAYING:
                return getString(R.string.book_bb_status_taxi_payment);
            case ACCOMPLISHED:
                return getString(R.string.book_bb_status_taxi_finished);
            case CANCELED:
                return getString(R.string.book_bb_status_taxi_canceled);
            default:
                return getString(R.string.book_bb_status_taxi_pending);
        }
    }

    /**
     * Removes every occurrence of "Bus ", e.g. "Bus 42" becomes "42"; other text comes back
     * unchanged.
     */
    public static String formatLineNumber(String rawNumber)
    {
        return rawNumber.replace("Bus ", "");
    }

    public static String formatDateString(String dateString, Context context) {

        // Expects yyyy-MM-dd input. The output follows the date format configured for context. A
        // parse failure is logged and the string is returned unchanged.
        SimpleDateFormat indianDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        Date dateObject = null;

        try {
            dateObject = indianDateFormat.parse(dateString);
        } catch (ParseException e) {
            LogUtil.e(e.getMessage());
            return dateString;
        }

        return DateFormat.getDateFormat(context).format(dateObject);
    }
}
