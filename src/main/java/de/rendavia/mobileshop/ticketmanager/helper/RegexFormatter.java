package de.rendavia.mobileshop.ticketmanager.helper;

import java.util.regex.Pattern;

public class RegexFormatter {


    public static final Pattern REGEX_TRANSFROM_PATTERN = Pattern.compile("^/(.+)/([isum]*)$", Pattern.DOTALL);

    /**
     * creates a Java Pattern from the PHP style pattern strings, e.g. "/abc/".
     * @param patternString PHP style pattern, optionally followed by modifiers (i, s, u, m)
     * @return a pattern
     */
    public static Pattern createPatternFromPHP(String patternString) {
        String pattern, modfStr;
        int position, endPosition;
        pattern = patternString;
        modfStr = "";
        endPosition = 0;
        position = pattern.indexOf("/");
        if (position >= 0) {
            endPosition = pattern.lastIndexOf("/");
        }
        // A lone slash, or a single slash at index 0, means there are no delimiters.
        if ((endPosition > 0) && (position != endPosition)) {
            pattern = pattern.substring(position + 1, endPosition);
            if (patternString.length() > endPosition) {
                modfStr = patternString.substring(endPosition + 1);
            }
        } else {
            pattern = patternString; // no delimiters: use the whole string
        }
        int flags = 0;
        if (modfStr.contains("i")) {
            flags |= Pattern.CASE_INSENSITIVE;
        }
        if (modfStr.contains("s")) {
            flags |= Pattern.DOTALL;
        }
        // 'u' enables Unicode case folding. Modifier letters other than i, s, u and m are ignored.
        if (modfStr.contains("u")) {
            flags |= Pattern.UNICODE_CASE;
        }
        if (modfStr.contains("m")) {
            flags |= Pattern.MULTILINE;
        }
        // An invalid expression throws PatternSyntaxException to the caller.
        return Pattern.compile(pattern, flags);
    }

}
