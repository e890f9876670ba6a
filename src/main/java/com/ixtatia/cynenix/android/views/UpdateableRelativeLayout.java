package com.ixtatia.cynenix.android.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.ixtatia.cynenix.android.views.mytaxi.Updateable;

import java.util.ArrayList;
import java.util.List;

/**
 * This {@link RelativeLayout} implements {@link Updateable}, however only if it has at
 * least one child element, which is also {@link Updateable}. And then
 * only the top level {@link Updateable}'s are gathered and those are
 * updated on update of this class.
 * 
 * This should keep updates sane, on the one hand we don't
 * update the child views too often, but we don't have to keep
 * track (by hand) of updates of every child element.
 * 
 * Note that the subview tree is searched once, when inflation has finished.
 */
public class UpdateableRelativeLayout<T> extends RelativeLayout implements Updateable<T> {

	/**
	 * Filled once in onFinishInflate and null before that, so update must only be called after
	 * inflation. Views added later are not part of it.
	 */
	private List<Updateable> updateableViews;

	public UpdateableRelativeLayout(Context context) {
		super(context);
	}
	
	public UpdateableRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public UpdateableRelativeLayout(Context context, AttributeSet attr, int defStyle) {
		super(context, attr, defStyle);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Runs after super, so every inflated child exists when the tree is scanned.
		updateableViews = findTopLevelUpdateables(this);
	}
	
	@Override
	public void update(T item) {
		for (Updateable v : updateableViews) {
			v.update(item);
		}	
	}
	
	/**
	 * Finds all sub views, which are updatable and gathers them
	 * 
	 * <b>Note:</b> Only the first level {@link Updateable}'s are gathered
	 * all lower levels need to be notified by the respective parents.
	 * 
	 * @param vg The view, in which the {@link Updateable} objects are searched
	 * @return The {@link Updateable} views within vg
	 */
	private List<Updateable> findTopLevelUpdateables(ViewGroup vg) {
		ArrayList<Updateable> res = new ArrayList<>();
		for (int i = 0; i < vg.getChildCount(); i++) {
			
			View v = vg.getChildAt(i);
			res = findTopLevelUpdateables(v, res);
		}
		return res;
	}
	
	private ArrayList<Updateable> findTopLevelUpdateables(View v, ArrayList<Updateable> res) {
		// An Updateable ViewGroup is collected as a leaf and not entered. Its own update reaches
		// its children, so each view is updated once per call.
		if(v instanceof ViewGroup && !(v instanceof Updateable)) {
			ViewGroup vg = ((ViewGroup)v);
			for (int i = 0; i < vg.getChildCount(); i++) {
				View c = vg.getChildAt(i);
				res = findTopLevelUpdateables(c, res);
			}
		}
		// A non-Updateable group is never added itself; only its matching descendants are. The
		// result keeps depth-first child order, which is the order updates are sent.
		Updateable uv = v != null && v instanceof Updateable ? (Updateable<T>) v : null;
		if(uv != null) {
			res.add(uv);
		}
		res.trimToSize();
		return res;
	}
}
