package de.rendavia.mobileshop.ticketmanager.view.ticket;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

import de.rendavia.mticket.common.GraphicUtils;
import de.rendavia.mticket.common.LogCat;
import de.rendavia.mticket.model.ticket.TicketHeaderAnimationParamsLinear;

/**
 * Specialised {@link de.rendavia.mobileshop.ticketmanager.view.ticket.AnimationView} implementation which creates linear translations animations (in horizontal and vertical direction).
 */
public class LinearAnimationView extends AnimationView implements Animation.AnimationListener {
    private static final String TAG = "LinearAnimationView";
    private static final String DIRECTION_HORIZONTAL = "horizontal";

    /**
     * Tracks which drawable repeat_mirrored mode is showing; true means the original.
     */
    private boolean start_postion = true;
    private Drawable mDrawOriginal;
    private Drawable mDrawMirrored;

    public LinearAnimationView(Context context) {
        super(context);
    }
    public LinearAnimationView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAnimationAndDrawable(final TicketHeaderAnimationParamsLinear animation, final Drawable draw) {
        setAnimationParams(animation);
        setDrawable(draw);
    }

    public void setAnimationParams(final TicketHeaderAnimationParamsLinear parameters) {
        super.setTicketAnimationParams(parameters);
    }

    @Override
    public TicketHeaderAnimationParamsLinear getTicketAnimationParams() {
        return (TicketHeaderAnimationParamsLinear) super.getTicketAnimationParams();
    }

    @Override
    protected void applyAnimationParams(Animation animation) {
        super.applyAnimationParams(animation);

        LogCat.v(TAG, "applyAnimationParams");
        // decide what happens if the animation reached its end
        if (getTicketAnimationParams().getMode().equals("repeat")) {
            animation.setRepeatMode(Animation.RESTART);
        } else {
            animation.setRepeatMode(Animation.REVERSE);
        }

        // The listener is needed so onAnimationRepeat() can swap in the mirrored drawable.
        animation.setAnimationListener(this);
    }

    @Override
    public Animation createAnimation() {
        LogCat.v(TAG, "createAnimation()");
        // used for scaling the ImageView to a given height (in dip) according to the given width
        scaleDrawable();

        float max = getMaxAnimationPercent();
        float min = getMinAnimationPercent();

        Animation animation = null;
        if (getTicketAnimationParams().getDirection().equals(DIRECTION_HORIZONTAL)) {
            // creating horizontal translation
            if (getTicketAnimationParams().isSwitched()) {
                // RELATIVE_TO_PARENT values are fractions of the ImageView's parent size. With a
                // 100 px drawable in a 400 px view, min is -0.25, so the image moves between -0.25
                // and 1.0 of the width.
                animation = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_PARENT, max,
                        TranslateAnimation.RELATIVE_TO_PARENT, min, TranslateAnimation.RELATIVE_TO_PARENT, 0,
                        TranslateAnimation.RELATIVE_TO_PARENT, 0);
            } else {
                animation = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_PARENT, min,
                        TranslateAnimation.RELATIVE_TO_PARENT, max, TranslateAnimation.RELATIVE_TO_PARENT, 0,
                        TranslateAnimation.RELATIVE_TO_PARENT, 0);
            }
        } else {
            // creating vertical translation
            if (getTicketAnimationParams().isSwitched()) {
                animation = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_PARENT, 0,
                        TranslateAnimation.RELATIVE_TO_PARENT, 0, TranslateAnimation.RELATIVE_TO_PARENT, max,
                        TranslateAnimation.RELATIVE_TO_PARENT, min);
            } else {
                animation = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_PARENT, 0,
                        TranslateAnimation.RELATIVE_TO_PARENT, 0, TranslateAnimation.RELATIVE_TO_PARENT, min,
                        TranslateAnimation.RELATIVE_TO_PARENT, max);
            }
        }

        return animation;
    }

    private float getMinAnimationPercent() {
        // Calculates the length of the Drawable and devides it through the length of the View
        // the result isn't percentual, but never mind
        // the leading '-' negates the given length, because the minimum will be the negate length of the drawable
        float min = -(getDecisiveDrawableSize(getImageView().getDrawable()) / (float) getDecisiveViewSize(getRootView()));

        return min;

    }

    private float getMaxAnimationPercent() {
        // set to maximum end point, 1.0 could be wrong, because we animates a drawable, will need a more complex
        // calculation for the end (it depends on the size of the drawable and the size of the view)
        float max = 1f;
        return  max;
    }

    @Override
    protected long calculateAnimationDuration() {
        // Pixels divided by speed give seconds. An 800 px view and a speed of 200 after conversion
        // give 4 s, which is 4000 ms. A converted speed of 0 makes dif infinite, and the int cast
        // then yields Integer.MAX_VALUE.
        float distance = getDecisiveViewSize(getRootView());
        float distanceDp = GraphicUtils.convertPixToDip(getTicketAnimationParams().getSpeed(), getContext());
        LogCat.v(TAG, "getAnimationDuration() distance: " + distance + " Pixel   => dip: ");
        float dif = distance / distanceDp;
        LogCat.v(TAG, "getAnimationDuration() dif: " + dif);
        int duration = (int) (dif * 1000);
        LogCat.v(TAG, "getAnimationDuration() calculated Duration: " + duration);
        return duration;
    }

    /*
     * Depending on the direction of the animation, it will return the height or the width of the
     * given view
     */
    private int getDecisiveViewSize(final View view) {
        if (getTicketAnimationParams().getDirection().equals(DIRECTION_HORIZONTAL)) {
            return view.getWidth();
        }
        return view.getHeight();
    }

    private int getDecisiveDrawableSize(Drawable drawable) {
        if (drawable == null) {
            return 0;
        }

        if (getTicketAnimationParams().getDirection().equals(DIRECTION_HORIZONTAL)) {
            return drawable.getIntrinsicWidth();
        }
        return drawable.getIntrinsicHeight();
    }

    private void scaleDrawable() {
        LogCat.v(TAG, "scaleDrawable()");
        Drawable draw = getImageView().getDrawable();
        if (draw == null) {
            return;
        }

        // calculate the ratio between width and height
        float ratio = (float) draw.getIntrinsicWidth() / (float) draw.getIntrinsicHeight();
        int newWidth = 0;
        int newHeight = 0;
        // in horizontal direction we have a given height and a maximum with
        if (getTicketAnimationParams().getDirection().equals(DIRECTION_HORIZONTAL)) {
            newHeight = getHeight();
            newWidth = (int) (newHeight * ratio);
        } else {
            // in vertical direction we have a given width and a maximum height
            newWidth = getWidth();
            newHeight = (int) (newWidth / ratio);
        }

        // A zero size, before layout or from a zero intrinsic size, leaves the drawable as it is.
        // Scaling requires a BitmapDrawable; any other type fails the cast below.
        if ((newWidth > 0) && (newHeight > 0)) {
            LogCat.v(TAG, "scaleDrawable() new Size: " + newWidth + " x " + newHeight + " Pixel (WxH)");
            Bitmap b = ((BitmapDrawable) draw ).getBitmap();
            Bitmap scaledBitmap = Bitmap.createScaledBitmap(b, newWidth, newHeight, true);

            Drawable scaledDrawable = new BitmapDrawable(getResources(), scaledBitmap);
            // only set it back if the scaling was successful, to minimise chaos
            setDrawable(scaledDrawable);
        }
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        LogCat.v(TAG, " onAnimationEnd");

    }

    @Override
    public void onAnimationRepeat(Animation animation) {
        // Mirrored mode swaps the drawable on every repeat. Since this mode reverses, the image
        // travels back flipped.
        if (getTicketAnimationParams().getMode().equals("repeat_mirrored")) {
            LogCat.v(TAG, " onAnimationRepeat mirroring now");
            // check if we mirror already
            if ((mDrawOriginal == null) && (mDrawMirrored == null)) {
                createMirroredDrawable();
            }

            start_postion = !start_postion;
            if (start_postion) {
                setDrawable(mDrawOriginal);
            } else {
                setDrawable(mDrawMirrored);
            }
        }

    }

    @Override
    public void onAnimationStart(Animation animation) {
        LogCat.v(TAG, " onAnimationStart");
    }

    private void createMirroredDrawable() {
        mDrawOriginal = getDrawable();
        Bitmap b = drawableToBitmap(getDrawable());

        Matrix matrix = new Matrix();
        if (getTicketAnimationParams().getDirection().equals(DIRECTION_HORIZONTAL)) {
            matrix.preScale(-1.0f, 1.0f);
        } else {
            matrix.preScale(1.0f, -1.0f);
        }

        // A negative scale on one axis flips the bitmap along the animation direction.
        Bitmap mirrorbitmap = Bitmap.createBitmap(b, 0, 0, b.getWidth(), b.getHeight(), matrix, false);
        mDrawMirrored = new BitmapDrawable(getResources(), mirrorbitmap);
    }

    private Bitmap drawableToBitmap (Drawable drawable) {
        Bitmap bitmap;

        if(drawable instanceof BitmapDrawable)
        {
            // A BitmapDrawable gives back its own bitmap. Any other drawable is drawn at its
            // intrinsic size, which must be positive for Bitmap.createBitmap.
            return ((BitmapDrawable)drawable).getBitmap();
        }

        bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);

        return bitmap;
    }
}
