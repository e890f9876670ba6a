/*
 * Counts up the time elapsed since the start of the ticket's current period. When the warn-time
 * option is set, it instead shows the fixed warn time, blinking. CountView drives the refresh
 * loop; this counter never reports finished, so the loop runs until the view is detached.
 */
package de.rendavia.mobileshop.ticketmanager.view.ticket;

import android.content.Context;
import android.view.Gravity;

import de.rendavia.mticket.model.ticket.TicketHeaderContentCountUp;
import de.rendavia.mticket.model.ticket.TicketMeta;
import de.rendavia.mticket.model.ticket.TicketTemplate;

public class CountUpView extends CountView {
    private long mCounterValue = -1;
    private long mUseTime = -1;
    private long mTimestampStart;

    public CountUpView(Context context, TicketHeaderContentCountUp count, TicketTemplate tpl, TicketMeta meta) {
        super(context, count);

        if (count.isUseWarnTime()) {
            // Warn time is given in seconds and stored in ms, e.g. 300 becomes 300000, shown
            // unchanged on every tick; mUseTime stays -1 otherwise, and that value is the flag
            // tested below.
            mUseTime = tpl.getContent().getHeader().getWarnTime() * 1000;
            setBlinking(true);
        }

        mTimestampStart = meta.getCurrentPeriodBegin(getContext(), tpl.getContent().getHeader().getWarnTime(), true);
    }

    /**
     * Centring only applies in warn-time mode, detected through mUseTime being set.
     */
    public void onAfterStyle() {
        /* Center the text when the warn time is shown */
        if (mUseTime > -1) {
            setGravity(Gravity.CENTER);
        }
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
        if (mUseTime > -1) {
            mCounterValue = mUseTime;
        } else {
            // Elapsed ms since the period start, recomputed on each visible tick.
            mCounterValue = System.currentTimeMillis() - mTimestampStart;
        }
    }

    @Override
    protected boolean didCounterFinish() {
        return false;
    }
}
