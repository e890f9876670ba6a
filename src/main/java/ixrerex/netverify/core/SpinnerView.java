/*
 * Draws four equal arcs, spaced 90 degrees apart, inside an oval fitted to a 0.7616
 * width-to-height ratio within the padding, and animates them between two states.
 * setAnimating(true) plays the forward set: start angle from 30 to 15, sweep from 30 to 60 and
 * colour from primary to secondary, over 300 ms. setAnimating(false) plays the reverse set over
 * 200 ms. Animator listeners write startAngle, sweepAngle and arcPaint's colour and call
 * invalidate, and onDraw reads those values.
 */
package ixrerex.netverify.core;

import android.animation.AnimatorSet;
import android.animation.ArgbEvaluator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.TypedValue;
import android.view.View;

import com.ixrerex.commons.utils.ScreenUtil;
import com.ixrerex.nv.R;

public class SpinnerView extends View {

    /**
     * Converted to pixels and used as the stroke width of the paints.
     */
    private static final int SPINNER_RADIUS_DP = 3;

    /**
     * Starts true, so the setAnimating(false) at the end of the constructor is not skipped and
     * runs the reverse animation, which settles the arcs at start 30, sweep 30 in the primary
     * colour.
     */
    private boolean animating = true;

    /**
     * Degrees, written by the animator listeners and read in onDraw.
     */
    private int startAngle;
    private int sweepAngle;

    private RectF arcBounds;
    private Paint primaryPaint;
    private Paint secondaryPaint;
    private Paint arcPaint;

    private AnimatorSet forwardAnimator;
    private AnimatorSet reverseAnimator;

    public SpinnerView(Context context) {
        super(context);

        int pixelRadius = ScreenUtil.dpToPx(context, SPINNER_RADIUS_DP);

        TypedValue value = new TypedValue();
        Resources.Theme theme = context.getTheme();

        theme.resolveAttribute(R.attr.netverify_scanOverlayLiveness, value, true);
        // The resolved colour is read from value.data; the same TypedValue is reused for the
        // second attribute.
        int primaryColor = value.data;

        theme.resolveAttribute(R.attr.netverify_scanOverlayLivenessLocked, value, true);
        int secondaryColor = value.data;

        primaryPaint = new Paint();
        primaryPaint.setStyle(Paint.Style.STROKE);
        primaryPaint.setStrokeWidth(pixelRadius);
        primaryPaint.setColor(primaryColor);
        primaryPaint.setStrokeCap(Paint.Cap.ROUND);
        primaryPaint.setAntiAlias(true);

        secondaryPaint = new Paint();
        secondaryPaint.setStyle(Paint.Style.STROKE);
        secondaryPaint.setStrokeWidth(pixelRadius);
        secondaryPaint.setColor(secondaryColor);
        secondaryPaint.setStrokeCap(Paint.Cap.ROUND);
        secondaryPaint.setAntiAlias(true);

        // Arguments are: start and end of startAngle, start and end of sweepAngle, start and end
        // colour, and duration in ms.
        forwardAnimator = createAnimatorSet(30, 15, 30, 60, primaryColor, secondaryColor, 300);
        reverseAnimator = createAnimatorSet(15, 30, 60, 30, secondaryColor, primaryColor, 200);

        // arcPaint is the same object as primaryPaint, so the colour animations change that Paint
        // directly.
        arcPaint = primaryPaint;
        startAngle = 0;
        sweepAngle = 0;

        arcBounds = new RectF();
        setAnimating(false);
    }

    public void setAnimating(boolean animating) {
        // Returns on an unchanged state, so a running animation is not restarted.
        if (this.animating == animating) {
            return;
        }
        this.animating = animating;
        if (animating) {
            // Cancels the opposite set first, so the two sets do not write the same fields at
            // once.
            if (reverseAnimator.isRunning()) {
                reverseAnimator.cancel();
            }
            forwardAnimator.start();
        } else {
            if (forwardAnimator.isRunning()) {
                forwardAnimator.cancel();
            }
            reverseAnimator.start();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int availableWidth = (getMeasuredWidth() - getPaddingLeft() - getPaddingRight());
        int availableHeight = (getMeasuredHeight() - getPaddingTop() - getPaddingBottom());

        float mTranslateX = 0f;
        float mTranslateY = 0f;
        // Example: 200 by 400 gives a ratio of 0.5, below 0.7616, so the target height is
        // round(200 / 0.7616) = 263 and translateY is (400 - 263) / 2 = 68.5.
        float ratio = (float) availableWidth / (float) availableHeight;
        float aspectRatio = 0.7616f;

        if (ratio < aspectRatio) {
            // adapt height
            mTranslateY = (availableHeight - Math.round((float) availableWidth / aspectRatio)) / 2f;
        } else {
            // adapt width
            mTranslateX = (availableWidth - Math.round((float) availableHeight * aspectRatio)) / 2f;
        }

        // The offset is applied to both opposite sides, so the oval stays centred in the padded
        // area.
        arcBounds.left = 0 + getPaddingLeft() + mTranslateX;
        arcBounds.top = getPaddingTop() + mTranslateY;
        arcBounds.right = getMeasuredWidth() - getPaddingRight() - mTranslateX;
        arcBounds.bottom = getMeasuredHeight() - getPaddingBottom() - mTranslateY;
    }

    @Override
    public void onDraw(Canvas canvas) {
        // Same start angle shifted by 0, 90, 180 and 270 degrees, all drawn with the same sweep
        // and paint.
        canvas.drawArc(arcBounds, startAngle, sweepAngle, false, arcPaint);
        canvas.drawArc(arcBounds, 90 + startAngle, sweepAngle, false, arcPaint);
        canvas.drawArc(arcBounds, 180 + startAngle, sweepAngle, false, arcPaint);
        canvas.drawArc(arcBounds, 270 + startAngle, sweepAngle, false, arcPaint);
        super.onDraw(canvas);
    }

    private AnimatorSet createAnimatorSet(final int startA, final int endA, final int startS,
                                          final int endS, final int startC, final int endC,
                                          final int duration) {
        // Each animator in the set writes one field and calls invalidate, so every animation frame
        // is redrawn.
        ValueAnimator animatorA = ValueAnimator.ofPropertyValuesHolder(
                PropertyValuesHolder.ofInt("startAngle", startA, endA));
        animatorA.setDuration(duration);
        animatorA.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                startAngle = (Integer) animation.getAnimatedValue("startAngle");
                invalidate();
            }
        });

        ValueAnimator animatorS = ValueAnimator.ofPropertyValuesHolder(
                PropertyValuesHolder.ofInt("sweepAngle", startS, endS));
        animatorS.setDuration(duration);
        animatorS.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                sweepAngle = (Integer) animation.getAnimatedValue("sweepAngle");
                invalidate();
            }
        });

        ValueAnimator animatorC = ValueAnimator.ofPropertyValuesHolder(
                PropertyValuesHolder.ofInt("color", startC, endC));
        // ArgbEvaluator blends each colour channel separately; interpolating the packed int
        // directly would produce unrelated colours.
        animatorC.setEvaluator(new ArgbEvaluator());
        animatorC.setDuration(duration);
        animatorC.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                arcPaint.setColor((Integer) animation.getAnimatedValue("color"));
                invalidate();
            }
        });

        AnimatorSet animSet = new AnimatorSet();
        // The three run together with the same duration, so angle, sweep and colour reach their
        // end values at the same time.
        animSet.playTogether(animatorC, animatorA, animatorS);
        return animSet;
    }
}
