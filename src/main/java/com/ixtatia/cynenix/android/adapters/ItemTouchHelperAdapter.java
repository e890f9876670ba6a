/*
 * Callbacks for a row swiped away or dragged to another position.
 */
package com.ixtatia.cynenix.android.adapters;

public interface ItemTouchHelperAdapter {

	void onItemDismiss(int position);

	void onItemMove(int fromPosition, int toPosition);
}
