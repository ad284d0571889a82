/*
 * Bitmap helpers for guarded recycling and horizontal mirroring, either of a bitmap or of an int
 * pixel array via a temporary bitmap.
 */
package com.renvivel.common.utility;

import android.graphics.Bitmap;
import android.graphics.Matrix;

public class ImageUtils {

    public static final void recycleBitmap(Bitmap bmp) {
        if (bmp != null && !bmp.isRecycled()) {
            try {
                bmp.recycle();
            } catch (Exception e) {
                //do nothing
            }
        }
    }

    public static Bitmap flipHorizontal(Bitmap bmp) {
        Matrix mtx = new Matrix();
        // The -1 x scale mirrors each row left to right and keeps the height unchanged.
        mtx.preScale(-1.0f, 1.0f);
        return Bitmaps.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), mtx, true);
    }

    public static void flipPixelsHorizontally(int[] pixels, int width, int height,
                                              Bitmap.Config config, int offset, int stride, int x,
                                              int y) {
        Bitmap src = Bitmaps.createBitmap(width, height, config);
        src.setPixels(pixels, offset, stride, x, y, width, height);
        Bitmap flipped = ImageUtils.flipHorizontal(src);
        // The result is written back from index 0 with a stride equal to the width, whatever
        // offset and stride were used to read the pixels in.
        flipped.getPixels(pixels, 0, flipped.getWidth(), 0, 0, flipped.getWidth(),
            flipped.getHeight());
        recycleBitmap(flipped);
    }

}
