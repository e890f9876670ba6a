/*
 * Sets this button's visibility from the order state. It is hidden once the order is finished or
 * booked, and shown when the order is canceled or has no state. Any other state leaves the
 * visibility unchanged.
 */
package com.ixtatia.cynenix.android.views.mytaxi;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

import com.ixtatia.cynenix.android.models.v9.Order;

public class MyTaxiCallButton extends Button implements Updateable<Order> {

	public MyTaxiCallButton(Context context) {
		super(context);
	}

	public MyTaxiCallButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyTaxiCallButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void update(Order order) {

		if (order.orderState != null) {
			switch (order.orderState) {
			case FINISHED:
			case BOOKED:
				setVisibility(GONE);
				break;
			case CANCELED:
				setVisibility(VISIBLE);
				break;
			}
		} else {
			setVisibility(VISIBLE);
		}
	}
}
