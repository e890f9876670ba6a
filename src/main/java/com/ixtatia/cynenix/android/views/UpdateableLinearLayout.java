/*
 * Fans a model update out to the Updateable views this LinearLayout contains. When inflation
 * finishes, onFinishInflate walks the child tree once and caches the topmost Updateable in each
 * branch. It descends through plain ViewGroups but stops at any view that is itself Updateable.
 * update then forwards the item to the cached views in child order, and each of them passes it on
 * to its own children.
 */
package com.ixtatia.cynenix.android.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.ixtatia.cynenix.android.views.mytaxi.Updateable;

import java.util.ArrayList;
import java.util.List;

/**
 * {@see UpdateableRelativeLayout}
 */
public class UpdateableLinearLayout<T> extends LinearLayout implements Updateable<T> {
	/**
	 * Set only in onFinishInflate and not rebuilt afterwards, so children added later are not
	 * reached by update.
	 */
	private List<Updateable> updateableViews;

	public UpdateableLinearLayout(Context context) {
		super(context);
	}

	public UpdateableLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public UpdateableLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		updateableViews = findTopLevelUpdateables(this);
	}

	@Override
	public void update(T item) {
		for (Updateable v : updateableViews) {
			v.update(item);
		}
	}

	public List<Updateable> findTopLevelUpdateables(ViewGroup vg) {
		ArrayList<Updateable> res = new ArrayList<>();
		for (int i = 0; i < vg.getChildCount(); i++) {
			View v = vg.getChildAt(i);
			res = findTopLevelUpdateables(v, res);
		}
		return res;
	}

	protected ArrayList<Updateable> findTopLevelUpdateables(View v, ArrayList<Updateable> res) {
		// Children are visited before the view itself is checked, so a plain ViewGroup adds its
		// descendants, while an Updateable ViewGroup is added but never entered.
		if(v instanceof ViewGroup && !(v instanceof Updateable)) {
			ViewGroup vg = ((ViewGroup)v);
			for (int i = 0; i < vg.getChildCount(); i++) {
				View c = vg.getChildAt(i);
				res = findTopLevelUpdateables(c, res);
			}
		}
		Updateable uv = v != null && v instanceof Updateable ? (Updateable<T>) v : null;
		if(uv != null) {
			res.add(uv);
		}
		res.trimToSize();
		return res;
	}
}
