/*
 * Shows a tip percentage on a tappable row and keeps its checked state in an inner CheckBox,
 * implementing Checkable by passing calls through to that box. Each constructor runs init, which
 * inflates the layout, reads an optional float from the styled attributes as the tip fraction,
 * writes it as a rounded percent label and makes a click anywhere on the view call toggle. toggle
 * flips the box and reports the chosen fraction to the registered listener, or 0 when the box ends
 * up unchecked.
 */
package com.ixtatia.cynenix.android.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Checkable;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixtatia.cynenix.android.R;

public class MytaxiTipView extends RelativeLayout implements Checkable {

    public interface OnTipSelectedListener {
        void onTipViewSelected(float percentage, MytaxiTipView view);
    }
    private OnTipSelectedListener listener;

    private CheckBox checkBox;
    /**
     * Stored as a fraction, not a percent: 0.15 is shown as 15%. It stays 0 when the view is built
     * without attributes.
     */
    private float tipPercentage = 0;

    public MytaxiTipView(Context context) {
        super(context);
        init(context, null, 0);
    }

    public MytaxiTipView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public MytaxiTipView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle);
    }

    @TargetApi(21)
    public MytaxiTipView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs, defStyleAttr);
    }

    private void init(Context context, AttributeSet attrs, int defStyle) {
        inflate(context, 2131493181, this);
        checkBox = (CheckBox) findViewById(R.id.checkbox);

        if (attrs != null) {
            final TypedArray array;
            if (defStyle != 0) {
                array = context.obtainStyledAttributes(attrs, R.styleable.MytaxiTipView, defStyle, 0);
            } else {
                array = context.obtainStyledAttributes(attrs, R.styleable.MytaxiTipView);
            }
            // Index 0 is the first entry of the MytaxiTipView styleable, and the value defaults to
            // 0 when the attribute is unset.
            tipPercentage = array.getFloat(0, 0);
            array.recycle();
        }

        TextView txtTip = (TextView) findViewById(R.id.txtTip);
        // Math.round of the fraction times 100 gives the label, so 0.125 becomes 12.5, which
        // rounds to 13 and shows "13%".
        txtTip.setText(Math.round(tipPercentage * 100) + "%");

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                toggle();
            }
        });
    }

    public void setListener(OnTipSelectedListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean isChecked() {
        return checkBox.isChecked();
    }

    @Override
    public void setChecked(boolean checked) {
        // Changes the CheckBox only when the state really differs. Unlike toggle, this path never
        // notifies the listener.
        if (checkBox.isChecked() != checked) {
            checkBox.setChecked(checked);
        }
    }

    @Override
    public void toggle() {
        this.setChecked(!checkBox.isChecked());
        // The box is read after the flip, so unchecking reports 0 rather than the old fraction.
        if (listener != null) {
            listener.onTipViewSelected(checkBox.isChecked() ? tipPercentage : 0, this);
        }
    }
}
