/*
 * Draws a radio button's drawable centred horizontally over the view instead of at its start. The
 * constructor keeps the drawable from the CompoundButton attributes and swaps the built-in one for
 * transparent. onDraw paints the kept drawable after the normal text and background.
 */
package com.ixtatia.cynenix.android.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.RadioButton;

import com.ixtatia.cynenix.android.R;

public class RadioButtonCentered extends RadioButton{

    Drawable buttonDrawable;

    public RadioButtonCentered(Context context, AttributeSet attrs) {

        super(context, attrs);

        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.CompoundButton, 0, 0);

        // Index 1 of the CompoundButton styleable. The result is null when the attribute is
        // absent, and then nothing extra is drawn.
        buttonDrawable = array.getDrawable(1);

        this.setButtonDrawable(android.R.color.transparent);

        array.recycle();


    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        if (buttonDrawable != null) {
            // Copies the current drawable state so the checked and pressed looks follow the
            // button.
            buttonDrawable.setState(getDrawableState());

            final int verticalGravity = getGravity() & Gravity.VERTICAL_GRAVITY_MASK;
            final int height = buttonDrawable.getIntrinsicHeight();

            int y = 0;

            // Top gravity and any other value keep y at 0. With a height of 48 and a 24-pixel
            // drawable, y is 12 when centred and 24 at the bottom.
            switch (verticalGravity) {
                case Gravity.BOTTOM:
                    y = getHeight() - height;
                    break;
                case Gravity.CENTER_VERTICAL:
                    y = (getHeight() - height) / 2;
                    break;
            }


            final int buttonWidth = buttonDrawable.getIntrinsicWidth();
            // The horizontal position ignores gravity and padding. A width of 100 and a 24-pixel
            // drawable give a left edge of 38.
            final int buttonLeft = (getWidth() - buttonWidth) / 2;
            buttonDrawable.setBounds(buttonLeft, y, buttonLeft + buttonWidth, y + height);
            buttonDrawable.draw(canvas);
        }

    }
}
