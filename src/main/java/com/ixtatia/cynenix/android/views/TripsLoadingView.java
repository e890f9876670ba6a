/*
 * Loops a looping indicator animation on one ImageView while trips load. Each entry in a
 * provider-keyed map pairs a drawable with the animators to play for that provider. showAnimation
 * waits until the view has a width, because the slide animators travel half of it, then builds the
 * map and starts a round. A known provider key replays that provider's round. Any other key cycles
 * through every entry. Each round is a new AnimatorSet whose end listener starts the next round
 * while animationRunning is true. stop() and detaching clear that flag, which ends the loop.
 */
package com.ixtatia.cynenix.android.views;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ixtatia.cynenix.android.R;
import com.google.common.base.Strings;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class TripsLoadingView extends RelativeLayout {

    /**
     * The single target of every animator built below. The same view is moved, scaled, rotated and
     * faded and gets its drawable swapped each round.
     */
    private ImageView imgIndicator;
    /**
     * The round now playing. It is replaced by a new set at the start of every round and is
     * cancelled on a restart or on detach.
     */
    private AnimatorSet globalAnimatorSet;

    /**
     * Maps a provider key to a pair of the drawable resource and the animators that play one after
     * another for it. It is rebuilt on each showAnimation call, so the animators pick up the width
     * the view has at that time.
     */
    private HashMap<String, Pair<Integer, List<Animator>>> imageWithAnimMap;

    /**
     * Index into the all-providers list, taken modulo its size. It starts at 1, so with five
     * entries the rounds show indices 1, 2, 3, 4, 0, 1 and so on. stop() puts it back to 1.
     */
    private int repeatCount = 1;
    /**
     * Checked by every end listener before it starts another round. It also stops startAnimation
     * from starting a second loop while one is running.
     */
    private boolean animationRunning = false;

    public TripsLoadingView(Context context) {
        super(context);
        init();
    }

    public TripsLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TripsLoadingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Holds five entries. Two wrap their middle animation in the shared slide-in and slide-out.
     * The other three use a single animator that enters and leaves on its own. As a HashMap it
     * does not keep insertion order, so the all-providers cycle follows the map's iteration order.
     */
    private HashMap<String, Pair<Integer, List<Animator>>> initAnimations() {
        HashMap<String, Pair<Integer, List<Animator>>> animations = new HashMap<>();
        animations.put("nextbike", new Pair<>(R.drawable
                .trips_loading_indicator_banana, Arrays.asList(inAnim(), nextBikeAnim(), outAnim()
        )));
        animations.put("car2go", new Pair<>(R.drawable.trips_loading_indicator_car, Collections.singletonList(car2goAnim())));
        animations.put("fahrinfo", new Pair<>(R.drawable.trips_loading_indicator_express_train, Collections.singletonList(trainAnim())));
        animations.put("walking", new Pair<>(R.drawable.trips_loading_indicator_walking, Collections.singletonList(walkingAnim())));
        animations.put("mytaxi", new Pair<>(R.drawable.trips_loading_indicator_taxi, Arrays.asList(inAnim(), myTaxiAnim(), outAnim())));
        return animations;
    }

    private void init() {
        inflate(getContext(), R.layout.view_trips_loading, this);
        imgIndicator = (ImageView) findViewById(R.id.imgIndicator);
    }

    public void showAnimation(final String providerId) {
        // A width of 0 means the view has not been laid out yet, and calcWidth would give 0 for
        // every slide. The start is then put off to the first pre-draw pass that has a width.
        if (getWidth() > 0) {
            imageWithAnimMap = initAnimations();
            startAnimation(providerId);
        } else {
            final ViewTreeObserver vto = getViewTreeObserver();

            vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                public boolean onPreDraw() {
                    if (getWidth() > 0) {
                        // Removed before starting so the animation is set up only once, even
                        // though pre-draw fires on every frame.
                        getViewTreeObserver().removeOnPreDrawListener(this);

                        // The map must be built before startAnimation, which reads it.
                        imageWithAnimMap = initAnimations();
                        startAnimation(providerId);
                    }
                    // Returning true lets this draw pass go ahead. The listener stays registered
                    // until a width shows up.
                    return true;
                }
            });
        }
    }

    /**
     * Does not cancel the round now playing. That round finishes, and its end listener then sees
     * the flag is false and starts nothing.
     */
    public void stop() {
        repeatCount = 1;
        animationRunning = false;
    }

    private void startAnimation(final String providerId) {
        // A call made while the loop runs starts nothing new. In provider mode, though, each round
        // reads the map again, so a map rebuilt by showAnimation is used from the next round on.
        if (!animationRunning) {
            // A round left over from before stop() is ended here; the flag is still false, so its
            // end listener doesn't start another round.
            if (globalAnimatorSet != null) {
                globalAnimatorSet.cancel();
            }
            animationRunning = true;

            // A null, empty or unknown provider key all lead to cycling through every entry.
            if (Strings.isNullOrEmpty(providerId) || !imageWithAnimMap.containsKey(providerId)) {
                // The map's values are copied into a list so that repeatCount can pick an entry by
                // position. The same list is reused for the whole cycle.
                final List<Pair<Integer, List<Animator>>> imgWithAnim = new ArrayList<>();
                for (Pair<Integer, List<Animator>> pair : imageWithAnimMap.values()) {
                    imgWithAnim.add(pair);
                }
                startAllAnimations(imgWithAnim);
            } else {
                startProviderAnimation(providerId);
            }
        }
    }

    private void startProviderAnimation(final String providerId) {
        // Clears the rotation and offsets that earlier rounds may have left, such as the -180
        // degree flip or the final slide to the right. Scale and alpha are not reset here and rely
        // on each sequence's own starting values.
        resetValues();

        final Pair<Integer, List<Animator>> imageAnim = imageWithAnimMap.get(providerId);
        // The drawable is set before the set starts, because in this mode it never changes between
        // rounds.
        imgIndicator.setImageResource(imageAnim.first);

        globalAnimatorSet = new AnimatorSet();
        globalAnimatorSet.playSequentially(imageAnim.second);
        globalAnimatorSet.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (animationRunning) {
                    // Each round builds a fresh AnimatorSet over the same animator objects from
                    // the map, and repeats until the flag is cleared.
                    startProviderAnimation(providerId);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }
        });
        globalAnimatorSet.start();
    }

    private void startAllAnimations(final List<Pair<Integer, List<Animator>>> imgWithAnim) {
        // Picks this round's entry. For example, with repeatCount 6 and five entries it plays
        // index 1.
        final Pair<Integer, List<Animator>> imageAnim = imgWithAnim.get(repeatCount % imgWithAnim.size());

        resetValues();

        globalAnimatorSet = new AnimatorSet();
        globalAnimatorSet.playSequentially(imageAnim.second);
        globalAnimatorSet.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {
                // The drawable is swapped when the round starts, together with the offsets cleared
                // by resetValues just before.
                imgIndicator.setImageResource(imageAnim.first);
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (animationRunning) {
                    // Moves to the next entry, so successive rounds show each provider in turn.
                    repeatCount++;
                    startAllAnimations(imgWithAnim);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }
        });
        globalAnimatorSet.start();
    }

    private int calcWidth() {
        // Half the view width, the distance the indicator slides in from the left and out to the
        // right. It is 0 before layout.
        return getWidth() / 2;
    }

    private void resetValues() {
        imgIndicator.setRotationY(0);
        imgIndicator.setTranslationX(0);
        imgIndicator.setTranslationY(0);
    }

    private Animator inAnim() {
        // Slides from half a width on the left to the centre over 300 ms. With three values, scale
        // and alpha reach 1 halfway through and then hold.
        final ObjectAnimator animatorTransX = ObjectAnimator.ofFloat(imgIndicator, "translationX", -calcWidth(), 0f);
        final ObjectAnimator animatorFadeInX = ObjectAnimator.ofFloat(imgIndicator, "scaleX", .2f, 1f, 1f);
        final ObjectAnimator animatorFadeInY = ObjectAnimator.ofFloat(imgIndicator, "scaleY", .2f, 1f, 1f);
        final ObjectAnimator animatorAlpha = ObjectAnimator.ofFloat(imgIndicator, "alpha", 0f, 1f, 1f);

        final AnimatorSet inAnim = new AnimatorSet();
        inAnim.playTogether(animatorTransX, animatorFadeInX, animatorFadeInY, animatorAlpha);
        inAnim.setDuration(300);
        inAnim.setInterpolator(new AccelerateInterpolator());

        return inAnim;
    }

    private Animator outAnim() {
        // The mirror of inAnim: it slides right by half a width while scale and alpha hold at 1
        // for the first half, then fall to 0.2 and 0.
        final ObjectAnimator animatorTransX = ObjectAnimator.ofFloat(imgIndicator, "translationX", 0f, calcWidth());
        final ObjectAnimator animatorFadeOutX = ObjectAnimator.ofFloat(imgIndicator, "scaleX", 1f, 1f, .2f);
        final ObjectAnimator animatorFadeOutY = ObjectAnimator.ofFloat(imgIndicator, "scaleY", 1f, 1f, .2f);
        final ObjectAnimator animatorAlpha = ObjectAnimator.ofFloat(imgIndicator, "alpha", 1f, 1f, 0f);

        final AnimatorSet outAnim = new AnimatorSet();
        outAnim.playTogether(animatorTransX, animatorFadeOutX, animatorFadeOutY, animatorAlpha);
        outAnim.setDuration(300);
        outAnim.setInterpolator(new AccelerateInterpolator());

        return outAnim;
    }

    /**
     * Runs in sequence: a 700 ms slide-in, a flip about the Y axis, two short wobbles each after a
     * 400 ms pause, then a shrink to zero size.
     */
    private Animator car2goAnim() {
        final AccelerateDecelerateInterpolator interpolator = new AccelerateDecelerateInterpolator();

        final ObjectAnimator animatorTransX = ObjectAnimator.ofFloat(imgIndicator, "translationX", -calcWidth(), 0f);
        final ObjectAnimator animatorFadeInX = ObjectAnimator.ofFloat(imgIndicator, "scaleX", .2f, 1f, 1f);
        final ObjectAnimator animatorFadeInY = ObjectAnimator.ofFloat(imgIndicator, "scaleY", .2f, 1f, 1f);
        final ObjectAnimator animatorAlpha = ObjectAnimator.ofFloat(imgIndicator, "alpha", 0f, 1f, 1f);

        final AnimatorSet inAnim = new AnimatorSet();
        inAnim.playTogether(animatorTransX, animatorFadeInX, animatorFadeInY, animatorAlpha);
        inAnim.setDuration(700);
        inAnim.setInterpolator(interpolator);

        // With a single value the animator starts from the current rotationY, which resetValues
        // has set to 0. So it turns from 0 to -180 degrees.
        final ObjectAnimator animatorRotY = ObjectAnimator.ofFloat(imgIndicator, "rotationY", -180f);
        animatorRotY.setDuration(500);
        animatorRotY.setStartDelay(200);

        ObjectAnimator ty0 = ObjectAnimator.ofFloat(imgIndicator, "translationY", 0f, -5f, 0f);
        // Each wobble rocks -5 then +5 degrees while the view lifts 5 pixels and drops back, over
        // 200 ms.
        ObjectAnimator r0 = ObjectAnimator.ofFloat(imgIndicator, "rotation", 0f, -5f, 5f, 0f);
        r0.setDuration(200);
        ty0.setDuration(200);

        final AnimatorSet setTy0r0 = new AnimatorSet();
        setTy0r0.playTogether(r0, ty0);
        setTy0r0.setStartDelay(400);

        final AnimatorSet setTy0r02 = new AnimatorSet();
        setTy0r02.playTogether(r0, ty0);
        setTy0r02.setStartDelay(400);

        PropertyValuesHolder shrinkX = PropertyValuesHolder.ofFloat("scaleX", 1f, 0f);
        PropertyValuesHolder shrinkY = PropertyValuesHolder.ofFloat("scaleY", 1f, 0f);
        ObjectAnimator shrinkAnim = ObjectAnimator.ofPropertyValuesHolder(imgIndicator, shrinkX, shrinkY);
        shrinkAnim.setInterpolator(interpolator);
        shrinkAnim.setDuration(400);
        shrinkAnim.setStartDelay(200);

        AnimatorSet withRotationAnim = new AnimatorSet();
        withRotationAnim.playSequentially(inAnim, animatorRotY, setTy0r0, setTy0r02, shrinkAnim);

        return withRotationAnim;
    }

    /**
     * Walks across in six steps. It enters to -50, walks to +50, turns to face back, walks to -50,
     * turns to the front again and leaves to the right.
     */
    private Animator walkingAnim() {
        final AccelerateDecelerateInterpolator interpolator = new AccelerateDecelerateInterpolator();

        final ObjectAnimator animatorTransX = ObjectAnimator.ofFloat(imgIndicator, "translationX", -calcWidth(), -50f);
        final ObjectAnimator animatorFadeInX = ObjectAnimator.ofFloat(imgIndicator, "scaleX", .2f, 1f, 1f);
        final ObjectAnimator animatorFadeInY = ObjectAnimator.ofFloat(imgIndicator, "scaleY", .2f, 1f, 1f);
        final ObjectAnimator animatorAlpha = ObjectAnimator.ofFloat(imgIndicator, "alpha", 0f, 1f, 1f);

        final AnimatorSet inAnim = new AnimatorSet();
        inAnim.playTogether(animatorTransX, animatorFadeInX, animatorFadeInY, animatorAlpha);
        inAnim.setDuration(700);
        inAnim.setInterpolator(interpolator);

        final ObjectAnimator animatorTransLtoR = ObjectAnimator.ofFloat(imgIndicator, "translationX", -50f, 50f);
        animatorTransLtoR.setDuration(550);
        animatorTransLtoR.setInterpolator(interpolator);
        animatorTransLtoR.setStartDelay(200);

        final ObjectAnimator animatorRotateToBack = ObjectAnimator.ofFloat(imgIndicator, "rotationY", 180f);
        animatorRotateToBack.setDuration(500);

        final ObjectAnimator animatorTransRtoL = ObjectAnimator.ofFloat(imgIndicator, "translationX", 50f, -50f);
        animatorTransRtoL.setDuration(700);
        animatorTransRtoL.setInterpolator(interpolator);

        final ObjectAnimator animatorRotToFront = ObjectAnimator.ofFloat(imgIndicator, "rotationY", 0f);
        animatorRotToFront.setDuration(500);

        // Starts at -50, where the walk back ended, so the exit does not jump.
        final ObjectAnimator animatorTransX2 = ObjectAnimator.ofFloat(imgIndicator, "translationX", -50f, calcWidth());
        final ObjectAnimator animatorFadeOutX = ObjectAnimator.ofFloat(imgIndicator, "scaleX", 1f, 1f, .2f);
        final ObjectAnimator animatorFadeOutY = ObjectAnimator.ofFloat(imgIndicator, "scaleY", 1f, 1f, .2f);
        final ObjectAnimator animatorAlpha2 = ObjectAnimator.ofFloat(imgIndicator, "alpha", 1f, 1f, 0f);

        final AnimatorSet outAnim = new AnimatorSet();
        outAnim.playTogether(animatorTransX2, animatorFadeOutX, animatorFadeOutY, animatorAlpha2);
        outAnim.setDuration(700);
        outAnim.setInterpolator(new AccelerateInterpolator());

        final AnimatorSet withRotationAnim = new AnimatorSet();
        withRotationAnim.playSequentially(inAnim, animatorTransLtoR, animatorRotateToBack, animatorTransRtoL,
                animatorRotToFront, outAnim);

        return withRotationAnim;
    }

    /**
     * Bounces in place with squash and stretch. It is played between the shared slide-in and
     * slide-out.
     */
    private Animator myTaxiAnim() {
        AccelerateInterpolator accInterp = new AccelerateInterpolator();
        DecelerateInterpolator decInterp = new DecelerateInterpolator();

        PropertyValuesHolder expandPvh = PropertyValuesHolder.ofFloat("translationY", 1f, -40f);
        PropertyValuesHolder expandP2vhX = PropertyValuesHolder.ofFloat("scaleX", 1.2f, 1f);
        PropertyValuesHolder expandP2vhY = PropertyValuesHolder.ofFloat("scaleY", .8f, 1f);
        ObjectAnimator expand = ObjectAnimator.ofPropertyValuesHolder(imgIndicator, expandPvh, expandP2vhX, expandP2vhY);
        expand.setInterpolator(decInterp);
        expand.setDuration(300);
        expand.setRepeatMode(ObjectAnimator.REVERSE);
        // Repeat count 2 with REVERSE plays up, down, up. The view ends 40 pixels high and
        // squashed, and shrink then brings it back down.
        expand.setRepeatCount(2);


        // A single value per property makes shrink run from wherever expand stopped, that is from
        // -40 to 0 and from scale 1 to 1.2 by 0.8.
        PropertyValuesHolder shrinkP1vh = PropertyValuesHolder.ofFloat("translationY", 0f);
        PropertyValuesHolder shrinkP2vhX = PropertyValuesHolder.ofFloat("scaleX", 1.2f);
        PropertyValuesHolder shrinkP2vhY = PropertyValuesHolder.ofFloat("scaleY", .8f);
        ObjectAnimator shrink = ObjectAnimator.ofPropertyValuesHolder(imgIndicator, shrinkP1vh, shrinkP2vhX, shrinkP2vhY);
        shrink.setDuration(300);
        shrink.setInterpolator(accInterp);
        shrink.setRepeatMode(ObjectAnimator.REVERSE);
        shrink.setRepeatCount(2);

        AnimatorSet allAnim = new AnimatorSet();
        allAnim.playSequentially(expand, shrink);
        allAnim.setStartDelay(100);

        return allAnim;
    }

    /**
     * Grows from a tenth of its size at half opacity over 1100 ms. After a 200 ms pause it grows
     * to three times its size while fading out.
     */
    private Animator trainAnim() {
        AccelerateDecelerateInterpolator accDecInterp = new AccelerateDecelerateInterpolator();
        AccelerateInterpolator accInterp = new AccelerateInterpolator();

        // Holds translationX at 0 for the whole entrance. This plays no part in the slide
        // animations.
        PropertyValuesHolder inPvhX = PropertyValuesHolder.ofFloat("translationX", 0f, 0f);
        PropertyValuesHolder inPvhScaleX = PropertyValuesHolder.ofFloat("scaleX", .1f, 1f);
        PropertyValuesHolder inPvhScaleY = PropertyValuesHolder.ofFloat("scaleY", .1f, 1f);
        PropertyValuesHolder inPvhAlpha = PropertyValuesHolder.ofFloat("alpha", .5f, 1f);

        ObjectAnimator stationIn = ObjectAnimator.ofPropertyValuesHolder(imgIndicator, inPvhX, inPvhScaleX, inPvhScaleY, inPvhAlpha);
        stationIn.setInterpolator(accDecInterp);
        stationIn.setDuration(1100);


        PropertyValuesHolder outPvhScaleX = PropertyValuesHolder.ofFloat("scaleX", 1f, 3f);
        PropertyValuesHolder outPvhScaleY = PropertyValuesHolder.ofFloat("scaleY", 1f, 3f);
        PropertyValuesHolder outPvhAlpha = PropertyValuesHolder.ofFloat("alpha", 1f, 0);

        ObjectAnimator stationOut = ObjectAnimator.ofPropertyValuesHolder(imgIndicator, outPvhScaleX, outPvhScaleY, outPvhAlpha);
        stationOut.setInterpolator(accInterp);
        stationOut.setDuration(500);
        stationOut.setStartDelay(200);

        AnimatorSet allAnim = new AnimatorSet();
        allAnim.playSequentially(stationIn, stationOut);

        return allAnim;
    }

    private Animator nextBikeAnim() {
        final ObjectAnimator translationY = ObjectAnimator.ofFloat(imgIndicator, "translationY", 0f, -10f, 0f);
        final ObjectAnimator rotation = ObjectAnimator.ofFloat(imgIndicator, "rotation", 0f, -10f, 10f, 0f);
        // A repeat count of 2 with RESTART plays the rock and the hop three times each, so 1500 ms
        // after the 200 ms delay.
        rotation.setRepeatCount(2);
        rotation.setRepeatMode(ObjectAnimator.RESTART);
        translationY.setRepeatCount(2);
        translationY.setRepeatMode(ObjectAnimator.RESTART);
        rotation.setDuration(500);
        translationY.setDuration(500);
        final AnimatorSet nextbikeAnim = new AnimatorSet();
        nextbikeAnim.playTogether(rotation, translationY);
        nextbikeAnim.setStartDelay(200);

        return nextbikeAnim;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The flag is cleared before cancel because cancelling an AnimatorSet also fires
        // onAnimationEnd. With the flag still true, that callback would start a new round on a
        // detached view.
        animationRunning = false;

        if (globalAnimatorSet != null) {
            globalAnimatorSet.cancel();
            // Removing the listeners frees the current set from this view's callbacks. A later
            // showAnimation builds a new set with new listeners.
            globalAnimatorSet.removeAllListeners();
        }
    }
}
