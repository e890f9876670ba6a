/*
 * Keeps this progress bar visible while a booking is in offer or approach. In any other state it
 * shows the bar for one second and then makes it invisible. A null booking or state changes
 * nothing.
 */
package com.ixtatia.cynenix.android.views.mytaxi;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import com.ixtatia.cynenix.android.models.booking.BookingMyTaxi;

public class MyTaxiStatusProgressBar extends ProgressBar implements Updateable<BookingMyTaxi> {
    /**
     * Handler and runnable are fields so that a pending hide can be found and cancelled by the
     * next update.
     */
    private final Handler hideHandler = new Handler();
    private final Runnable hideRunnable = () -> setVisibility(INVISIBLE);
    public MyTaxiStatusProgressBar(Context context) {
        super(context);
    }

    public MyTaxiStatusProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyTaxiStatusProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void update(BookingMyTaxi item) {

        if (item != null && item.state != null) {

            // Cancelling first makes each later update restart the one-second timer, and a return
            // to offer or approach keeps the bar shown.
            hideHandler.removeCallbacks(hideRunnable);
            switch (item.state) {
                case APPROACH:
                case OFFER:
                    setVisibility(VISIBLE);
                    break;

                default:
                    setVisibility(VISIBLE);
                    hideHandler.postDelayed(hideRunnable, 1000);
                    break;
            }
        }
    }
}
