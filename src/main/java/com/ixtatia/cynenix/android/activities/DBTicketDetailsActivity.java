/*
 * Opens ticket details for one booking. createIntent stores the booking and order ids as string
 * extras, and getFragment reads the same keys back into DBTicketDetailsFragment.newInstance.
 */
package com.ixtatia.cynenix.android.activities;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.ixtatia.cynenix.android.fragments.DBTicketDetailsFragment;

public class DBTicketDetailsActivity extends BaseFragmentHostActivity {

    public static Intent createIntent(Context context, String bookingId, String orderId) {
        Intent intent = new Intent(context, DBTicketDetailsActivity.class);
        intent.putExtra("booking_id", bookingId);
        intent.putExtra("order_id", orderId);
        return intent;
    }

    /**
     * Returns the fragment to show when the activity is created.
     *
     * @return initial {@link Fragment}
     */
    @Override
    public Fragment getFragment() {
        // A missing extra arrives here as a null id rather than failing at this point.
        return DBTicketDetailsFragment.newInstance(
                getIntent().getStringExtra("booking_id"),
                getIntent().getStringExtra("order_id")
        );
    }
}
