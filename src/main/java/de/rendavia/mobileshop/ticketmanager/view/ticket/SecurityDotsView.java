/*
 * Draws a row of dots with one highlighted and moves the highlight one step per timer tick,
 * wrapping round at the end. configure starts a Timer whose task posts to the UI thread, so the
 * context must be an Activity. On the UI thread the task redraws the bitmap and then advances
 * activeNumber. Calling configure again cancels any earlier timer first, and detaching from the
 * window cancels the timer.
 */
package de.rendavia.mobileshop.ticketmanager.view.ticket;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.widget.ImageView;

import de.rendavia.mticket.common.GraphicUtils;
import de.rendavia.mticket.model.ticket.TicketHeaderContentSecurityDots;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Represents the security dots as plain ImageView.
 */
public class SecurityDotsView extends ImageView {

    private Timer mTimer;

    /**
     * 1-based index of the highlighted dot, read by createBitmap and advanced by the timer's
     * UI-thread runnable; it cycles between 1 and the dot count.
     */
    int activeNumber = 1;

    public SecurityDotsView(final Context context, final TicketHeaderContentSecurityDots dots, final int containerHeight) {
        super(context);
        configure(context, dots, containerHeight);
    }

    public void configure(final Context context, final TicketHeaderContentSecurityDots dots, final int containerHeight) {
        // Reversed direction starts at the last dot and counts down.
        if (dots.getDirectionReversed()) {
            activeNumber = dots.getCount();
        }

        if (mTimer != null) {
            mTimer.cancel();
            mTimer.purge();
        }
        mTimer = new Timer();
        // First tick runs at once (delay 0), then every speed seconds, e.g. speed 0.5 gives a 500
        // ms period; a speed that rounds to 0 ms makes schedule throw IllegalArgumentException.
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Drawing happens before advancing, so the first frame shows the starting
                        // dot.
                        createBitmap(dots, containerHeight, activeNumber);
                        if (dots.getDirectionReversed()) {
                            // With three dots, reversed order runs 3, 2, 1, 3, and forward order
                            // runs 1, 2, 3, 1.
                            if (activeNumber > 1) {
                                activeNumber--;
                            } else {
                                activeNumber = dots.getCount();
                            }
                        } else {
                            if (dots.getCount() > activeNumber) {
                                activeNumber++;
                            } else {
                                activeNumber = 1;
                            }
                        }

                    }
                });
            }
        }, 0, Math.round(dots.getSpeed() * 1000.0f));
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Cancelling stops further ticks, and purge drops the cancelled task from the timer's
        // queue.
        if (mTimer != null) {
            mTimer.cancel();
            mTimer.purge();
        }
    }

    /**
     * Creates the bitmap, which will represent the {@link TicketHeaderContentSecurityDots}.
     *
     *
     * @param containerHeight
     *            The height of the linear layout container which should contain the created bitmap.
     */
    private void createBitmap(final TicketHeaderContentSecurityDots securityDots, final int containerHeight, final int activeNumber) {
        // all sizes are provided in dp
        int height = GraphicUtils.convertPixToDip(containerHeight, getContext());
        // Each size is passed through convertPixToDip, and the results serve as pixel measures of
        // the bitmap and its circles.
        int defaultDistance = GraphicUtils.convertPixToDip(securityDots.getDistance(), getContext());
        int defaultSize = GraphicUtils.convertPixToDip(securityDots.getDefaultSize(), getContext());
        int activeSize = GraphicUtils.convertPixToDip(securityDots.getActiveSize(), getContext());

        // create the scaled bitmap and set a canvas to it
        Bitmap bitmapNew = Bitmap.createBitmap((securityDots.getCount() + 1) * defaultDistance, height, Bitmap.Config.ARGB_8888);
        Canvas bitmapCanvas = new Canvas(bitmapNew);


        Paint paint = new Paint();
        // Dot i is centred at distance * (i - 0.5) in a bitmap (count + 1) * distance wide, e.g.
        // distance 20 and three dots give centres 10, 30, 50 in an 80-wide bitmap; radius is half
        // the size, by integer division.
        for (int i = 1; i <= securityDots.getCount(); i++) {
            if (i == activeNumber) {
                paint.setColor(GraphicUtils.parseColor((securityDots.getActiveColor())));
                paint.setAntiAlias(true);
                bitmapCanvas.drawCircle(Math.round(defaultDistance * (i - 0.5)), height / 2, activeSize / 2, paint);
            } else {
                paint.setColor(GraphicUtils.parseColor(securityDots.getDefaultColor()));
                paint.setAntiAlias(true);
                bitmapCanvas.drawCircle(Math.round(defaultDistance * (i - 0.5)), height / 2, defaultSize / 2, paint);
            }
        }

        // A new bitmap is built and set on every tick.
        setImageBitmap(bitmapNew);
    }
}
