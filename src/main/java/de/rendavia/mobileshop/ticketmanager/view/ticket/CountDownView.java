/*
 * Counts down to an end timestamp and hands the remaining milliseconds to CountView. CountView
 * formats this value and refreshes it while attached, and stops refreshing once the end time has
 * passed.
 */
package de.rendavia.mobileshop.ticketmanager.view.ticket;

import android.content.Context;

import de.rendavia.mticket.model.ticket.TicketHeaderContentCountDown;

public class CountDownView extends CountView {

    private long mCounterValue = -1;
    private long mTimestampEnd;

    public CountDownView(Context context, TicketHeaderContentCountDown countdown, long scannedTimestamp) {
        super(context, countdown);

        mTimestampEnd = scannedTimestamp;
    }

    @Override
    protected String getCounterValue() {
        return fillSchema(getCurrentSchema(), mCounterValue);
    }

    @Override
    protected long getRawCounterValue() {
        return mCounterValue;
    }

    @Override
    protected void updateCounterValue() {
        // Remaining time is end minus now, e.g. an end 90000 ms away gives 90000, which a
        // "%m%:%ss%" schema shows as 1:30.
        mCounterValue = mTimestampEnd - System.currentTimeMillis();
    }

    @Override
    protected boolean didCounterFinish() {
        return mTimestampEnd <= System.currentTimeMillis();
    }
}
