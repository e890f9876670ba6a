package de.rendavia.mobileshop.ticketmanager.view.clock;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import de.rendavia.mticket.common.ServiceUtils;

import java.util.Calendar;

/**
 * Analog clock with a second hand, drawn in one color. It shows server time and redraws every
 * second while attached, so a still image of a ticket can be told apart from a live one.
 */
public class TickeosTicketClock extends View {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private final Runnable mTicker = new Runnable() {
        @Override
        public void run() {
            invalidate();
            postDelayed(this, 1000 - System.currentTimeMillis() % 1000);
        }
    };

    public TickeosTicketClock(Context context, int color) {
        super(context);
        mPaint.setColor(color);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
    }

    /**
     * As wide as it is high (if the width allows), so it leaves the rest of a header to the others.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), size);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        post(mTicker);
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(mTicker);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float radius = Math.min(getWidth(), getHeight()) / 2f * 0.9f;
        if (radius <= 0) {
            return;
        }
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;

        mPaint.setStrokeWidth(radius / 15f);
        canvas.drawCircle(cx, cy, radius, mPaint);
        for (int i = 0; i < 12; i++) {
            drawHand(canvas, cx, cy, i / 12f, radius * 0.85f, radius);
        }

        Calendar now = ServiceUtils.getCurrentCalendar(getContext());
        float seconds = now.get(Calendar.SECOND);
        float minutes = now.get(Calendar.MINUTE) + seconds / 60f;
        float hours = now.get(Calendar.HOUR) + minutes / 60f;

        drawHand(canvas, cx, cy, hours / 12f, 0, radius * 0.5f);
        drawHand(canvas, cx, cy, minutes / 60f, 0, radius * 0.75f);
        mPaint.setStrokeWidth(radius / 30f);
        drawHand(canvas, cx, cy, seconds / 60f, 0, radius * 0.85f);
    }

    /**
     * Draws a line from length "from" to length "to" along the direction of the given fraction of
     * a full turn, 0 pointing up.
     */
    private void drawHand(Canvas canvas, float cx, float cy, float turn, float from, float to) {
        double angle = turn * 2 * Math.PI;
        float dx = (float) Math.sin(angle);
        float dy = (float) -Math.cos(angle);
        canvas.drawLine(cx + dx * from, cy + dy * from, cx + dx * to, cy + dy * to, mPaint);
    }
}
