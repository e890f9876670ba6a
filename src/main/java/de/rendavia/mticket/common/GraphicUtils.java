/*
 * Static Android graphics helpers with no state: density-based size scaling, parsing and printing
 * of colour strings, turning any Drawable into a Bitmap, and swapping one exact colour for another
 * in a copy of a bitmap.
 */
package de.rendavia.mticket.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

public class GraphicUtils {
    public static final String TAG = "GraphicUtils";

    public static int convertPixToDip(float pix, Context c) {
        final float scale = c.getResources().getDisplayMetrics().density;
        return (int) (pix * scale + 0.5f);
    }

    public static int convertDipToPix(float dip, Context c) {
        final float scale = c.getResources().getDisplayMetrics().density;
        return (int) ((dip - 0.5f) / scale);
    }

    public static int parseColor(String colorString) {
        int retVal = 0;

        if (colorString != null) {
            // A missing leading '#' is added, so "ff0000" and "#ff0000" both parse to 0xFFFF0000.
            if (!colorString.startsWith("#", 0)) {
                colorString = "#" + colorString;
            }

            try {
                retVal = Color.parseColor(colorString);
            } catch (Exception ex) {
                LogCat.stackTrace(TAG, "Parsing color: " + colorString + " failed!", ex);
            }
        }

        // Null input, or a string Color.parseColor rejects, leaves 0, which is fully transparent
        // black.
        return retVal;
    }

    public static String convertColorToString(int color) {
        // Clear everything above RGB.
        color &= 0x00ffffff;

        // Gives six uppercase digits with no alpha, e.g. 0x80FF8000 becomes "#FF8000".
        return String.format("#%06X", color);
    }

    public static Bitmap convertDrawableToBitmap(Drawable drawable) {
        Bitmap bitmap = null;

        if (drawable instanceof BitmapDrawable) {
            BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
            // A BitmapDrawable's own bitmap is returned directly, with no drawing step.
            bitmap = bitmapDrawable.getBitmap();
        } else {
            // createBitmap throws IllegalArgumentException when a width or height is zero or less,
            // as with drawables that report no intrinsic size (-1), so each is kept at one or more.
            bitmap = Bitmap.createBitmap(Math.max(1, drawable.getIntrinsicWidth()),
                    Math.max(1, drawable.getIntrinsicHeight()), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            // The bounds cover the whole canvas so the drawable fills the new bitmap.
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
        }

        return bitmap;
    }

    public static Bitmap replaceColor(Bitmap src, int fromColor, int targetColor) {
        // Source image size
        int width = src.getWidth();
        int height = src.getHeight();
        int[] pixels = new int[width * height];
        // get pixels
        src.getPixels(pixels, 0, width, 0, 0, width, height);
        for (int x = 0; x < pixels.length; ++x) {
            // Only exact ARGB matches are replaced, so a pixel that differs in alpha alone is
            // kept.
            pixels[x] = (pixels[x] == fromColor) ? targetColor : pixels[x];
        }
        // create result bitmap output
        Bitmap result = src.copy(src.getConfig(), true);
        // set pixels
        result.setPixels(pixels, 0, width, 0, 0, width, height);

        // src is only read. The changes go to a mutable copy with the same config.
        return result;
    }
}
