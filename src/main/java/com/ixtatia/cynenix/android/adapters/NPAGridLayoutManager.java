/*
 * A GridLayoutManager whose only change is returning false from supportsPredictiveItemAnimations.
 * RecyclerView therefore skips its predictive pre-layout pass when it animates adapter changes.
 * All three constructors pass straight to the superclass.
 */
package com.ixtatia.cynenix.android.adapters;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.util.AttributeSet;

public class NPAGridLayoutManager extends GridLayoutManager {

	public NPAGridLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
	}

	public NPAGridLayoutManager(Context context, int spanCount) {
		super(context, spanCount);
	}

	public NPAGridLayoutManager(Context context, int spanCount, int orientation, boolean reverseLayout) {
		super(context, spanCount, orientation, reverseLayout);
	}

	@Override
	public boolean supportsPredictiveItemAnimations() {
		return false;
	}
}
