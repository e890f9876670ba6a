/*
 * Handles PIN entry by keeping the typed text in a hidden EditText and showing one slot view per
 * digit, each slot's background marking whether a digit is filled. onCodeChange takes the current
 * code, resets every slot, marks the filled ones, and then either hands the full code to the
 * PinListener or animates the next empty slot. The only constructor skips init in the layout
 * editor, which leaves the slot list empty there.
 */
package com.ixtatia.cynenix.android.views;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.ixtatia.cynenix.android.R;

import java.util.ArrayList;
import java.util.List;

public class PinView extends CodeView {

    /**
     * Drawable ids for filled and empty slots. The PinView style attributes read in init can
     * replace them.
     */
    private int singleActivated = 2131231244;
    private int singleDeactivated = 2131231245;

    private PinListener pinCompletionListener;
    private List<View> pins;
    private Animator animator;


    public PinView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Created before init because onCodeChange iterates this list.
        this.pins = new ArrayList<>();

        if (!isInEditMode()) {
            init(context, attrs);
        }
    }

    private void init(Context context, AttributeSet attrs) {
        if (!isInEditMode() && attrs != null) {
            final TypedArray array = context.getTheme().obtainStyledAttributes(attrs, R.styleable.PinView, 0, 0);
            try {
                this.singleActivated = array.getResourceId(0, 2131231244);
                this.singleDeactivated = array.getResourceId(1, 2131231245);
            } finally {
                array.recycle();
            }
        }

        final View initialView = inflate(context, 2131493184, this);
        hiddenInput = (EditText) findViewById(R.id.view_pin_hidden_input);

        hiddenInput.requestFocus();
        // Every callback refuses the action mode, so the hidden field never shows a copy or paste
        // menu.
        hiddenInput.setCustomSelectionActionModeCallback(new ActionMode.Callback() {
            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                return false;
            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                return false;
            }

            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                return false;
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {
            }
        });

        // The four-digit count matches the four slot views added below. onCodeChange indexes pins
        // by code length, so changing one requires changing the other.
        setDigitCount(4);
        customizeHiddenView();

        pins.add(initialView.findViewById(R.id.view_pin_pin1));
        pins.add(initialView.findViewById(R.id.view_pin_pin2));
        pins.add(initialView.findViewById(R.id.view_pin_pin3));
        pins.add(initialView.findViewById(R.id.view_pin_pin4));

        // Draws the empty state and starts the animation on the first slot.
        onCodeChange("");
    }

    public void openSoftKeyboard() {
        if (this.hiddenInput.requestFocus()) {
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(this.hiddenInput, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    public void setPinListener(PinListener listener) {
        this.pinCompletionListener = listener;
        // Redraws the slots as empty and ends any running animation, without clearing the hidden
        // field's text.
        onCodeChange("");
    }

    public void clearPin() {
        hiddenInput.setText("");
        onCodeChange("");
    }

    @Override
    protected void onCodeChange(String code) {

        // Ends the previous slot's animation before restyling, so only one slot animates at a
        // time.
        if (animator != null) {
            animator.end();
            animator = null;
        }

        for (final View pin : pins) {
            pin.setBackgroundResource(singleDeactivated);
        }

        // Requires the code length to be at most the slot count. For example, "12" fills slots 0
        // and 1 and animates slot 2.
        for (int i = 0; i < code.length(); i++) {
            pins.get(i).setBackgroundResource(singleActivated);
            pins.get(i).setAlpha(1.0f);
        }

        // Once all four characters are in, the listener gets the code and no slot animates.
        if (code.length() == pins.size()) {
            if (pinCompletionListener != null) {
                pinCompletionListener.onPinComplete(code);
            }
        } else {
            final View activeIcon = pins.get(code.length());
            activeIcon.setBackgroundResource(singleDeactivated);

            animator = AnimatorInflater.loadAnimator(getContext(), 2130837505);
            animator.setTarget(activeIcon);
            animator.start();
        }
    }

    public interface PinListener {
        void onPinComplete(String pin);

    }
}
