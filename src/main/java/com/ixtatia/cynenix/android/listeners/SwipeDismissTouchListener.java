/*
 * Tracks one gesture at a time: ACTION_DOWN picks the row under the finger and, if the callbacks
 * allow dismissing it, starts a VelocityTracker; ACTION_MOVE turns the gesture into a swipe once
 * it is clearly horizontal and moves and fades the row; ACTION_UP slides the row out, slides it
 * back or does nothing, and reset() clears the per-gesture state. The scroll listener sets the
 * shared paused flag. RecyclerItemClickListener is separate and reports row taps through a
 * GestureDetector.
 */
package com.ixtatia.cynenix.android.listeners;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.graphics.Point;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * Swipe-to-dismiss for the rows of a {@link RecyclerView}. Set it as the list's touch listener: a
 * row dragged sideways past half its width, or flung sideways, slides out and is reported to
 * {@link DismissCallbacks#onDismiss}. Swiping is paused while the list scrolls (see
 * {@link #makeScrollListener()}).
 */
public class SwipeDismissTouchListener implements View.OnTouchListener {

    public interface DismissCallbacks {
        boolean canDismiss(int position);

        void onDismiss(RecyclerView recyclerView, int position);
    }

    public interface OnItemClickListener {
        /**
         * @param touch the tap point in the coordinates of the tapped row
         */
        void onItemClick(View view, int position, Point touch);
    }

    private final RecyclerView recyclerView;
    private final DismissCallbacks callbacks;
    /**
     * Distance in pixels a finger must move sideways before a swipe starts.
     */
    private final int slop;
    private final int minFlingVelocity;
    private final int maxFlingVelocity;
    private final long animationTime;

    private float downX;
    private float downY;
    private boolean swiping;
    private boolean paused;
    private int downPosition = RecyclerView.NO_POSITION;
    private View downView;
    /**
     * Non-null only during a gesture on a dismissable row; the other cases test it to know whether
     * to act.
     */
    private VelocityTracker velocityTracker;

    public SwipeDismissTouchListener(RecyclerView recyclerView, DismissCallbacks callbacks) {
        ViewConfiguration configuration = ViewConfiguration.get(recyclerView.getContext());
        this.slop = configuration.getScaledTouchSlop();
        // Sixteen times the system minimum, so only a firm sideways throw counts as a fling
        // dismissal.
        this.minFlingVelocity = configuration.getScaledMinimumFlingVelocity() * 16;
        this.maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
        this.animationTime = recyclerView.getContext().getResources().getInteger(android.R.integer.config_shortAnimTime);
        this.recyclerView = recyclerView;
        this.callbacks = callbacks;
    }

    /**
     * Resets a recycled row that may still be slid out or faded.
     */
    public static void prepareView(View view) {
        view.setTranslationX(0);
        view.setAlpha(1);
    }

    public RecyclerView.OnScrollListener makeScrollListener() {
        return new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Only a finger-driven scroll pauses swiping; a settling or idle list unpauses it.
                paused = newState == RecyclerView.SCROLL_STATE_DRAGGING;
            }
        };
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                if (paused) {
                    return false;
                }
                downView = recyclerView.findChildViewUnder(event.getX(), event.getY());
                if (downView != null) {
                    downX = event.getRawX();
                    downY = event.getRawY();
                    downPosition = recyclerView.getChildAdapterPosition(downView);
                    // Rows with no adapter position and rows the callbacks refuse are not tracked.
                    if (downPosition != RecyclerView.NO_POSITION && callbacks.canDismiss(downPosition)) {
                        velocityTracker = VelocityTracker.obtain();
                        velocityTracker.addMovement(event);
                    } else {
                        downView = null;
                    }
                }
                // Never consumes the down event, so the RecyclerView still gets it for scrolling
                // and clicks.
                return false;
            }
            case MotionEvent.ACTION_MOVE: {
                if (velocityTracker == null || paused) {
                    break;
                }
                velocityTracker.addMovement(event);
                float deltaX = event.getRawX() - downX;
                float deltaY = event.getRawY() - downY;
                // Starts a swipe when sideways travel passes the slop and vertical travel is under
                // half of it: with a slop of 16, dx 40 and dy 15 swipes since 15 < 20, while dy 25
                // would not.
                if (!swiping && Math.abs(deltaX) > slop && Math.abs(deltaY) < Math.abs(deltaX) / 2) {
                    swiping = true;
                    // Stops the list and its parents from taking over the gesture as a scroll once
                    // the swipe has begun.
                    recyclerView.requestDisallowInterceptTouchEvent(true);
                }
                if (swiping) {
                    downView.setTranslationX(deltaX);
                    // Alpha falls to 0 at half the row width: on a 400 px row a drag of 100 px
                    // gives 1 - 2*100/400 = 0.5, and 200 px or more gives 0 after clamping to [0,
                    // 1].
                    downView.setAlpha(Math.max(0f, Math.min(1f, 1f - 2f * Math.abs(deltaX) / downView.getWidth())));
                    return true;
                }
                break;
            }
            case MotionEvent.ACTION_UP: {
                if (velocityTracker == null) {
                    break;
                }
                float deltaX = event.getRawX() - downX;
                velocityTracker.addMovement(event);
                // Units of 1000 ms, so velocities are in pixels per second, comparable with the
                // fling limits.
                velocityTracker.computeCurrentVelocity(1000);
                float velocityX = velocityTracker.getXVelocity();
                float absVelocityY = Math.abs(velocityTracker.getYVelocity());
                boolean dismiss = false;
                boolean dismissRight = false;
                // A drag past half the row width dismisses in the drag's direction; otherwise a
                // fling dismisses if its horizontal speed lies within the limits, beats the
                // vertical speed and points the same way as the drag.
                if (swiping && Math.abs(deltaX) > downView.getWidth() / 2) {
                    dismiss = true;
                    dismissRight = deltaX > 0;
                } else if (swiping && minFlingVelocity <= Math.abs(velocityX) && Math.abs(velocityX) <= maxFlingVelocity
                        && absVelocityY < Math.abs(velocityX) && (velocityX < 0) == (deltaX < 0)) {
                    dismiss = true;
                    dismissRight = velocityX > 0;
                }
                if (dismiss) {
                    // Copied now because reset() below clears downPosition before the animation
                    // ends.
                    final int position = downPosition;
                    downView.animate()
                            .translationX(dismissRight ? downView.getWidth() : -downView.getWidth())
                            .alpha(0)
                            .setDuration(animationTime)
                            .setListener(new AnimatorListenerAdapter() {
                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    // Runs when the slide-out finishes; the row stays translated
                                    // and transparent until prepareView resets it.
                                    callbacks.onDismiss(recyclerView, position);
                                }
                            });
                } else if (swiping) {
                    slideBack();
                }
                // Read before reset() clears swiping; the up event is consumed only when it ended
                // a swipe.
                boolean consumed = swiping;
                reset();
                return consumed;
            }
            case MotionEvent.ACTION_CANCEL: {
                if (velocityTracker == null) {
                    break;
                }
                if (swiping) {
                    slideBack();
                }
                reset();
                break;
            }
        }
        return false;
    }

    private void slideBack() {
        downView.animate().translationX(0).alpha(1).setDuration(animationTime).setListener(null);
    }

    private void reset() {
        if (velocityTracker != null) {
            velocityTracker.recycle();
        }
        velocityTracker = null;
        downView = null;
        downPosition = RecyclerView.NO_POSITION;
        swiping = false;
    }

    /**
     * Reports single taps on rows, with the tap point relative to the row.
     */
    public static class RecyclerItemClickListener implements RecyclerView.OnItemTouchListener {

        private final OnItemClickListener listener;
        private final GestureDetector gestureDetector;

        public RecyclerItemClickListener(Context context, OnItemClickListener listener) {
            this.listener = listener;
            this.gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    // Returning true here makes the detector report true for the release of a
                    // single tap, which is the only case that fires onItemClick.
                    return true;
                }
            });
        }

        @Override
        public boolean onInterceptTouchEvent(RecyclerView recyclerView, MotionEvent event) {
            View child = recyclerView.findChildViewUnder(event.getX(), event.getY());
            if (child != null && gestureDetector.onTouchEvent(event)) {
                int position = recyclerView.getChildAdapterPosition(child);
                if (position != RecyclerView.NO_POSITION) {
                    // The tap point is made relative to the row: a tap at x 250 in a row whose
                    // left edge is at 50 gives x 200.
                    listener.onItemClick(child, position,
                            new Point((int) event.getX() - child.getLeft(), (int) event.getY() - child.getTop()));
                }
            }
            // Never intercepts, so taps and scrolls still reach the rows and the list.
            return false;
        }

        @Override
        public void onTouchEvent(RecyclerView recyclerView, MotionEvent event) {
        }

        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        }
    }
}
