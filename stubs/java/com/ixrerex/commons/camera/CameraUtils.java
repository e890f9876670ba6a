// Stand-in for the document-scan SDK (com.ixrerex): not a public artifact.
package com.ixrerex.commons.camera;

import android.graphics.Bitmap;

public class CameraUtils {
    /** data holds 3 bytes (R, G, B) per pixel, row by row. */
    public static Bitmap rgb2bitmap(byte[] data, int width, int height) {
        int[] pixels = new int[width * height];
        for (int i = 0; i < pixels.length; i++) {
            pixels[i] = 0xFF000000 | (data[3 * i] & 0xFF) << 16 | (data[3 * i + 1] & 0xFF) << 8 | (data[3 * i + 2] & 0xFF);
        }
        return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
    }
}
