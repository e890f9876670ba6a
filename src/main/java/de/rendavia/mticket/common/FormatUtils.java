package de.rendavia.mticket.common;

import de.rendavia.mticket.backend.BackendManager;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.Currency;
import java.util.Locale;

public class FormatUtils {

    /**
     * Utility methods class.
     */
    private FormatUtils() {
    }

    /**
     * Format price to string using {@link NumberFormat} and the currency
     * of the active backend
     *
     * @param price Price in BigDecimal
     * @param loc Locale format.
     * @return price in Currency format
     */
    public static String formatPrice(BigDecimal price, Locale loc) {
        // Takes the currency code from the active backend. Currency.getInstance throws
        // IllegalArgumentException for a code it does not know.
        return formatPrice(price, BackendManager.getActiveBackend().getCurrency(), loc);
    }

    /**
     * Format price to string using {@link NumberFormat} and specific
     * {@link Currency}
     *
     * @param price Price in BigDecimal
     * @param curr Currency code.
     * @param loc Locale format.
     * @return price in Currency format
     */
    public static String formatPrice(BigDecimal price, String curr, Locale loc) {
        // curr must be an ISO 4217 code; null makes Currency.getInstance throw
        // NullPointerException.
        return formatPrice(price, Currency.getInstance(curr), loc);
    }

    /**
     * Format price to string using {@link NumberFormat} and specific
     * {@link Currency}
     *
     * @param price Price in BigDecimal
     * @param curr Currency, or null for the currency of the locale.
     * @param loc Locale format.
     * @return price in Currency format
     */
    public static String formatPrice(BigDecimal price, Currency curr, Locale loc) {
        if (loc == null) {
            loc = Locale.getDefault();
        }

        if (curr == null) {
            // Currency.getInstance(Locale) throws IllegalArgumentException for a locale without a
            // country.
            curr = Currency.getInstance(loc);
        }

        NumberFormat format = NumberFormat.getCurrencyInstance(loc);
        // The locale decides separators and symbol position, the currency decides the symbol and
        // fraction digits; 12.5 EUR with Locale.GERMANY gives "12,50 €".
        format.setCurrency(curr);
        return format.format(price);
    }

}
