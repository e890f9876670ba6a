/*
 * Shows the driver assigned to a booking: name, license plate, photo and a call button. update
 * first passes the booking to the top-level Updateable children through the superclass, then looks
 * up its own child views and fills them. The whole container is hidden while the booking is paying
 * or has no driver. The photo URL last shown is kept, so the image is fetched only when the URL
 * changes or the image view is still empty.
 */
package com.ixtatia.cynenix.android.views.mytaxi;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixtatia.cynenix.android.R;
import com.ixtatia.cynenix.android.listeners.OpenCallListener;
import com.ixtatia.cynenix.android.models.booking.BookingMyTaxi;
import com.ixtatia.cynenix.android.models.booking.BookingMyTaxiRequest;
import com.ixtatia.cynenix.android.utils.IOUtils;
import com.ixtatia.cynenix.android.views.UpdateableRelativeLayout;
import com.google.common.base.Strings;

public class MyTaxiDriverContainer extends UpdateableRelativeLayout<BookingMyTaxi> implements Updateable<BookingMyTaxi> {

	public MyTaxiDriverContainer(Context context) {
		super(context);
		init();
	}

	public MyTaxiDriverContainer(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	public MyTaxiDriverContainer(Context context, AttributeSet attr, int defStyle) {
		super(context, attr, defStyle);
		init();
	}
	
	/**
	 * URL whose image is shown or loading; compared with the incoming URL on each update and,
	 * inside the load callback, with the URL captured when the request started.
	 */
	private String loadedPictureUrl;
	
	private void init(){}
	
	@Override
	public void update(BookingMyTaxi booking) {
		super.update(booking);
		
		TextView driverName = (TextView) findViewById(R.id.txtDriverName);
		TextView licensePlate = (TextView) findViewById(R.id.txtLicensePlate);
		ImageView driverImage = (ImageView) findViewById(R.id.imgDriver);
		View callButton = findViewById(R.id.btnCallDriver);
		
		if(BookingMyTaxiRequest.BookingMyTaxiState.PAYING.equals(booking.state)) {
			// Hide data and call button as soon as the passenger is in paying state
			setVisibility(GONE);
			return;
		}
		
		if (booking.driver != null) {
			setVisibility(VISIBLE);

			driverName.setText(
					booking.driver.firstName + " " + booking.driver.lastName
			);
			licensePlate.setText(booking.driver.car.licensePlate);
			
			// The picture reloads whenever the driver's picture URL changes. Load errors are dropped.
			final String pictureUrl = booking.driver.pictureUrl;
			if (!TextUtils.equals(loadedPictureUrl, pictureUrl)) {
				loadedPictureUrl = pictureUrl;
				driverImage.setImageDrawable(null);
			}
			if (driverImage.getDrawable() == null && !TextUtils.isEmpty(pictureUrl)) {
				IOUtils.getImage(pictureUrl)
						.subscribe(
								bitmap -> {
									// A late result for an older URL is dropped, so a slow load
									// cannot overwrite the picture of a newer driver.
									if (TextUtils.equals(loadedPictureUrl, pictureUrl)) {
										driverImage.setImageBitmap(bitmap);
									}
								},
								e -> {
								}
						);
			}
			
			final String driverPhoneNumber = booking.driver.phone;
			if (!Strings.isNullOrEmpty(driverPhoneNumber)
					&& booking.state != BookingMyTaxiRequest.BookingMyTaxiState.ACCOMPLISHED
					&& booking.state != BookingMyTaxiRequest.BookingMyTaxiState.CANCELED) {
				
				// The button is shown again here after the else branch may have hidden it.
				callButton.setVisibility(VISIBLE);
				// A new listener replaces the previous one on each update, so a click dials the
				// phone number from the latest booking.
				callButton
						.setOnClickListener(
								new OpenCallListener(
										getContext(),
										driverPhoneNumber
								)
						);
			}
			else {
				// An accomplished or canceled ride, or a missing number, hides only the button;
				// the driver data stays visible.
				callButton.setVisibility(GONE);
			}

		} else {
			setVisibility(GONE);
		}
	}
	
	

}
