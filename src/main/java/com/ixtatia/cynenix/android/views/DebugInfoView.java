/*
 * TextView that hides itself in every constructor, so it takes no layout space until code makes it
 * visible.
 */
package com.ixtatia.cynenix.android.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A text view that is always hidden.
 */
public class DebugInfoView extends TextView {
    public DebugInfoView(Context context) {
        super(context);
        init();
    }

    public DebugInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public DebugInfoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // GONE, unlike INVISIBLE, also frees the view's space.
        setVisibility(GONE);
    }
}
