/*
 * Draws a row of circles, one per page of the attached ViewPager, and fills the one at the current
 * page. setViewPager registers the indicator as a page change listener and takes the pager's
 * current item; onPageSelected then keeps mCurrentPage in step and redraws. Measuring and drawing
 * both read the page count from the pager's adapter and use a spacing of three radii per circle.
 */
package de.rendavia.mobileshop.ticketmanager.view.pageindicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * One circle per page of a ViewPager, the current page's circle filled.
 */
public class TickeosCirclePageIndicator extends View implements ViewPager.OnPageChangeListener {

    private final Paint mPaintStroke = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mPaintFill = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float mRadius;
    private ViewPager mViewPager;
    private int mCurrentPage;

    public TickeosCirclePageIndicator(Context context) {
        this(context, null);
    }

    public TickeosCirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The radius is 4 dp in pixels; at a density of 2 that is 8 px with a 2 px outline.
        mRadius = 4 * getResources().getDisplayMetrics().density;
        mPaintStroke.setStyle(Paint.Style.STROKE);
        mPaintStroke.setStrokeWidth(mRadius / 4);
        mPaintStroke.setColor(Color.GRAY);
        mPaintFill.setStyle(Paint.Style.FILL);
        mPaintFill.setColor(Color.BLACK);
    }

    /**
     * The old pager's listener is removed so that only the newest pager moves the indicator; the
     * argument must not be null. requestLayout follows because the width depends on the page
     * count.
     */
    public void setViewPager(ViewPager viewPager) {
        if (mViewPager != null) {
            mViewPager.removeOnPageChangeListener(this);
        }
        mViewPager = viewPager;
        mViewPager.addOnPageChangeListener(this);
        mCurrentPage = mViewPager.getCurrentItem();
        requestLayout();
        invalidate();
    }

    public void setFillColor(int fillColor) {
        mPaintFill.setColor(fillColor);
        invalidate();
    }

    private int getCount() {
        return (mViewPager == null || mViewPager.getAdapter() == null) ? 0 : mViewPager.getAdapter().getCount();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Each circle takes 3 radii (its diameter plus one radius of gap), and the 1 makes up for
        // truncating to int. With 3 pages and an 8 px radius the width is 73 px plus padding.
        int width = (int) (getPaddingLeft() + getPaddingRight() + getCount() * 3 * mRadius + 1);
        int height = (int) (getPaddingTop() + getPaddingBottom() + 3 * mRadius + 1);
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = getCount();
        float step = 3 * mRadius;
        // left is the center of the first circle, with the row centered in the padded width. Width
        // 100, no padding, 3 pages, step 24: (100 - 72) / 2 + 12 = 26, so the centers are at 26,
        // 50 and 74.
        float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - count * step) / 2 + step / 2;
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        for (int i = 0; i < count; i++) {
            float cx = left + i * step;
            // The fill is drawn before the outline so the gray ring stays visible on top.
            if (i == mCurrentPage) {
                canvas.drawCircle(cx, cy, mRadius, mPaintFill);
            }
            canvas.drawCircle(cx, cy, mRadius, mPaintStroke);
        }
    }

    /**
     * Scroll offsets are ignored; the filled circle moves only when a page is selected.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        mCurrentPage = position;
        invalidate();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
