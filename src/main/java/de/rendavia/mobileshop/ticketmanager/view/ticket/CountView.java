package de.rendavia.mobileshop.ticketmanager.view.ticket;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import de.rendavia.mticket.common.LogCat;
import de.rendavia.mticket.model.ticket.TicketHeaderContentCount;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * TextView showing a time counter. The format is picked from the schemata by the counter value,
 * and the text refreshes every second, or every half second while blinking, as long as the view is
 * attached.
 */
public abstract class CountView extends TextView {
    private final static String TAG = "CountView";

    private static final long MILLIS_PER_MINUTE = 60 * 1000;
    private static final long MILLIS_PER_HOUR = 60 * MILLIS_PER_MINUTE;
    private static final long MILLIS_PER_DAY = 24 * MILLIS_PER_HOUR;

    private Map<String, String> mSchemata;
    private String mDefaultSchemata;
    private Handler mHandler;
    private Runnable mCounterUpdate;

    private boolean mBlinking = false;
    private boolean mBlinkState = false;
    private List<Long> mOrderedSchemataKeys;

    /**
     * Default constructor.
     * 
     * @param pContext The context
     * @param count The counter content providing the schemata
     */
    public CountView(final Context pContext, TicketHeaderContentCount count) {
        super(pContext);

        mDefaultSchemata = count.getDefaultSchemata();
        mSchemata = count.getSchemata();

        orderSchemataKeys();

        mCounterUpdate = new Runnable() {
            @Override
            public void run() {
                // A null handler, which is set on detach, ends the loop. A tick that is already
                // posted is removed on detach.
                if (mHandler != null && !didCounterFinish()) {
                    long interval = 1000;
                    if (mBlinking) {
                        interval = 500;
                    }

                    // While blinking, ticks alternate between hidden and shown. The value is
                    // updated only on the shown ticks, so it still advances about once per second.
                    if (mBlinking && !mBlinkState) {
                        mBlinkState = true;
                        setVisibility(View.INVISIBLE);
                    } else {
                        mBlinkState = false;
                        setVisibility(View.VISIBLE);
                        updateCounterValue();
                        setText(getCounterValue());
                    }
                    mHandler.postDelayed(mCounterUpdate, interval);
                }
            }
        };
    }

    @Override
    protected void onAttachedToWindow() {
        // The first text is set right away, and the first tick follows after 1000 ms.
        updateCounterValue();
        setText(getCounterValue());
        mHandler = new Handler();
        mHandler.postDelayed(mCounterUpdate, 1000);

        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Removing the pending tick and clearing the handler stops the update loop.
        if (mHandler != null) {
            mHandler.removeCallbacks(mCounterUpdate);
        }
        mHandler = null;
        System.gc();

        super.onDetachedFromWindow();
    }

    private void orderSchemataKeys() {
        // no schemata defined
        if (mSchemata == null) {
            return;
        }

        // Keys are thresholds in seconds. Non-numeric keys are logged and skipped, and sorting
        // ascending lets getCurrentSchema() take the first threshold above the value.
        mOrderedSchemataKeys = new ArrayList<Long>(mSchemata.size());

        for (String schemaTime : mSchemata.keySet()) {
            try {
                mOrderedSchemataKeys.add(Long.valueOf(schemaTime));
            } catch (NumberFormatException e) {
                LogCat.e(TAG, e.getClass().getSimpleName() + " in orderSchemataKeys: " + e.getMessage());
            }
        }

        Collections.sort(mOrderedSchemataKeys);
    }

    /**
     * Get current schema.
     * 
     * @return Current schema in human readable (and formatted) form
     */
    protected String getCurrentSchema() {
        // The value is converted from ms to seconds, and the smallest threshold greater than it
        // wins. With keys 60 and 3600, a value of 90 s picks the "3600" schema, and 4000 s falls
        // back to the default. Keys are looked up by their plain decimal text, so they must be
        // written without leading zeros or a sign.
        long rawCounter = getRawCounterValue() / 1000;

        // check in the order of schemata times
        if (mOrderedSchemataKeys != null) {
            for (Long time : mOrderedSchemataKeys) {
                if (rawCounter < time) {
                    return mSchemata.get(String.valueOf(time));
                }
            }
        }

        // get invisible schema through default schema
        return mDefaultSchemata;
    }

    public void setBlinking(boolean blinking) {
        mBlinking = blinking;
    }

    /**
     * Fill the schema with the value of TimeRemaining.
     *
     * @param schema The format of the time schema. The follow elements can be used:
     *  %d% - Days
     *  %dd% - Day with leading 0
     *  %H% - Hours
     *  %HH% - Hour with leading 0
     *  %m% - Minutes
     *  %mm% - Minutes with leading 0
     *  %s% - Seconds
     *  %ss% - Seconds with leading 0
     *
     * @return Returns the schemata after adding the value.
     */
    @TargetApi(9)
    protected String fillSchema(String schema, Long aTime) {
        Calendar cal = Calendar.getInstance(Locale.getDefault());
        cal.setTimeInMillis(aTime);

        final String DAYS_WOZER = "%d%";
        final String DAYS_WITHZER = "%dd%";
        final String HOURS_WOZER = "%H%";
        final String HOURS_WITHZER = "%HH%";
        final String MINUTES_WOZER = "%m%";
        final String MINUTES_WITHZER = "%mm%";
        final String SECONDS_WOZER = "%s%";
        final String SECONDS_WITHZER = "%ss%";

        // Units are taken largest first, and each one removes its share from diff. A larger unit
        // that is missing from the schema folds into the next one. For example, 90061000 ms (1 d 1
        // h 1 m 1 s) with "%H%:%mm%" gives "25:01".
        long diff = aTime;

        // Day process
        if (schema.contains(DAYS_WOZER) || schema.contains(DAYS_WITHZER)) {
            long day = TimeUnit.MILLISECONDS.toDays(diff);
            long dayInMillis = day * MILLIS_PER_DAY;
            diff = diff - dayInMillis;

            // If a schema holds both the plain and the padded token of a unit, only the plain one
            // is replaced.
            if (schema.contains(DAYS_WOZER)) {
                schema = schema.replace(DAYS_WOZER, String.valueOf(day));
            } else {
                schema = schema.replace(DAYS_WITHZER, addLeadingZero(day));
            }
        }

        // Hour process
        if (schema.contains(HOURS_WOZER) || schema.contains(HOURS_WITHZER)) {
            long hours = TimeUnit.MILLISECONDS.toHours(diff);
            long hoursInMillis = hours * MILLIS_PER_HOUR;
            diff = diff - hoursInMillis;

            if (schema.contains(HOURS_WOZER)) {
                schema = schema.replace(HOURS_WOZER, String.valueOf(hours));
            } else {
                schema = schema.replace(HOURS_WITHZER, addLeadingZero(hours));
            }
        }

        // Minutes process
        if (schema.contains(MINUTES_WOZER) || schema.contains(MINUTES_WITHZER)) {
            long minutes = TimeUnit.MILLISECONDS.toMinutes(diff);
            long minutesInMillis = minutes * MILLIS_PER_MINUTE;
            diff = diff - minutesInMillis;

            if (schema.contains(MINUTES_WOZER)) {
                schema = schema.replace(MINUTES_WOZER, String.valueOf(minutes));
            } else {
                schema = schema.replace(MINUTES_WITHZER, addLeadingZero(minutes));
            }
        }

        // Seconds process
        if (schema.contains(SECONDS_WOZER) || schema.contains(SECONDS_WITHZER)) {
            long seconds = TimeUnit.MILLISECONDS.toSeconds(diff);

            if (schema.contains(SECONDS_WOZER)) {
                schema = schema.replace(SECONDS_WOZER, String.valueOf(seconds));
            } else {
                schema = schema.replace(SECONDS_WITHZER, addLeadingZero(seconds));
            }
        }

        return schema;
    }

    /**
     * Parse to String and Add leading 0 to the String.
     * Example, 5 will be parsed to 05.
     *
     * @param input
     *            The integer you want to add leading zero
     * @return If the integer contains only one decimal, it will return string with leading 0.
     */
    private static String addLeadingZero(final long input) {
        // Any value of 9 or less gets the "0" prefix.
        if (input <= 9) {
            return "0" + String.valueOf(input);
        } else {
            return String.valueOf(input);
        }
    }

    /**
     * Get current counter value formatted for displayment (only counter value).
     * 
     * @return Counter value as string
     */
    protected abstract String getCounterValue();

    /**
     * Get raw counter value. This method returnes a value which was calculated
     * before with {@link #updateCounterValue()}.
     * 
     * @return counter value in milliseconds
     */
    protected abstract long getRawCounterValue();

    /**
     * Calculates/Updates the counter value which will be formated by
     * {@link #getCounterValue()}
     */
    protected abstract void updateCounterValue();

    /**
     * Check if counter finished. This will stop the the counter update.
     * 
     * @return True, if counter finished. False otherwise.
     */
    protected abstract boolean didCounterFinish();
}
