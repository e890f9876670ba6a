/*
 * Turns a TextInputLayout into a month/year expiry field. A text watcher rewrites each edit into a
 * fixed "MM/YY" mask and fills the positions not yet typed with placeholder letters. It strips
 * everything but digits, caps the month at 12, and keeps the parsed month and two-digit year in
 * fields that getMonth and getYear read back. setDate sends its text through the same watcher, so
 * it updates those fields too.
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
import android.view.View;
import android.widget.EditText;

import com.ixtatia.cynenix.android.R;

import java.text.SimpleDateFormat;
import java.util.Date;

public class ExpireDateAnimatedEditText extends TextInputLayout {

    private EditText editText;
    private TextInputLayout root;
    /**
     * The pattern MM/yy matches the mask the watcher produces, so a formatted date passes through
     * the watcher unchanged.
     */
    private SimpleDateFormat dateFormatter;
    /**
     * Only the watcher writes this and mon; year stays 0 until four digits have been entered, and
     * mon stays 0 until two have.
     */
    private int year;
    private int mon;

    public ExpireDateAnimatedEditText(Context context) {
        super(context);
        init(context, null);
    }

    public ExpireDateAnimatedEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    private void init(final Context context, AttributeSet attrs) {

        dateFormatter = new SimpleDateFormat("MM/yy");
        // Inflating with this view as parent attaches the layout and returns this view, so root is
        // this object itself.
        root = (TextInputLayout) inflate(context, 2131493161, this);
        editText = (EditText) root.findViewById(android.R.id.text1);
        if (attrs != null) {
            // Attributes are read by index in the AnimatedEditText styleable: 0 enabled, 1 initial
            // text, 2 hint, 3 max length, 4 input type. Without attrs, none of them is applied.
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.AnimatedEditText);

            final String hint = a.getString(2);

         // The hint is set on the layout 100 ms after construction rather than at once.
         root.postDelayed(new Runnable() {
                @Override
                public void run() {
                    root.setHint(hint);
                }
            }, 100);

            int inputType = a.getInt(4, InputType.TYPE_CLASS_TEXT);
            editText.setInputType(inputType);
            boolean enabled = a.getBoolean(0, true);
            editText.setEnabled(enabled);
            String value = a.getString(1);

            editText.setText(value);
            // The default of Integer.MAX_VALUE leaves the length effectively unlimited; any limit
            // given also counts the slash and the placeholder letters.
            Integer maxLength = a.getInt(3, Integer.MAX_VALUE);
            editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});

            a.recycle();
        }

        editText.addTextChangedListener(new TextWatcher() {
            // current holds the last text this watcher wrote; when the setText below calls back in
            // with that same text, it matches and is not reformatted again.
            private String current = "";
            private String mmyy = "MMYY";

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                if (!s.toString().equals(current)) {

                    String clean = s.toString().replaceAll("[^\\d]", "");
                    String cleanC = current.replaceAll("[^\\d]", "");

                    int cl = clean.length();
                    int sel = cl;
                    // The cursor skips past the slash once two or more digits exist: two digits
                    // give sel 3, just after "12/".
                    for (int i = 2; i <= cl && i < 4; i += 2) {
                        sel++;
                    }
                    //Fix for pressing delete next to a forward slash
                    if (clean.equals(cleanC)) sel--;

                    // Under four digits, the rest of "MMYY" pads the mask: typing 1 gives 1MYY,
                    // shown as 1M/YY, and typing 13 becomes 12YY.
                    if (clean.length() < 4) {

                        if (clean.length() > 1) {
                            mon = Integer.parseInt(clean.substring(0, 2));

                            if (mon > 12) {
                                mon = 12;
                                clean = clean.replaceFirst("[0-9]{2}", "12");
                            }
                        }
                        clean = clean + mmyy.substring(clean.length());

                    } else {
                        // With four or more digits only the first four are used, so 12253 yields
                        // 12/25 with mon 12 and year 25.
                        mon = Integer.parseInt(clean.substring(0, 2));
                        year = Integer.parseInt(clean.substring(2, 4));
                        if (mon > 12) mon = 12;

                        clean = String.format("%02d%02d", mon, year);
                    }
                    if (clean.length() == 0) {
                        clean = mmyy;
                    }

                    clean = String.format("%s/%s", clean.substring(0, 2),
                            clean.substring(2, 4));

                    current = clean;
                    editText.setText(current);
                    // Out-of-range positions fall back to the end; -1 is one, reached when the
                    // empty mask is first set on focus.
                    editText.setSelection(sel < current.length() && sel >= 0 ? sel : current.length());
                }
                // Clears any error shown on the layout on every edit, including the watcher's own
                // setText.
                setError(null);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
        });


        editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    // An empty field gets the placeholder mask; then the cursor goes to the start
                    // whether focus was gained or lost.
                    if(editText.getText().length() == 0) editText.setText("MM/YY");

                }
                editText.setSelection(0);
            }
        });

    }

    public int getMonth(){
        return this.mon;
    }

    public int getYear(){
        // A two-digit year of 25 becomes 2025; with fewer than four digits entered this returns
        // 2000.
        return this.year+2000;
    }

    public void setDate(Date zedDate){
        // Passes through the watcher, so a date in March 2027 gives 03/27 and sets mon to 3 and
        // year to 27.
        editText.setText(dateFormatter.format(zedDate));
    }
}
