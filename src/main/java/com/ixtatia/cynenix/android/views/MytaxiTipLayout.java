/*
 * Groups the tip views declared inside it so that only one stays checked, and forwards the chosen
 * fraction to a single listener. The children are collected once, when inflation finishes, and
 * each one is cast to MytaxiTipView.
 */
package com.ixtatia.cynenix.android.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Tip selectable layout. Only one can be selected.
 */
public class MytaxiTipLayout extends LinearLayout implements MytaxiTipView.OnTipSelectedListener {
    private List<MytaxiTipView> tipViews = new ArrayList<>();
    private OnTipSelectedListener listener;

    public MytaxiTipLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(21)
    public MytaxiTipLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public MytaxiTipLayout(Context context) {
        this(context, null, 0);
    }

    public MytaxiTipLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public void setListener(OnTipSelectedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        for (int i = 0; i < getChildCount(); i++) {
            MytaxiTipView tipView = (MytaxiTipView) getChildAt(i);
            tipViews.add(tipView);
            tipView.setListener(this);
        }
    }

    @Override
    public void onTipViewSelected(float percent, MytaxiTipView view) {
        // Unchecks every other tracked view and forwards the fraction only for the view that
        // reported the selection; a view that is not tracked unchecks all of them and notifies
        // nobody.
        for (MytaxiTipView tipView : tipViews) {
            if (tipView != view) {
                tipView.setChecked(false);
            }
            else if (listener != null) {
                listener.onTipSelected(percent);
            }
        }
    }

    public interface OnTipSelectedListener {
        void onTipSelected(float percent);
    }
}
