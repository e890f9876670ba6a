/*
 * Restricts text input by character class and by total length. The letters or numeric type rejects
 * a whole inserted chunk if any character fails, and a nonzero digit count caps the field's length
 * by truncating the insertion.
 */
package de.rendavia.mobileshop.ticketmanager.helper;

import android.text.InputFilter;
import android.text.Spanned;

public class DecimalDigitsInputFilter implements InputFilter {
    private int mDigits;
    private String mInputType;


    public DecimalDigitsInputFilter(String inputType, int digits) {
        mDigits = digits;
        mInputType = inputType;
    }

    @Override
    public CharSequence filter(CharSequence source, int sourceStart,
                               int sourceEnd, Spanned dest, int destStart, int destEnd) {

        // Allow letters only
        if (mInputType != null && mInputType.equals("letters")) {
            for (int i = sourceStart; i < sourceEnd; i++) {
                if (!Character.isLetter(source.charAt(i))) {
                    // An empty result drops the entire insertion, not just the offending
                    // characters.
                    return "";
                }
            }
        }

        // Allow digits only
        if (mInputType != null && mInputType.equals("numeric")) {
            for (int i = sourceStart; i < sourceEnd; i++) {
                if (!Character.isDigit(source.charAt(i))) {
                    return "";
                }
            }
        }


        // Return when there is no restriction
        if (mDigits == 0) {
            // Returning null accepts the source unchanged.
            return null;
        }

        // Prevent input, if digit is full
        int keep = mDigits - (dest.length() - (destEnd - destStart));
        // keep is how many characters still fit once the replaced range is removed; limit 4 with 3
        // characters present and nothing selected gives 1, so pasting 12 keeps only 1.
        if (keep <= 0) {
            return "";
        }
        if (keep < sourceEnd - sourceStart) {
            return source.subSequence(sourceStart, sourceStart + keep);
        }

        return null;
    }
}
