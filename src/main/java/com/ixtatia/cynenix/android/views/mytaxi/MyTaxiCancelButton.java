/*
 * Hides this button when the booking is canceled, paying or accomplished, or has no state at all.
 * For every other state, update leaves the button's current visibility as it is, so it keeps
 * whatever the layout or an earlier call gave it.
 */
package com.ixtatia.cynenix.android.views.mytaxi;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

import com.ixtatia.cynenix.android.models.booking.BookingMyTaxi;

public class MyTaxiCancelButton extends Button implements Updateable<BookingMyTaxi> {

	public MyTaxiCancelButton(Context context) {
		super(context);
	}

	public MyTaxiCancelButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyTaxiCancelButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void update(BookingMyTaxi booking) {
		
		if(booking.state != null) {
			switch (booking.state) {
				case CANCELED:
				case PAYING:
				case ACCOMPLISHED:
					setVisibility(GONE);
					break;
			}
		} else {
			setVisibility(GONE);
		}
	}
	
}
