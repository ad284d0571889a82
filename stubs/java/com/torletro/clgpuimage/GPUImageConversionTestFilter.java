package com.torletro.clgpuimage;

import android.graphics.Bitmap;
import android.graphics.Color;

/**
 * Stand-in for the GPU filter library's conversion check (the library can't be had here): a test
 * bitmap whose channels step through 0..255, and a check that a bitmap read back after the GPU
 * round trip still holds those values.
 */
public class GPUImageConversionTestFilter extends GPUImageFilter {
    public enum ConversionType {BYTE_TO_FLOAT_MAPPING}

    static final int SIZE = 16;
    /** Largest per-channel difference the round trip may introduce. */
    static final int TOLERANCE = 1;

    public GPUImageConversionTestFilter(ConversionType type) {
    }

    public static Bitmap createTestBitmap(ConversionType type) {
        final Bitmap bitmap = Bitmap.createBitmap(SIZE, SIZE, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < SIZE; y++) {
            for (int x = 0; x < SIZE; x++) {
                bitmap.setPixel(x, y, expected(x, y));
            }
        }
        return bitmap;
    }

    private static int expected(int x, int y) {
        final int v = y * SIZE + x;
        return Color.argb(255, v, 255 - v, (v * 7) & 0xFF);
    }

    /** False for null, a bitmap of another size, or any channel off by more than the tolerance. */
    public static boolean verifyTestBitmap(Bitmap bitmap) {
        if (bitmap == null || bitmap.getWidth() != SIZE || bitmap.getHeight() != SIZE) {
            return false;
        }
        for (int y = 0; y < SIZE; y++) {
            for (int x = 0; x < SIZE; x++) {
                final int want = expected(x, y);
                final int got = bitmap.getPixel(x, y);
                if (Math.abs(Color.red(want) - Color.red(got)) > TOLERANCE
                        || Math.abs(Color.green(want) - Color.green(got)) > TOLERANCE
                        || Math.abs(Color.blue(want) - Color.blue(got)) > TOLERANCE) {
                    return false;
                }
            }
        }
        return true;
    }
}
