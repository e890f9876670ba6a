/*
 * Replaces this text view's text with the localized status message for a booking's state on each
 * update.
 */
package com.ixtatia.cynenix.android.views.mytaxi;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.ixtatia.cynenix.android.models.booking.BookingMyTaxi;
import com.ixtatia.cynenix.android.utils.I18n;

public class MyTaxiStatusTextView extends TextView implements Updateable<BookingMyTaxi> {

    public MyTaxiStatusTextView(Context context) {
        super(context);
    }

    public MyTaxiStatusTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyTaxiStatusTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void update(BookingMyTaxi item) {

        // The state is passed to the message lookup as it is, so that lookup decides the text for
        // every state, including a null one.
        setText(I18n.getMessageForMyTaxiBookingStatus(item.state));
    }
}
