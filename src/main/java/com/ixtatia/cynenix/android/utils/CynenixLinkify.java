/*
 * Wraps every match of a regular expression in a TextView's text in a URLSpan that points at one
 * fixed URL, then makes the view react to taps on those links. The public addLinks copies the
 * view's text into a SpannableString. The private overload walks the matches and spans each one.
 * Only when at least one match was found is the spanned text written back and a LinkMovementMethod
 * installed.
 */
package com.ixtatia.cynenix.android.utils;

import android.support.annotation.NonNull;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;
import android.text.style.URLSpan;
import android.widget.TextView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Class to auto-format all matching links.
 */
public class CynenixLinkify {

    /**
     * Auto-format links to create hot links.
     *
     * @param textView the text view to work with.
     * @param pattern  the pattern to match.
     * @param scheme   the URL every match links to
     */
    public static void addLinks(@NonNull TextView textView, @NonNull Pattern pattern, @NonNull String scheme) {
        SpannableString spannable = SpannableString.valueOf(textView.getText());
        // Text with no matches is left on the view untouched, and its movement method is not
        // changed.
        if (addLinks(spannable, pattern, scheme)) {
            textView.setText(spannable);
            // Spans alone do not react to touches; the movement method is what turns a tap into
            // opening the URL.
            addLinkMovementMethod(textView);
        }
    }

    /**
     * Every match gets the same URL, whatever text it covers; for example, the pattern \d+ on
     * "a12b3" spans [1,3) and [4,5). Returns true as soon as find() has succeeded once.
     */
    private static boolean addLinks(@NonNull Spannable spannable, @NonNull Pattern p, @NonNull String scheme) {
        boolean hasMatches = false;

        Matcher m = p.matcher(spannable);

        while (m.find()) {
            int start = m.start();
            int end = m.end();

            applyLink(scheme, start, end, spannable);
            hasMatches = true;
        }

        return hasMatches;
    }

    private static void applyLink(@NonNull String scheme, int start, int end, @NonNull Spannable spannable) {
        URLSpan urlSpan = new URLSpan(scheme);
        // Exclusive at both ends, so text later inserted right at the start or end of a match is
        // not pulled into the link.
        int flag = Spannable.SPAN_EXCLUSIVE_EXCLUSIVE;
        spannable.setSpan(urlSpan, start, end, flag);
    }

    private static void addLinkMovementMethod(@NonNull TextView t) {
        MovementMethod m = t.getMovementMethod();
        // An existing LinkMovementMethod is kept; any other or missing one is replaced, but only
        // while the view's linksClickable setting is true.
        if ((m == null) || !(m instanceof LinkMovementMethod)) {
            if (t.getLinksClickable()) {
                t.setMovementMethod(LinkMovementMethod.getInstance());
            }
        }
    }

}
