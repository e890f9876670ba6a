/*
 * Composite text input that inflates a layout holding an edit field, a clear button and a loading
 * indicator, then passes edits and editor actions to optional listeners. Both constructors run
 * init. It wires the clear button, copies standard android text attributes from XML onto the inner
 * field, and installs a text watcher. The watcher keeps the clear button's visibility in step with
 * the content and reports the full text after every change. The showClearButton flag is read only
 * when visibility is recomputed, so changing it takes effect at the next text change.
 */
package com.ixtatia.cynenix.android.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixtatia.cynenix.android.R;
import com.ixtatia.cynenix.android.utils.UIUtils;

public class SpeakableInputWithoutRoboGuice extends LinearLayout {

    /**
     * Receives the whole current text as a String after an edit, including edits made by setText
     * or by the clear button.
     */
    public static interface OnTextChangedListener {
        void onTextChanged(String text);
    }

    /**
     * Fired only for an editor action with IME_NULL and a non-null ACTION_DOWN key event; other
     * IME actions never reach it.
     */
    public static interface OnFinishedEditingListener
    {
        void onFinishedEditing();
    }

    private EditText editText;
    private View clearButton;
    private OnTextChangedListener onTextChangedListener;
    private OnFinishedEditingListener onFinishedEditingListener;
    /**
     * Defaults to true; when false the clear button stays invisible whatever the text is.
     */
    private boolean showClearButton = true;


    public SpeakableInputWithoutRoboGuice(final Context context) {
        super(context);
        init(context, null);
    }

    public SpeakableInputWithoutRoboGuice(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    /**
     * attrs is null when the view is built in code, and the inner field then keeps the settings of
     * the inflated layout.
     */
    private void init(final Context context, final AttributeSet attrs) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with attachToRoot true returns this layout itself, so the lookups below search
        // the newly added children.
        View view = inflater.inflate(2131493189, this, true);
        editText = (EditText)view.findViewById(R.id.speakableinput_input);
        clearButton = view.findViewById(R.id.speakableinput_clear);
        clearButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the Editable fires the text watcher, which hides the button and reports
                // an empty string to onTextChangedListener.
                editText.getText().clear();
            }
        });

        if (attrs != null)
        {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SpeakableInput);

            String text = a.getString(R.styleable.SpeakableInput_android_text);
            editText.setText(text);
            // Called directly because the watcher is not attached yet; with no android:text the
            // value is null and the button is hidden.
            changeButtonVisibility(text);

            // Defaults when an attribute is absent: one line, single-line mode, plain text input
            // type, no IME options and gravity 0.
            editText.setMaxLines(a.getInt(R.styleable.SpeakableInput_android_maxLines, 1));
            editText.setSingleLine(a.getBoolean(R.styleable.SpeakableInput_android_singleLine, true));
            editText.setHint(a.getText(R.styleable.SpeakableInput_android_hint));
            editText.setInputType(a.getInt(R.styleable.SpeakableInput_android_inputType, EditorInfo.TYPE_CLASS_TEXT));
            editText.setImeOptions(a.getInt(R.styleable.SpeakableInput_android_imeOptions, 0));
            CharSequence imeActionLabel = a.getText(R.styleable.SpeakableInput_android_imeActionLabel);
            int imeActionId = a.getInt(R.styleable.SpeakableInput_android_imeActionId, 0);
            editText.setImeActionLabel(imeActionLabel, imeActionId);
            editText.setGravity(a.getInt(R.styleable.SpeakableInput_android_gravity, 0));

            // The TypedArray must be recycled once its values have been read.
            a.recycle();
        }

        // Attached after the XML text is applied, so that initial text produces no callback.
        editText.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) { changeButtonVisibility(charSequence);}

            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {}

            @Override
            public void afterTextChanged(Editable editable)
            {
                if (onTextChangedListener != null)
                    onTextChangedListener.onTextChanged(editable.toString());
            }
        });

        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // A null event or any action other than IME_NULL falls through to false so default
                // handling runs; true is returned only when a listener actually handled the
                // key-down.
                if (actionId == EditorInfo.IME_NULL && event != null) {
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        if (onFinishedEditingListener != null) {
                            onFinishedEditingListener.onFinishedEditing();
                            return true;
                        }
                    }
                }
                return false;
            }
        });
    }

    /**
     * INVISIBLE rather than GONE keeps the button's space, so the field does not change width.
     * Example: "" gives INVISIBLE; "a" with showClearButton true gives VISIBLE.
     */
    private void changeButtonVisibility(CharSequence text) {
        if (text == null || text.length() <= 0 || !showClearButton)
            clearButton.setVisibility(View.INVISIBLE);
        else
            clearButton.setVisibility(View.VISIBLE);
    }

    public void setOnTextChangedListener(OnTextChangedListener onTextChangedListener) {
        this.onTextChangedListener = onTextChangedListener;
    }

    public void setOnFinishedEditingListener(OnFinishedEditingListener onFinishedEditingListener)
    {
        this.onFinishedEditingListener = onFinishedEditingListener;
    }


    public String getText() {
        return editText.getText().toString();
    }

    public void setText(String text) {
        editText.setText(text);
    }

    public void setHint(String hint) {
        editText.setHint(hint);
    }

    public void setError(String error){
        editText.setError(error);
    }

    /**
     * Only stores the flag; the button's current visibility changes at the next text change.
     */
    public final void setShowDeleteButton(boolean showButton) {
        this.showClearButton = showButton;
    }

    public void requestFocusAndKeyboard() {
        UIUtils.showSoftKeyboardForView(getContext(), editText);
    }

    /**
     * Looks the indicator up on every call because it is not kept in a field; INVISIBLE keeps its
     * space in the layout.
     */
    public void showLoadingIndicator(boolean show){
        if(show){
            findViewById(R.id.speakableinput_loading).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.speakableinput_loading).setVisibility(View.INVISIBLE);
        }
    }
}
