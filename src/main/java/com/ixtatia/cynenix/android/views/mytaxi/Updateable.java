package com.ixtatia.cynenix.android.views.mytaxi;

/**
 * This represents a view, for which an update method can be called
 * to adapt views on a model change.
 */
public interface Updateable<T> {
	/**
	 * Containers forward the same item to every collected child, so one call can update a whole
	 * subtree.
	 */
	void update(T item);
}
