/*
 * Lets the user swipe list rows toward the start edge to dismiss them, forwarding swipe and move
 * events to an ItemTouchHelperAdapter by adapter position. While a swipe is active it paints a
 * colored strip and an icon into the uncovered area on the row's right and fades the row as it
 * travels. Drag and idle drawing are left to the default callback.
 */
package com.ixtatia.cynenix.android.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;

import com.ixtatia.cynenix.android.utils.UIUtils;
import com.newrelic.agent.android.instrumentation.BitmapFactoryInstrumentation;

public class SimpleItemTouchHelperCallback extends ItemTouchHelper.Callback {

	private final ItemTouchHelperAdapter adapter;

	private final Context context;

	public SimpleItemTouchHelperCallback(ItemTouchHelperAdapter adapter, Context context) {
		this.adapter = adapter;
		this.context = context;
	}

	@Override
	public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
		// Drag flags are zero, so this callback starts no drag gesture; only swipes toward the
		// start edge are enabled.
		return makeMovementFlags(0, ItemTouchHelper.START);
	}

	@Override
	public boolean onMove(RecyclerView recyclerView,
	    RecyclerView.ViewHolder source,
	    RecyclerView.ViewHolder target) {
		// Both positions are read with getAdapterPosition at call time; returning true tells the
		// helper the move was accepted.
		adapter.onItemMove(source.getAdapterPosition(), target.getAdapterPosition());
		return true;
	}

	@Override
	public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
		adapter.onItemDismiss(viewHolder.getAdapterPosition());
	}

	@Override
	public void onChildDraw(Canvas c,
	    RecyclerView recyclerView,
	    RecyclerView.ViewHolder viewHolder,
	    float dX,
	    float dY,
	    int actionState,
	    boolean isCurrentlyActive) {
		if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
			View itemView = viewHolder.itemView;
			Paint p = new Paint();
			// Only leftward travel (negative dX) gets the background; the strip runs from the
			// right edge back by |dX|, inset 6dp at the top and 2dp at the bottom.
			if (dX < 0) {
				Bitmap icon = BitmapFactoryInstrumentation.decodeResource(context.getResources(), 2131231024);
				p.setColor(ContextCompat.getColor(context, 2131099699));
				c.drawRect(itemView.getRight() + dX, itemView.getTop() + UIUtils.dipToPx(context, 6), itemView.getRight(), itemView.getBottom() - UIUtils.dipToPx(context, 2), p);
				// The icon is drawn 50dp plus its own width in from the right edge and is centered
				// vertically in the row.
				c.drawBitmap(icon,
				    itemView.getRight() - UIUtils.dipToPx(context, 50) - icon.getWidth(),
				    itemView.getTop() + ((float) itemView.getBottom() - itemView.getTop() - icon.getHeight()) / 2.0F,
				    p);
			}
			// Alpha falls linearly with distance: a 400px row swiped 100px left gets 1 - 100/400 =
			// 0.75.
			float alfa = 1.0F - Math.abs(dX) / (float) viewHolder.itemView.getWidth();
			viewHolder.itemView.setAlpha(alfa);
			// Translation is set here directly instead of calling super, so this code fully
			// replaces the default swipe drawing.
			viewHolder.itemView.setTranslationX(dX);
		} else {
			super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
		}
	}

}
