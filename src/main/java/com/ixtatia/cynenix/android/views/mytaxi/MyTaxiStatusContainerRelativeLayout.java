/*
 * Colours this layout's background and sets its opacity from the booking state, then passes the
 * booking on to its top-level Updateable children.
 */
package com.ixtatia.cynenix.android.views.mytaxi;

import android.content.Context;
import android.util.AttributeSet;

import com.ixtatia.cynenix.android.models.booking.BookingMyTaxi;
import com.ixtatia.cynenix.android.views.UpdateableRelativeLayout;

public class MyTaxiStatusContainerRelativeLayout extends UpdateableRelativeLayout<BookingMyTaxi> implements Updateable<BookingMyTaxi> {

    public MyTaxiStatusContainerRelativeLayout(Context context) {
        super(context);
    }

    public MyTaxiStatusContainerRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyTaxiStatusContainerRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void update(BookingMyTaxi item) {

        // A null booking or state skips the styling but still reaches the children through
        // super.update.
        if (item != null && item.state != null) {

            switch (item.state) {
                case ACCEPTED:
                    setBackgroundResource(2131099696);
                    setAlpha(1f);
                    break;

                case APPROACH:
                    setBackgroundResource(2131099708);
                    // Approach is the only partly transparent state, and every other branch sets
                    // alpha back to 1, so the fade does not carry over.
                    setAlpha(.8f);
                    break;

                case CANCELED:
                    setBackgroundResource(2131099914);
                    // Only the canceled state sets a minimum height; the other branches leave
                    // whatever value is already there.
                    setMinimumHeight(getResources().getDimensionPixelSize(2131165451));
                    setAlpha(1f);
                    break;

                case OFFER:
                default:
                    setBackgroundResource(2131099708);
                    setAlpha(1f);
                    break;
            }
        }

        super.update(item);
    }
}
