/*
 * Extends a RadioGroup so the checked button can be dragged sideways and released onto another
 * child to select it. Touches are read in onInterceptTouchEvent. A press stores the checked button
 * and its x. A move slides that button under the finger, kept inside the group. A release clicks
 * the child found at the release point, reports it to an OnSelectionListener, and puts the dragged
 * button back at its stored x. onDraw paints a dot at each child's center, and for the dragged
 * button at its starting slot, so every slot stays marked while the button moves.
 */
package com.ixtatia.cynenix.android.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.ixtatia.cynenix.android.R;

public class SelectorRadioLayout extends RadioGroup {
    private Rect parentBounds = new Rect();
    private Paint paint;
    private int dotColor;
    /**
     * -1 means the radius comes from the child's height, as height / 12.
     */
    private int dotSize;
    /**
     * The dragged button's x at press time; it is restored on release and used to draw that
     * button's dot at its start slot.
     */
    private float xOrigin;
    /**
     * Set on each press and null until the first one.
     */
    private RadioButton button;
    private OnSelectionListener selectionListener;

    public SelectorRadioLayout(Context context) {
        super(context);
        init(context, null);
    }

    public SelectorRadioLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    void init(Context context, AttributeSet attrs) {
        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.SelectorRadioLayout, 0, 0);
            dotColor = typedArray.getColor(0, context.getResources().getColor(2131099706));
            dotSize = typedArray.getColor(1, -1);
            // The TypedArray has to be recycled once read, because it comes from a shared pool.
            typedArray.recycle();
        } else {
            dotColor = context.getResources().getColor(2131099706);
            dotSize = -1;
        }
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(dotColor);
        // A ViewGroup skips onDraw unless this is cleared, and the dots are drawn there.
        setWillNotDraw(false);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        float eventXPosition = event.getX();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                actionDown();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Only a release makes the new choice, by performClick in actionUp; a cancelled
                // gesture chooses nothing. The button itself always returns to where the drag began.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    actionUp(eventXPosition);
                }
                button.setX(xOrigin);
                return true;
            case MotionEvent.ACTION_MOVE:
                actionMove(eventXPosition);
                break;
        }
        return super.onInterceptTouchEvent(event);
    }

    /**
     * Skips the dragged button and checks the other children in order. A child whose hit rect
     * holds the release x at y 0 is clicked. Otherwise, for a group 300 wide with a 100-wide
     * button, a release at 30 picks the first child (30 - 50 ≤ 0), and one at 280 picks the last
     * (280 + 50 > 300). The edge checks run already on the first non-dragged child, so the first
     * match wins.
     */
    private void actionUp(float eventXPosition) {
        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            RadioButton child = (RadioButton) getChildAt(i);
            Rect hitRect = new Rect();
            child.getHitRect(hitRect);
            if (child.getId() != button.getId()) {
                if (hitRect.contains((int) eventXPosition, 0)) {
                    child.performClick();
                    propagateClick(child.getId(), i);
                    break;
                } else if (eventXPosition - (button.getWidth() / 2) <= 0) {
                    RadioButton firstChild = (RadioButton) getChildAt(0);
                    firstChild.performClick();
                    propagateClick(firstChild.getId(), 0);
                    break;
                } else if (eventXPosition + (button.getWidth() / 2) > getWidth()) {
                    // Reuses childCount as the index of the last child.
                    childCount = childCount - 1;
                    RadioButton lastChild = (RadioButton) getChildAt(childCount);
                    lastChild.performClick();
                    propagateClick(lastChild.getId(), childCount);
                    break;
                }
            }
        }
    }


    private void propagateClick(int id, int position) {
        if (selectionListener != null) {
            selectionListener.onSelected(id, position);
        }
    }

    /**
     * The checked child becomes the dragged button and its x is stored. If none is checked, button
     * ends as the last child, with its own x stored.
     */
    private void actionDown() {
        for (int i = 0; i < getChildCount(); i++) {
            button = (RadioButton) getChildAt(i);
            xOrigin = button.getX();
            if (button.isChecked()) {
                break;
            } else {
                getHitRect(parentBounds);
            }
        }
    }

    /**
     * Centers the button under the finger, kept within 0 and width minus button width. With 300
     * and 100, x 120 gives 70, x 40 gives 0 and x 270 gives 200.
     */
    private void actionMove(float eventXPosition) {
        if (eventXPosition - (button.getWidth() / 2) <= 0) {
            button.setX(0);
        } else if (eventXPosition + (button.getWidth() / 2) >= getWidth()) {
            button.setX(getWidth() - button.getWidth());
        } else {
            button.setX(eventXPosition - (button.getWidth() / 2));
        }
    }

    public OnSelectionListener getOnSelectionListener() {
        return selectionListener;
    }

    public void setOnSelectionListener(OnSelectionListener selectionListener) {
        this.selectionListener = selectionListener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // A ViewGroup draws its children after onDraw, so these dots lie beneath the buttons.
        for (int i = 0; i < getChildCount(); i++) {
            View view = getChildAt(i);
            if (view != button) {
                float height = (float)view.getHeight();
                float width = (float)view.getWidth();
                canvas.drawCircle(view.getX() + width/2,
                    view.getY() + height /2,
                    //gives dot the size of either 1/6 of the button or the value specified in the xml attribute
                    dotSize == -1 ? height /12 : dotSize, paint);
            }
        }
        if(button != null) {
            float height = (float)button.getHeight();
            float width = (float)button.getWidth();
            float y = button.getY();
            canvas.drawCircle(xOrigin + width/2,
                y + height/2,
                //gives dot the size of either 1/6 of the button or the value specified in the xml attribute
                dotSize == -1 ? height/12 : dotSize, paint);
        }
        super.onDraw(canvas);
    }

    /**
     * Gets the id and child index of the child chosen on release.
     */
    public interface OnSelectionListener {
        void onSelected(int id, int position);
    }

}
