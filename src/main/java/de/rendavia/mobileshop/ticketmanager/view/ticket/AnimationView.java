package de.rendavia.mobileshop.ticketmanager.view.ticket;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;

import de.rendavia.mticket.common.LogCat;
import de.rendavia.mticket.model.ticket.TicketHeaderAnimationParams;
import de.tickeos.mobileshop.ticketmanager.cynenix.R;

/**
 * Base View used by {@link LinearAnimationView} and {@link CircularAnimationView}.
 */
public abstract class AnimationView extends LinearLayout {
    public static final String TAG = "AnimationView";

    // Animation related
    private final Interpolator mInterpolator = new LinearInterpolator();
    private Animation mAnim;
    private TicketHeaderAnimationParams mAnimationParams;

    // Layout
    private View mRootView;

    // ImageView inside
    private ImageView mImage;
    private Drawable mDraw;

    public AnimationView(Context context) {
        super(context);
        init();
    }

    public AnimationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * This method can be used from the constructors to initialise the view.
     * It will take care of ImageView and Layout related stuff.
     */
    private void init() {
        final LayoutInflater inflater = LayoutInflater.from(getContext());
        // Inflating with this view as the parent attaches the layout to it and returns this view
        // itself, so mRootView is this view.
        mRootView = inflater.inflate(R.layout.night_rider_layout, this);

        mImage = (ImageView) mRootView.findViewById(R.id.night_rider_img);
    }

    /**
     * Returns this view instead of the top of the window hierarchy, so subclasses measure against
     * this view's own size.
     */
    @Override
    public View getRootView() {
        return mRootView;
    }

    /**
     * Returns the current animation params.
     */
    public TicketHeaderAnimationParams getTicketAnimationParams() {
        return mAnimationParams;
    }

    /**
     * Set some animation parameters. Can be used from subclasses to set the params.
     *
     * @param parameters The animation parameters.
     */
    protected void setTicketAnimationParams(final TicketHeaderAnimationParams parameters) {
        mAnimationParams = parameters;
    }

    /**
     * Sets a Drawable inside the ImageView which should be animated.
     *
     * @param draw The drawable to animate
     */
    public void setDrawable(final Drawable draw) {
        mDraw = draw;
        getImageView().setImageDrawable(mDraw);
        // The image stays hidden until startAnimationView() makes it visible.
        getImageView().setVisibility(View.INVISIBLE);
    }

    public Drawable getDrawable() {
        return mDraw;
    }

    /**
     * Returns the inner ImageView where the Drawable is set to.
     *
     * @return Returns the inner ImageView where the Drawable is set to.
     */
    public ImageView getImageView() {
        return mImage;
    }

    /**
     * Only stores the animation for getViewAnimation(); it is not attached to this view. A stored
     * animation is used as given, without applyAnimationParams().
     */
    @Override
    public void setAnimation(final Animation anim) {
        mAnim = anim;
    }

    /**
     * Can be used to get the animation. Will be created, if it didn't already happen.
     * @return Returns a Animation which can be applied to a view.
     */
    public Animation getViewAnimation() {
        LogCat.v(TAG, "getViewAnimation()");

        // Created once and then reused, so params or size changes after the first start do not
        // reach an existing animation.
        if ((mAnim == null)) {
            mAnim = createAnimation();
            applyAnimationParams(mAnim);
        }

        return mAnim;
    }

    /**
     * Should be implemented by the subclasses to return the Animation which will be used.
     */
    public abstract Animation createAnimation();

    /**
     * Called by {@link #getViewAnimation()} to apply some basic changes to the Animation, which every subclass
     * will have.
     *
     * Can be used by subclasses to apply some animation parameters if necessary.
     *
     * @param animation The animation which should be changed.
     *
     */
    protected void applyAnimationParams(Animation animation) {
        if (animation != null) {
            LogCat.v(TAG, "applyAnimationParams");
            // Duration comes from the subclass; the animation repeats without end and at constant
            // speed.
            animation.setDuration(calculateAnimationDuration());
            animation.setRepeatCount(Animation.INFINITE);
            animation.setInterpolator(getInterpolator());
        }
    }

    /**
     * Returns the duration of the Animation (can be implemented by the subclasses).
     *
     * @return The duration of the animation in milliseconds.
     */
    protected abstract long calculateAnimationDuration();

    @Override
    protected void onSizeChanged(final int w, final int h, final int oldw, final int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // Sizes are 0 before layout, and duration and scaling depend on them, so the start waits
        // for real sizes.
        if ((w > 0) && (h > 0)) {
            // when we have proper sizes set everything up
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    LogCat.v(TAG, "Handler startAnimationView postDelayed");
                    startAnimationView();
                }
            }, 200);
        }
    }

    /**
     * Start the animation of the drawable inside the ImageView. Creation of the Animation will be initiated
     * if necessary
     */
    public void startAnimationView() {
        LogCat.v(TAG, "startAnimationView");
        // make the image visible before the animation is started
        getImageView().setVisibility(View.VISIBLE);
        // Clearing first makes a repeated start restart the animation instead of stacking.
        getImageView().clearAnimation();
        Animation anim = getViewAnimation();
        getImageView().startAnimation(anim);
    }

    /**
     * Returns the interpolator which will be used for the animation.
     *
     * @return Returns the interpolator which will be used for the animation.
     */
    public Interpolator getInterpolator() {
        return mInterpolator;
    }
}
