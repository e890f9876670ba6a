/*
 * Card-number field built on the same layout: input is limited to digits and dashes, at most 19
 * characters, and each edit regroups the digits into blocks of four separated by dashes. After
 * each change the listener receives the digits with dashes removed. getCardNumber returns the same
 * stripped form, and setCardNumber formats a raw string before showing it.
 */
package com.ixtatia.cynenix.android.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.design.widget.TextInputLayout;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

import com.ixtatia.cynenix.android.R;

public class CardNumberAnimatedEditText extends TextInputLayout {
    private SpeakableInputWithoutRoboGuice.OnTextChangedListener onTextChangedListener;
    private TextInputLayout root;

    private EditText editText;

    public CardNumberAnimatedEditText(Context context) {
        super(context);
        init(context, null);
    }

    public CardNumberAnimatedEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs){
        root = (TextInputLayout) inflate(context, R.layout.ui_animated_editcard, this);
        editText = (EditText) findViewById(android.R.id.text1);
        if (attrs != null){
            TypedArray tArray = context.obtainStyledAttributes(attrs, R.styleable.AnimatedEditText);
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

            // 19 characters holds 16 digits plus the 3 separating dashes.
            InputFilter lengthFilter = new InputFilter.LengthFilter(19);
            // Strips every character other than digits and dashes from the inserted text, so
            // pasting "1234 5678" inserts "12345678"; clean input is accepted unchanged.
            InputFilter numberFilter = (source, start, end, dest, dstart, dend) -> {
                String str = source.toString();
                if (!str.matches("[0-9-]*")) {
                    String real = str.replaceAll("[^0-9-]", "");
                    return real;
                }
                return source;
            };
            editText.setFilters(new InputFilter[]{lengthFilter, numberFilter});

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
                // Lengths 5, 10 and 15 are the dash positions, so a trailing dash there is
                // removed; deleting the 5 from "1234-5" leaves "1234-" and then "1234".
                if (s.length() > 0 && (s.length() % 5) == 0) {
                    final char c = s.charAt(s.length() - 1);
                    if ('-' == c) {
                        s.delete(s.length() - 1, s.length());
                    }
                }
                // Insert a dash before the digit that starts a new group of four
                if (s.length() > 0 && (s.length() % 5) == 0) {
                    // Typing the fifth character of "12345" gives "1234-5"; the split limit stops
                    // this once there are already three dashes. Editing s here re-enters this
                    // method, and the nested pass sees a length that is not a multiple of 5, so it
                    // only clears the error and notifies.
                    final char c = s.charAt(s.length() - 1);
                    if (Character.isDigit(c) && TextUtils.split(s.toString(), String.valueOf('-')).length <= 3) {
                        s.insert(s.length() - 1, String.valueOf('-'));
                    }
                }

                CardNumberAnimatedEditText.this.setError(null);
                if (onTextChangedListener != null)
                    onTextChangedListener.onTextChanged(s.toString().trim().replace(String.valueOf('-'), ""));
            }
        });
    }

    public String getCardNumber() {
        return editText.getText().toString().trim().replace(String.valueOf('-'), "");
    }

    public void setCardNumber(String text){
        // Any non-digit becomes a dash, then a dash follows each four digits that are followed by
        // a digit: "1234567890123456" becomes "1234-5678-9012-3456", and "1234 5678" becomes
        // "1234-5678". text must not be null.
        String formated = text.replaceAll("[^0-9]", String.valueOf('-'))
                .replaceAll("(\\d{4})(?=\\d)", "$1-");
        editText.setText(formated);
    }

    public void setOnTextChangedListener(final SpeakableInputWithoutRoboGuice.OnTextChangedListener listener) {
        // Only one listener is kept; a new call replaces it, and null stops notifications.
        this.onTextChangedListener = listener;
    }
}
