/*
 * Shows the name of a PlaceSearch result, and handles only results whose first type equals the
 * lowercased ADDRESS constant.
 */
package com.ixtatia.cynenix.android.views;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import com.ixtatia.cynenix.android.models.PlaceSearch;
import com.ixtatia.cynenix.android.models.PlaceType;

public class PlaceTextView extends AppCompatTextView {

    public PlaceTextView(Context context) {
        super(context);
    }

    public PlaceTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PlaceTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setPlace(PlaceSearch result) {
        // A null result leaves the current text unchanged.
        if (result == null) return;

        if (result.types.get(0).equals(PlaceType.ADDRESS.toString().toLowerCase())) {
            this.setText(result.name);
        } else {
            // Any other first type throws, so callers must pass address results only. An empty
            // types list also fails earlier, at get(0).
            throw new IllegalArgumentException("Subtype not configured yet: " + PlaceSearch.class.getSimpleName());
        }
    }
}
