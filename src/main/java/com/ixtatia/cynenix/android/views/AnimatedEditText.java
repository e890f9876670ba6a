/*
 * Wraps an inflated EditText in a floating-label layout, blocks emoji through an input filter, and
 * reads optional XML attributes for hint, input type, enabled state, initial text and maximum
 * length. The hint is applied to the inflated root 100 ms after construction rather than at once.
 * Every edit of the text clears any error currently shown.
 */
package com.ixtatia.cynenix.android.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.design.widget.TextInputLayout;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

import com.ixtatia.cynenix.android.R;
import com.ixtatia.cynenix.android.utils.ValidationUtils;

public class AnimatedEditText extends TextInputLayout {
    private TextInputLayout root;

    private EditText editText;

    public AnimatedEditText(Context context) {
        super(context);
        init(context, null);
    }

    public AnimatedEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs){
        // Inflating with this as the parent attaches the layout and returns this same view, so
        // root refers to this widget.
        root = (TextInputLayout) inflate(context, R.layout.ui_animated_editcard, this);
        editText = (EditText) findViewById(android.R.id.text1);
        editText.setFilters(new InputFilter[] {ValidationUtils.getEditTextFilterEmoji()});

        if (attrs != null){
            TypedArray tArray = context.obtainStyledAttributes(attrs, R.styleable.AnimatedEditText);
            // Attributes are read by position in the styleable array: 2 is the hint, 4 the input
            // type, 0 enabled, 1 the initial text and 3 the maximum length.
            String hint = tArray.getString(2);
            root.postDelayed(() -> {
                root.setHint(hint);
            }, 100);
            int inputType = tArray.getInt(4, InputType.TYPE_CLASS_TEXT);
            editText.setInputType(inputType);

            boolean enabled = tArray.getBoolean(0, true);
            editText.setEnabled(enabled);

            String core = tArray.getString(1);
            editText.setText(core);

            // When the attribute is absent, Integer.MAX_VALUE makes the length filter impose no
            // practical limit.
            Integer maxLenth = tArray.getInt(3, Integer.MAX_VALUE);
            // This replaces the emoji-only array set above, so the emoji filter has to be repeated
            // here or it would be lost.
            editText.setFilters(new InputFilter[]{ValidationUtils.getEditTextFilterEmoji(), new InputFilter.LengthFilter(maxLenth)});

            tArray.recycle();
        }
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs for programmatic setText as well as typing.
                AnimatedEditText.this.setError(null);
            }
        });
    }

    public void setText(String text){
        editText.setText(text);
    }
}
