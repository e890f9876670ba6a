/*
 * Collects a three-digit code through a hidden EditText and shows each entered digit in its own
 * box. Each call to onCodeChange redraws all boxes from the text it receives, starts an animation
 * on the next empty box and hands the code to the listener once all three digits are present.
 */
package com.ixtatia.cynenix.android.views;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.content.Context;
import android.util.AttributeSet;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.ixtatia.cynenix.android.R;

import java.util.ArrayList;
import java.util.List;

/**
 * custom view for a three digit code input
 */
public class LvcView extends CodeView {

    private LvcListener codeCompletionListener;
    private List<TextView> codes = new ArrayList<>();
    private Animator animator;

    public LvcView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Skips inflation and view lookups in the layout editor preview.
        if (!isInEditMode()) {
            init(context, attrs);
        }
    }

    private void init(Context context, AttributeSet attrs) {
        View rootView = inflate(context, 2131493178, this);
        hiddenInput = (EditText) findViewById(R.id.view_lvc_hidden_input);
        hiddenInput.requestFocus();

        // Returning false from onCreateActionMode stops the text-selection menu from opening, so
        // no copy or paste actions appear on the hidden field.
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

        setDigitCount(3);
        customizeHiddenView();
        
        codes.add((TextView) rootView.findViewById(R.id.view_lvc_lvc1));
        codes.add((TextView) rootView.findViewById(R.id.view_lvc_lvc2));
        codes.add((TextView) rootView.findViewById(R.id.view_lvc_lvc3));
        
        // Draws the empty state, which also starts the animation on the first box.
        onCodeChange("");
    }

    public void openSoftKeyboard() {
        // Asks for the keyboard only when the hidden field actually took focus.
        if (hiddenInput.requestFocus()) {
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(hiddenInput, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    public void setLvcListener(LvcListener pinListener) {
        this.codeCompletionListener = pinListener;
        // Redraws with empty text, so setting a listener clears any digits already shown.
        onCodeChange("");
    }

    @Override
    protected void onCodeChange(String s) {
        // Ends any running animation first so that only one box animates at a time.
        if (animator != null) {
            animator.end();
            animator = null;
        }

        for (TextView textView : codes) {
            textView.setText("");
            textView.setBackgroundResource(2131231162);
        }

        // Filled boxes get their digit, the filled background and full opacity.
        for (int i = 0; i < s.length(); i++) {
            codes.get(i).setText(String.valueOf(s.charAt(i)));
            codes.get(i).setBackgroundResource(2131231161);
            codes.get(i).setAlpha(1f);
        }

        // With all three characters entered the listener gets the code; otherwise the box at index
        // s.length() animates, so after one digit that is the second box.
        if (s.length() == codes.size()) {

            if (codeCompletionListener != null) {
                codeCompletionListener.onLvcComplete(s);
            }
            
        } else {
            
            View v = codes.get(s.length());
            v.setBackgroundResource(2131231162);

            animator = AnimatorInflater.loadAnimator(getContext(), 2130837505);
            animator.setTarget(v);
            animator.start();

        }
    }

    public interface LvcListener {
        void onLvcComplete(String lvc);
    }

}
