/*
 * Fills the inherited date-and-place view from a booking, picking the time and price text by
 * state. Accomplished rides show the start and end times, and the fare plus tip. Canceled ones
 * show the creation time, and paying ones show the pickup time and fare. All other states show
 * only the pickup time with no price.
 */
package com.ixtatia.cynenix.android.views.mytaxi;

import android.content.Context;
import android.util.AttributeSet;

import com.ixtatia.cynenix.android.models.booking.BookingMyTaxi;
import com.ixtatia.cynenix.android.utils.StringUtils;
import com.ixtatia.cynenix.android.views.LegDatePlaceView;

import java.math.BigDecimal;
import java.util.Currency;

public class MyTaxiLegDetails extends LegDatePlaceView implements Updateable<BookingMyTaxi> {

	public MyTaxiLegDetails(Context context) {
		super(context);
	}
	
	public MyTaxiLegDetails(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyTaxiLegDetails(Context context, AttributeSet attr, int defStyle) {
		super(context, attr, defStyle);
	}
	
	@Override
	public void update(BookingMyTaxi booking) {
		
		switch (booking.state) {
			case ACCOMPLISHED:
				// Built piece by piece so a zero fare or a zero or absent tip is left out; for
				// example, fare 0 and tip 2 gives only the separator and the tip, and both 0 gives
				// an empty string.
				StringBuilder price = new StringBuilder();
				if (booking.price.grossValue > 0) {
					price.append(
							StringUtils.formatCurrency(
									new BigDecimal(booking.price.grossValue), Currency.getInstance(
											booking.price.currency
									)
							)
					);
				}
				if (booking.tip != null && booking.tip.grossValue > 0) {
					// The separator between fare and tip is a resource string with one space added
					// on each side.
					price.append(" " + getContext().getString(2131821567) + " ");
					price.append(
							StringUtils.formatCurrency(
									new BigDecimal(booking.tip.grossValue), Currency.getInstance(
											booking.tip.currency
									)
							)
					);
				}
				showInfos(
						booking.startAddress,
						booking.destinationAddress,
						null,
						null,
						booking.rideStartDate,
						booking.rideEndDate,
						price.toString()
				);
			break;

			case CANCELED:
				showInfos(
						booking.startAddress,
						booking.destinationAddress,
						null,
						null,
						booking.createdAt,
						null,
						null
				);
				break;

			case PAYING:
				showInfos(
						booking.startAddress,
						booking.destinationAddress,
						null,
						null,
						booking.pickupTime,
						null,
						StringUtils.formatCurrency(
								new BigDecimal(booking.price.grossValue), Currency.getInstance(
										booking.price.currency
								)
						)
				);
				break;

			default:
				showInfos(
						booking.startAddress,
						booking.destinationAddress,
						null,
						null,
						booking.pickupTime,
						null,
						null
				);
				break;
		}
	}

}
