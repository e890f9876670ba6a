/*
 * Holds shared span instances for relative text sizes (1.2x, 1.4x, 0.9x) and italic style, plus a
 * helper that empties a SpannableStringBuilder so it can be reused.
 */
package de.rendavia.mobileshop.ticketmanager.helper;

import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;

public class SpanUtils {

    private SpanUtils() {
    }

    public static final RelativeSizeSpan SPAN_HEAD = new RelativeSizeSpan(1.2f);

    public static final RelativeSizeSpan SPAN_HEAD2 = new RelativeSizeSpan(1.4f);

    public static final RelativeSizeSpan SPAN_SMALL = new RelativeSizeSpan(0.9f);

    public static final StyleSpan SPAN_ITALIC = new StyleSpan(Typeface.ITALIC);


    public static SpannableStringBuilder clear(SpannableStringBuilder b) {
        // Spans are dropped before the text, and the same builder is returned so calls can chain.
        b.clearSpans();
        b.clear();
        return b;
    }

}
