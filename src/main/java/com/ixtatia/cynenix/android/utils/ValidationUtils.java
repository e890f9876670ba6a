/*
 * Static helpers for text fields: an input filter built anew per call, and an email check that
 * rejects null or empty text before matching the pattern.
 */
package com.ixtatia.cynenix.android.utils;

import android.text.InputFilter;
import android.text.TextUtils;
import android.util.Patterns;

public class ValidationUtils {

    /**
     * Drops emoji (and other symbol characters) from typed or pasted text.
     */
    public static InputFilter getEditTextFilterEmoji() {
        return (source, start, end, dest, dstart, dend) -> {
            StringBuilder filtered = new StringBuilder();
            // Steps by code point, one or two chars at a time, so a surrogate pair is judged as
            // one character.
            for (int i = start; i < end; ) {
                int codePoint = Character.codePointAt(source, i);
                int type = Character.getType(codePoint);
                if (type != Character.SURROGATE && type != Character.OTHER_SYMBOL) {
                    filtered.appendCodePoint(codePoint);
                }
                i += Character.charCount(codePoint);
            }
            // Null keeps the source as typed; otherwise the shorter filtered text is inserted
            // instead.
            return filtered.length() == end - start ? null : filtered;
        };
    }

    public static boolean isValidEmail(CharSequence target) {
        return !TextUtils.isEmpty(target) && Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }
}
