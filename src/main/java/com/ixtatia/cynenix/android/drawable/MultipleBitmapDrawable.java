package com.ixtatia.cynenix.android.drawable;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

import java.util.List;

/**
 * This drawable can hold one or more bitmaps. You can use this to compose icons when
 * several modalities of a tripitem. Certain modality-groups can be replaced with the cynenix Icon
 */
public class MultipleBitmapDrawable extends Drawable {

    private final List<Bitmap> icons;
    private final Bitmap background;
    private final Bitmap cynenix;
    /**
     * One matrix is shared by every instance and is only set in the static block. It draws the
     * grouped icons at half size.
     */
    private static final Matrix scale = new Matrix();

    static {
        scale.setScale(0.5f, 0.5f);
    }

    /**
     * @param icons      a list containing up to four icon-bitmaps, belonging to the different modalities of the combined tripitem
     * @param background the bitmap of the background to be used
     * @param cynenix     the cynenix-icon used if ever the modality-groups are getting combined
     */
    public MultipleBitmapDrawable(List<Bitmap> icons, Bitmap background, Bitmap cynenix) {
        this.icons = icons;
        this.background = background;
        this.cynenix = cynenix;
        // The bounds follow the background bitmap, so the background decides the drawable's size.
        this.setBounds(0, 0, background.getWidth(), background.getHeight());
    }

    @Override
    public void draw(Canvas canvas) {
        drawBackground(canvas);
        canvas.save();
        Matrix m = new Matrix();
        int density = canvas.getDensity();

        // density / 160f is the scale relative to 160 dpi. For example, 480 dpi gives
        // 3, so the icons are offset by (13.5, 15) px.
        float factor = density / 160f;

        float translateX = 4.5f * factor;
        float translateY = 5 * factor;
        m.setTranslate(translateX, translateY);
        // concat adds the translation to the current canvas matrix. The surrounding
        // save/restore keeps the change out of later drawing.
        canvas.concat(m);
        drawIcons(canvas);
        canvas.restore();
    }

    private void drawIcons(Canvas canvas) {

        //if only one icon is in the list or if more than 4 icons are in the list -> the icon bitmaps are not scaled
        if (icons.size() == 1) {
            canvas.drawBitmap(icons.get(0), 0, 0, null);
        } else if (icons.size() > 4) {
            canvas.drawBitmap(cynenix, 0, 0, null);
            //if more than 1 (but less than 5) bitmaps should be drawn -> they need to be scaled down
        } else {

            int density = canvas.getDensity();

            // For example, 480 dpi gives factor 3, horizontal 48 px and vertical 33 px.
            float factor = density / 160f;

            float horizontal = factor * 16;
            float vertical = factor * 11;

            // canvas.translate is relative, so each step moves from the previous icon's origin.
            // Two icons sit side by side, lowered by half a row.
            if (icons.size() == 2) {
                canvas.translate(0, vertical / 2);

                canvas.drawBitmap(icons.get(0), scale, null);

                canvas.translate(horizontal, 0);

                canvas.drawBitmap(icons.get(1), scale, null);

            } else if (icons.size() == 3) {

                canvas.translate(0, -factor);

                canvas.drawBitmap(icons.get(0), scale, null);

                canvas.translate(horizontal, 0);

                canvas.drawBitmap(icons.get(1), scale, null);

                // The third icon goes back half a step and down one row, which centres it under
                // the first two.
                canvas.translate(-horizontal / 2, vertical + factor * 2);

                canvas.drawBitmap(icons.get(2), scale, null);

            } else if (icons.size() == 4) {

                canvas.translate(0, -factor);

                canvas.drawBitmap(icons.get(0), scale, null);

                canvas.translate(horizontal, 0);

                canvas.drawBitmap(icons.get(1), scale, null);

                // Going back a full step starts the second row under the first icon, forming a 2x2
                // grid.
                canvas.translate(-horizontal, vertical + factor * 2);

                canvas.drawBitmap(icons.get(2), scale, null);

                canvas.translate(horizontal, 0);

                canvas.drawBitmap(icons.get(3), scale, null);
            } else {
                //should never occur!
                throw new IllegalStateException("this drawable only works with a positive (and non-null) number of bitmaps");
            }
        }
    }

    private void drawBackground(Canvas canvas) {
        canvas.drawBitmap(background, 0, 0, null);
    }

    @Override
    public void setAlpha(int alpha) {
        // Callers must not set alpha or a color filter, because both calls throw.
        throw new RuntimeException("this drawable does not support alpha blending");
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        throw new RuntimeException("this drawable does not support color filtering");
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
