/*
 * A URLSpan that keeps its click handling and link color but draws no underline.
 */
package com.ixtatia.cynenix.android.utils;

import android.annotation.SuppressLint;
import android.text.TextPaint;
import android.text.style.URLSpan;

/**
 * Removes the underline from hyperlinks.
 */
@SuppressLint("ParcelCreator")
public class URLSpanNoUnderline extends URLSpan {
    public URLSpanNoUnderline(String url) {
        super(url);
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        super.updateDrawState(ds);
        // Must come after super, because super turns the underline on.
        ds.setUnderlineText(false);
    }
}
