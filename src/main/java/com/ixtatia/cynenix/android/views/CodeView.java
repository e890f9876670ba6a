/*
 * Abstract base for code entry: a subclass assigns hiddenInput and digitCount and then calls
 * customizeHiddenView. That call limits input to digits up to digitCount, keeps the cursor at the
 * end on tap, consumes long presses and forwards every text change to onCodeChange. getValue
 * returns the raw digits typed so far.
 */
package com.ixtatia.cynenix.android.views;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * A base class for views that accept code input
 */
public abstract class CodeView extends RelativeLayout {
    /**
     * Read only when customizeHiddenView builds the length filter, so changing it later has no
     * effect on the limit.
     */
    protected int digitCount;
    /**
     * Null until a subclass assigns it; getValue and setOnEditorActionListener throw a
     * NullPointerException before that.
     */
    protected EditText hiddenInput;

    public CodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private InputFilter mNumberFilter = new InputFilter() {
        @Override
        public CharSequence filter(CharSequence source,
                                   int start,
                                   int end,
                                   Spanned dest,
                                   int dstart,
                                   int dend) {

            // Rejects the whole inserted chunk if any character is not a digit, so pasting "12a4"
            // inserts nothing; deletions have an empty range and pass.
            for (int i = start; i < end; i++) {
                if (!Character.isDigit(source.charAt(i))) {
                    return "";
                }
            }
            return source;
        }
    };

    public String getValue() {
        return hiddenInput.getText().toString();
    }

    protected void setDigitCount(int dCount) {
        this.digitCount = dCount;
    }

    /**
     * Set the attributes of the underlying {@link android.widget.EditText}.
     * Should be called when {@link #setDigitCount(int)} containing the number of digits is finished.
     */
    protected void customizeHiddenView() {
        hiddenInput.setFilters(new InputFilter[]{
                mNumberFilter, new InputFilter.LengthFilter(digitCount)
        });

        hiddenInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Moving the cursor to the end on each tap keeps new digits appended rather than
                // inserted in the middle.
                hiddenInput.setSelection(hiddenInput.getText().length());
            }
        });

        hiddenInput.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                // Returning true consumes the long press, so the view's default long-press
                // handling does not run.
                return true;
            }
        });

        hiddenInput.addTextChangedListener(new TextWatcher() {

           @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Fires after deletions too, always passing the full current text.
                onCodeChange(s.toString());
            }
        });
    }

    /**
     * Called with the whole code after every change, from empty up to digitCount digits.
     */
    protected abstract void onCodeChange(String code);

    public void setOnEditorActionListener(TextView.OnEditorActionListener listener) {
        hiddenInput.setOnEditorActionListener(listener);
    }
}
