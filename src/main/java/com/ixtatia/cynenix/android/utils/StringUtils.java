package com.ixtatia.cynenix.android.utils;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.ixtatia.cynenix.android.R;
import com.ixtatia.cynenix.android.models.v9.OrderProgressState;
import com.google.android.gms.maps.model.LatLng;
import com.google.common.base.Preconditions;

import java.math.BigDecimal;
import java.text.Normalizer;
import java.text.NumberFormat;
import java.util.Currency;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Utility methods for string manipulation.
 *
 */
public class StringUtils {

    private static final String LOG_TAG = "StringUtils";

    private StringUtils() {
    }

    /**
     * Removes all the URLSpans from the given spannable by converting them into a URLSpanNoUnderline
     */
    public static void removeUnderlines(Spannable spannable) {
        URLSpan[] spans = spannable.getSpans(0, spannable.length(), URLSpan.class);

        for (URLSpan urlSpan : spans) {
            int start = spannable.getSpanStart(urlSpan);
            int end = spannable.getSpanEnd(urlSpan);

            spannable.removeSpan(urlSpan);
            spannable.setSpan(new URLSpanNoUnderline(urlSpan.getURL()), start, end, 0);
        }
    }

    /**
     * Format the amount with the given currency according to locale.
     *
     * @param amount   the amount in given currency
     * @param currency the currency
     * @return formatted string
     */
    public static String formatCurrency(BigDecimal amount, Currency currency) {
        // Separators and symbol placement follow the device's default locale.
        NumberFormat numberFormat = NumberFormat.getCurrencyInstance();
        numberFormat.setMaximumFractionDigits(2);
        numberFormat.setCurrency(currency);
        return numberFormat.format(amount);
    }

    /**
     * Format the amount with the given currency according to locale.
     *
     * @param amount   the amount in given currency
     * @param currency the currency
     * @return formatted string
     */
    public static String formatCurrency(Float amount, Currency currency) {
        NumberFormat numberFormat = NumberFormat.getCurrencyInstance();
        numberFormat.setMaximumFractionDigits(2);
        numberFormat.setCurrency(currency);
        return numberFormat.format(amount);
    }

    public static String getOrderProgressStateText(Context context, OrderProgressState orderProgressState) {
        switch (orderProgressState) {
            case ACCEPTED:
                return context.getString(R.string.order_progress_accepted);
            case APPROACH:
                return context.getString(R.string.order_progress_approach);
            case ARRIVAL:
                return context.getString(R.string.order_progress_arrival);
            case CANCELED:
                return context.getString(R.string.order_progress_canceled);
            case CLOSED:
                return context.getString(R.string.order_progress_closed);
            case CONFIRMED:
                return context.getString(R.string.order_progress_confirmed);
            case FINISHED:
                return context.getString(R.string.order_progress_finished);
            case PAYING:
                return context.getString(R.string.order_progress_paying);
            case RATED:
                return context.getString(R.string.order_progress_rated);
            case STARTED:
                return context.getString(R.string.order_progress_started);
            case REQUESTED:
                return context.getString(R.string.order_progress_requested);
            case OFFER:
                return context.getString(R.string.order_progress_requested);
            case UNKNOWN:
                return "";
            case CARRYING:
                return context.getString(R.string.order_progress_started);
            case ACCOMPLISHED:
                return context.getString(R.string.order_progress_finished);
        }
        // A null state throws at the switch. Constants not listed above get an empty string. OFFER
        // shares the requested text, CARRYING the started text and ACCOMPLISHED the finished text.
        return "";
    }

    /**
     * Modifies the given TextView such that it interprets every text between two underscores as a link with the given
     * OnClickListener.
     */
    public static void clickifyUnderscores(TextView view, ClickSpan.OnClickListener... listeners) {
        String text = view.getText().toString();

        // The spannable has the underscores removed, so indexes in text do not match it. Each link
        // is therefore located by searching the stripped string.
        SpannableString spannableString = new SpannableString(text.replaceAll("_", ""));

        int currentIndex = 0;
        for (ClickSpan.OnClickListener listener : listeners) {
            ClickSpan clickSpan = new ClickSpan(listener);
            int firstIndex = text.indexOf('_', currentIndex);
            // With firstIndex at -1 this searches from 0, but the check below rejects that case.
            int secondIndex = text.indexOf('_', firstIndex + 1);

            if (firstIndex < 0 || secondIndex < 0) {
                Log.w(LOG_TAG, "There is no marker to replace the link with!");
                // currentIndex is not advanced, so every later listener also finds no marker.
                continue;
            }

            String link = text.substring(firstIndex + 1, secondIndex);
            // The text between the markers is compiled as a regex, so characters like '.' or '('
            // act as pattern syntax. The first match anywhere in the string is used, which may not
            // be the marked spot.
            Matcher matcher = Pattern.compile(link).matcher(spannableString);

            if (!matcher.find()) {
                // Returning here skips setText, so spans added for earlier listeners are not shown
                // either.
                return;
            }

            spannableString.setSpan(clickSpan, matcher.start(), matcher.end(),
                    Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            currentIndex = secondIndex + 1;
        }

        view.setText(spannableString);
        view.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Modifies the given TextView such that it interprets every text between two occurrences of an
     * underscore as a link with the corresponding pattern.
     *
     * @param text the text to linkify as a String
     */
    public static void linkifyUnderscores(String text, TextView view, String... patterns) {

        // clear text, linkify action does not actually replace the text
        view.setText(text.replaceAll("_", ""));

        int currentIndex = 0;
        for (String pattern : patterns) {

            int firstIndex = text.indexOf('_', currentIndex);
            int secondIndex = text.indexOf('_', firstIndex + 1);

            if (firstIndex < 0 || secondIndex < 0) {
                Log.w(LOG_TAG, "There is no marker to replace the link with!");
                continue;
            }

            // extract text between two underscores
            int start = firstIndex + 1;
            int end = secondIndex;
            String link = text.substring(start, end);
            // Applies to the view's stripped text. As above, the marked text is used as a regex.
            CynenixLinkify.addLinks(view, Pattern.compile(link), pattern);

            currentIndex = secondIndex + 1;
        }
    }

    public static void linkifyAll(TextView view, String pattern) {
        // ".*" matches the whole text, so the entire text becomes one link.
        CynenixLinkify.addLinks(view, Pattern.compile(".*"), pattern);
    }

    /**
     * Apply the underline style to the part of the text that matches the pattern.
     *
     * @param text    string containing only one occurrence of a substring that matches the pattern.
     * @param pattern exact part of the text string that should be underlined
     */
    public static SpannableString underlinePattern(String text, String pattern) {
        int start = text.indexOf(pattern);
        // Throws IllegalArgumentException when the pattern is absent. Only the first occurrence is
        // underlined.
        Preconditions.checkArgument(start >= 0, "could not find pattern in text string");

        SpannableString spannableString = new SpannableString(text);
        spannableString.setSpan(new UnderlineSpan(), start, pattern.length() + start, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    public static String toTwoDecimal(float f) {
        // Uses the default locale's decimal separator and appends a trailing space. For example,
        // 3.14159f gives "3.14 ".
        return String.format("%.2f ", f);
    }

    public static LatLng toLatLng(String latLngString) {
        // Needs exactly one comma. parseDouble trims spaces, so "52.5, 13.4" parses.
        String[] latLngValues = latLngString.split(",");

        if (latLngValues.length != 2) {
            throw new IllegalArgumentException(latLngString);
        }

        Double latitude = Double.parseDouble(latLngValues[0]);
        Double longitude = Double.parseDouble(latLngValues[1]);

        return new LatLng(latitude, longitude);
    }

    public static String addDigitsBeforeLastFour(String lastFourDigits) {
        return "**** **** **** " + lastFourDigits;
    }

    public static String replaceUmlaut(String input) {
        String result = input.replace("ü", "ue");
        result = result.replace("ö", "oe");
        result = result.replace("ä", "ae");
        result = result.replace("ß", "ss");
        // Capitals followed by a lowercase letter or space become mixed case ("Über" -> "Ueber").
        // The plain replacements after this turn the rest into all caps ("ÜBER" -> "UEBER"), so
        // the regex steps must run first.
        result = result.replaceAll("Ü(?=[a-zäöüß ])", "Ue");
        result = result.replaceAll("Ö(?=[a-zäöüß ])", "Oe");
        result = result.replaceAll("Ä(?=[a-zäöüß ])", "Ae");
        result = result.replace("Ü", "UE");
        result = result.replace("Ö", "OE");
        result = result.replace("Ä", "AE");
        return result;
    }

    public static String sanitize(String input) {
        String decomposed = Normalizer.normalize(input, Normalizer.Form.NFD);
        // NFD splits "é" into "e" plus a combining mark, and the mark is then dropped. Non-ASCII
        // characters with no decomposition, such as "ß", vanish entirely.
        String sanitized = decomposed.replaceAll("[^\\p{ASCII}]", "");
        return sanitized;
    }

    public static class ClickSpan extends ClickableSpan {

        private OnClickListener listener;

        public ClickSpan(OnClickListener listener) {
            this.listener = listener;
        }

        public interface OnClickListener {
            void onClick();
        }

        @Override
        public void onClick(View widget) {
            // A null listener makes clicks do nothing.
            if (listener != null) {
                listener.onClick();
            }
        }
    }
}
