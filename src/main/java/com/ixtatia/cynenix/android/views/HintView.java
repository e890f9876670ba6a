/*
 * Shows a one-line hint banner that slides down from above its own top edge and back up, using an
 * ObjectAnimator on translationY. setTypeOfHint picks the text or hides the banner. showHint and
 * hideHint each start an animation only when the shown flag allows it and no animation is running.
 * While either animation runs, a registered listener receives the visible part of the banner's
 * height on every frame.
 */
package com.ixtatia.cynenix.android.views;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixtatia.cynenix.android.R;

public class HintView extends RelativeLayout {

    private TextView hintText;
    /**
     * Flipped at the start of the call, before the animation runs, so it reflects the target state
     * rather than what is on screen.
     */
    private boolean hintShown;
    /**
     * Set true only in onAnimationStart and back to false in onAnimationEnd; while it is true,
     * both show and hide calls are ignored.
     */
    private boolean isAnimating;
    private HintViewListener listener;

    public HintView(Context context) {
        super(context);
        init(context);
    }

    public HintView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public HintView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * Init hint view.
     * @param context for view layout inflation.
     */
    private void init(Context context) {

        // Inflates the hint layout into this view; the flags start as hidden and idle.
        inflate(context, 2131493170, this);
        hintText = (TextView) findViewById(R.id.map_zoom_in_for_annotations_hint_text);
        hintShown = false;
        isAnimating = false;
    }

    /**
     * Sets the hint type.
     * @param type - see {@link HintType}
     */
    public void setTypeOfHint(HintType type) {

        // NETWORK has one text and the two zoom types share another; any other type, here NOTHING,
        // slides the hint away.
        switch (type){
            case NETWORK:
                hintText.setText(2131821854);
                break;
            case ZOOM_CLEAR_ITEMS:
            case ZOOM_LVL_BETWEEN:
                hintText.setText(2131821838);
                break;
            default:
                hideHint();
                break;
        }

    }

    /**
     * Set listener of hint View - used for reporting y translation while animation.
     * @param listener
     */
    public void setListener(HintViewListener listener) {
        this.listener = listener;
    }

    /**
     * Shows hint using slide animation down or do nothing if hint is visible already.
     */
    public void showHint() {

        if(!hintShown && !isAnimating) {

            hintShown = true;
            // Starts one full height above its place, e.g. -120 px for a 120 px view, and ends at
            // 0; if this is called before layout, getHeight is 0 and both ends coincide.
            ObjectAnimator slideDown = ObjectAnimator.ofFloat(this, "translationY", -getHeight(), 0);
            slideDown.setInterpolator(new AccelerateDecelerateInterpolator());
            slideDown.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    // Made visible only once the animation actually starts, because hideHint
                    // leaves the view GONE.
                    setVisibility(VISIBLE);
                    isAnimating = true;
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    isAnimating = false;
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            slideDown.addUpdateListener(animation -> {
                if (listener != null) {
                    // Height plus translation gives the visible part: for a 120 px view, -120 maps
                    // to 0 and 0 maps to 120, so the reported value rises from 0 to 120.
                    listener.onTranslationY(getHeight() + (float) animation.getAnimatedValue("translationY"));
                }
            });
            slideDown.start();
        }
    }

    /**
     * Hide hint using slide animation up or do nothing if hint is already hidden.
     */
    public void hideHint() {

        if(hintShown && !isAnimating) {

            hintShown = false;
            // Mirrors showHint: slides from 0 to minus the height, so the reported values fall
            // from the height to 0.
            ObjectAnimator slideDown = ObjectAnimator.ofFloat(this, "translationY", 0, -getHeight());
            slideDown.setInterpolator(new AccelerateDecelerateInterpolator());
            slideDown.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    isAnimating = true;
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // Setting GONE after the slide removes the banner from layout, so it takes no
                    // space.
                    setVisibility(GONE);
                    isAnimating = false;
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            slideDown.addUpdateListener(animation -> {
                if (listener != null) {
                    listener.onTranslationY(getHeight() + (float) animation.getAnimatedValue("translationY"));
                }
            });

            slideDown.start();
        }
    }

    public enum HintType{
        NOTHING,
        NETWORK,
        ZOOM_CLEAR_ITEMS,
        ZOOM_LVL_BETWEEN;
    }

    /**
     * Receives one value per animation frame from showHint and hideHint; nothing is reported while
     * no listener is set.
     */
    public interface HintViewListener{

        /**
         * Reports the current Y translation plus the view height while animating.
         */
        void onTranslationY(float y);

    }
}
