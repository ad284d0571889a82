/*
 * Static pass-throughs to Bitmap.createBitmap, so SDK code creates bitmaps through this class.
 */
package com.renvivel.common.utility;

import android.graphics.Bitmap;
import android.graphics.Matrix;

/**
 * The one place the SDK creates bitmaps.
 */
public final class Bitmaps {

    /**
     * Returns whatever the platform call returns and adds no checks of its own.
     */
    public static Bitmap createBitmap(Bitmap source, int x, int y, int width, int height, Matrix m, boolean filter) {
        return Bitmap.createBitmap(source, x, y, width, height, m, filter);
    }

    public static Bitmap createBitmap(int width, int height, Bitmap.Config config) {
        return Bitmap.createBitmap(width, height, config);
    }

    private Bitmaps() {
    }
}
