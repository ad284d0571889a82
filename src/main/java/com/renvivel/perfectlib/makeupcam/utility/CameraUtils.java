/*
 * Converts between ARGB bitmaps and NV21 byte arrays with BT.601 integer arithmetic, and wraps
 * NV21 data as a frame for the frame-processing thread. getNV21 and toBitmap share one layout, so
 * an even-sided bitmap can go through both.
 */
package com.renvivel.perfectlib.makeupcam.utility;

import android.graphics.Bitmap;

import com.renvivel.perfectlib.makeupcam.camera.FrameProcessingThread;

/**
 * Camera frame helpers.
 */
public final class CameraUtils {

    private CameraUtils() {
    }

    /**
     * Frames made from still pictures.
     */
    public static final class PictureTaken {

        private PictureTaken() {
        }

        /**
         * The bitmap as NV21 (BT.601): a full-size Y plane, then V and U interleaved for each 2x2
         * block, taken from its top-left pixel. Width and height should be even. recycle frees
         * the bitmap afterwards.
         */
        public static byte[] getNV21(Bitmap bitmap, boolean recycle) {
            final int width = bitmap.getWidth();
            final int height = bitmap.getHeight();
            final int[] argb = new int[width * height];
            bitmap.getPixels(argb, 0, width, 0, 0, width, height);
            // The pixels are already copied into argb, so recycling here doesn't affect the
            // conversion below.
            if (recycle) {
                bitmap.recycle();
            }
            // Y takes width*height bytes and each 2x2 block adds two chroma bytes, with odd sides
            // rounded up: a 4x2 bitmap needs 8 + 2*2*1 = 12 bytes.
            final byte[] nv21 = new byte[width * height + 2 * ((width + 1) / 2) * ((height + 1) / 2)];
            int uvIndex = width * height;
            for (int j = 0; j < height; j++) {
                for (int i = 0; i < width; i++) {
                    final int pixel = argb[j * width + i];
                    final int r = (pixel >> 16) & 0xFF;
                    final int g = (pixel >> 8) & 0xFF;
                    final int b = pixel & 0xFF;
                    // Worked value: white (255,255,255) gives y = ((220*255 + 128) >> 8) + 16 =
                    // 235, and both chroma values below come out at 128.
                    final int y = ((66 * r + 129 * g + 25 * b + 128) >> 8) + 16;
                    nv21[j * width + i] = (byte) clamp(y);
                    // Only pixels in an even row and even column sample chroma, and the length
                    // check keeps both writes inside the array.
                    if ((j & 1) == 0 && (i & 1) == 0 && uvIndex + 1 < nv21.length) {
                        final int u = ((-38 * r - 74 * g + 112 * b + 128) >> 8) + 128;
                        final int v = ((112 * r - 94 * g - 18 * b + 128) >> 8) + 128;
                        // NV21 order puts V before U.
                        nv21[uvIndex++] = (byte) clamp(v);
                        nv21[uvIndex++] = (byte) clamp(u);
                    }
                }
            }
            return nv21;
        }

        private static int clamp(int value) {
            return value < 0 ? 0 : Math.min(value, 255);
        }

        /** NV21 (BT.601) back to an ARGB bitmap. */
        public static Bitmap toBitmap(byte[] nv21, int width, int height) {
            final int[] argb = new int[width * height];
            final int frameSize = width * height;
            for (int j = 0; j < height; j++) {
                // Two image rows share one chroma row with a stride of width: in a 4x4 frame, row
                // 3 and column 3 read V at 16 + 1*4 + 2 = 22 and U at 23.
                final int uvRow = frameSize + (j >> 1) * width;
                for (int i = 0; i < width; i++) {
                    // Luma below 16 is treated as black.
                    final int y = Math.max(0, (nv21[j * width + i] & 0xFF) - 16);
                    final int uvIndex = uvRow + (i & ~1);
                    // A chroma byte past the end of the array counts as neutral, 0 after the
                    // offset.
                    final int v = uvIndex < nv21.length ? (nv21[uvIndex] & 0xFF) - 128 : 0;
                    final int u = uvIndex + 1 < nv21.length ? (nv21[uvIndex + 1] & 0xFF) - 128 : 0;
                    // With y = 235 - 16 = 219 and neutral chroma, each channel is (298*219 + 128)
                    // >> 8 = 255, so white from getNV21 comes back white.
                    final int r = clamp((298 * y + 409 * v + 128) >> 8);
                    final int g = clamp((298 * y - 100 * u - 208 * v + 128) >> 8);
                    final int b = clamp((298 * y + 516 * u + 128) >> 8);
                    argb[j * width + i] = 0xFF000000 | (r << 16) | (g << 8) | b;
                }
            }
            final Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(argb, 0, width, 0, 0, width, height);
            return bitmap;
        }

        /** A frame of the NV21 data, with no timestamp or orientation, that resets tracking. */
        public static FrameProcessingThread.Frame newFrame(byte[] nv21, int width, int height) {
            final FrameProcessingThread.Frame frame = new FrameProcessingThread.Frame();
            frame.data = nv21;
            frame.width = width;
            frame.height = height;
            frame.needToResetTracking = true;
            return frame;
        }
    }
}
