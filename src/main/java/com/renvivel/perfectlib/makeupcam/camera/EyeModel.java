/*
 * Loads the eye makeup masks for one item and turns each into a bare 450x300 alpha byte array for
 * the camera pipeline. The constructor runs the whole chain: filterMasks picks at most one mask
 * per position, loadMaskBitmap decodes and crops each mask, and bitmapToAlphaBytes turns its alpha
 * channel into packed bytes. UPPER or NONE masks go to slot 0 of maskImages and LOWER masks go to
 * slot 1. Any slot still empty at the end is filled with a zeroed buffer and the problem is
 * logged, so every slot of maskImages holds an array once the constructor returns.
 */
package com.renvivel.perfectlib.makeupcam.camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PointF;

import com.renvivel.common.PfCommons;
import com.renvivel.common.java7.Objects;
import com.renvivel.common.utility.Bitmaps;
import com.renvivel.common.utility.ImageUtils;
import com.renvivel.common.utility.Log;
import com.renvivel.perfectlib.makeupcam.utility.BitmapUtils;
import com.renvivel.perfectlib.ymk.model.YMKPrimitiveData;

import java.nio.ByteBuffer;
import java.util.Collection;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

public final class EyeModel {

    /** Quad points (left, top, right, bottom) on the eyeshadow model sample image. */
    public static final PointF[] POINTS_EYESHADOW_MODEL_SAMPLE = new PointF[4];

    static {
        POINTS_EYESHADOW_MODEL_SAMPLE[0] = new PointF(142, 143.5f);
        POINTS_EYESHADOW_MODEL_SAMPLE[1] = new PointF(229, 106.5f);
        POINTS_EYESHADOW_MODEL_SAMPLE[2] = new PointF(316.5f, 143.5f);
        POINTS_EYESHADOW_MODEL_SAMPLE[3] = new PointF(229, 181);
    }

    /** [upper image-byte[], lower image-byte[]] */
    public byte[][] maskImages;

    /**
     * Within this class it is only created as the throwable passed to Log.wtf by loadMasks; its
     * message carries the item id and the filtered masks.
     */
    private static class CorruptMasksException extends RuntimeException {

        CorruptMasksException(String id, Collection<YMKPrimitiveData.Mask> masks) {
            super(describeCorruptMasks(id, masks));
        }

        private static String describeCorruptMasks(String id, Collection<YMKPrimitiveData.Mask> masks) {
            return "Possible corrupt masks: id:" + id + " masks:" + masks;
        }
    }

    static final BitmapFactory.Options decodeOptions = new BitmapFactory.Options();

    static {
        decodeOptions.inPreferredConfig = Bitmap.Config.ALPHA_8;
    }

    /**
     * Loading happens in the constructor, so maskImages is already sized and filled when the
     * object is handed out.
     */
    public EyeModel(LiveSettingCtrl ctrl, String itemId) {
        loadMasks(PfCommons.getApplicationContext(), ctrl, itemId);
    }

    /** [upper image-byte[], lower image-byte[]] */
    private byte[][] getMaskImages() {
        return maskImages;
    }

    private void allocateMaskImages(int count) {
        maskImages = new byte[count][];
    }

    /**
     * Keeps at most one mask per position, and a later mask replaces an earlier one with the same
     * position; for example [UPPER a, NONE b, UPPER c] ends as just c. The result is a view over
     * an EnumMap, so it follows the enum's declaration order rather than the input order.
     */
    public static Collection<YMKPrimitiveData.Mask> filterMasks(List<YMKPrimitiveData.Mask> masks) {
        Map<YMKPrimitiveData.Mask.Position, YMKPrimitiveData.Mask> map = new EnumMap<>(YMKPrimitiveData.Mask.Position.class);

        for (YMKPrimitiveData.Mask mask : masks) {
            switch (mask.getPosition()) {
                case UPPER:
                case LOWER:
                case NONE:
                    map.put(mask.getPosition(), mask);
                    break;
            }
        }

        /**
         * if both {@link YMKPrimitiveData.Mask.Position#UPPER}
         * and {@link YMKPrimitiveData.Mask.Position#NONE} are
         * given, only {@link YMKPrimitiveData.Mask.Position#UPPER} will is used and
         * {@link YMKPrimitiveData.Mask.Position#NONE} will be dropped.
         */
        if (map.containsKey(YMKPrimitiveData.Mask.Position.UPPER) && map.containsKey(YMKPrimitiveData.Mask.Position.NONE)) {
            map.remove(YMKPrimitiveData.Mask.Position.NONE);
        }

        return map.values();
    }

    private void loadMasks(Context context, LiveSettingCtrl ctrl, String itemId) {
        Collection<YMKPrimitiveData.Mask> masks = filterMasks(ctrl.getMasks(itemId));
        // Sized by the filtered positions, capped at 2; a LOWER mask always takes slot 1, so with
        // one present there are two slots even when it is the only mask.
        final boolean hasLower = masks.stream().anyMatch(mask -> mask.getPosition() == YMKPrimitiveData.Mask.Position.LOWER);
        allocateMaskImages(hasLower ? 2 : Math.min(masks.size(), 2));

        for (YMKPrimitiveData.Mask mask : masks) {
            final int index;

            switch (mask.getPosition()) {
                case UPPER:
                case NONE:
                    index = 0;
                    break;

                case LOWER:
                    index = 1;
                    break;

                // filterMasks only passes UPPER, LOWER and NONE, so this branch logs and skips
                // anything else without filling a slot.
                default:
                    Log.e("EyeModel", "Unexpected position: " + mask.getPosition());
                    continue;
            }

            // A null bitmap leaves the slot unset, and ensureMaskImages later fills it with zeros.
            Bitmap bitmap = loadMaskBitmap(context, mask);

            if (bitmap != null) {
                // extractAlpha gives an alpha-only copy, which lets the decoded bitmap be recycled
                // at once.
                final Bitmap alphaBitmap = bitmap.extractAlpha();
                ImageUtils.recycleBitmap(bitmap);
                getMaskImages()[index] = bitmapToAlphaBytes(alphaBitmap);
            }
        }

        // This runs after the loop so that every slot gets a buffer, even the empty ones, before
        // the failure is reported.
        if (!ensureMaskImages()) {
            Log.wtf("EyeModel", new CorruptMasksException(itemId, masks));
        }
    }

    /**
     * Asks for a half-size ALPHA_8 decode, then crops any result that is not exactly 450x300 to
     * that size. The crop starts at the top-left corner, except that a 325-row bitmap keeps rows
     * 25 to 324. A null decode result is returned unchanged.
     */
    static Bitmap loadMaskBitmap(Context context, YMKPrimitiveData.Mask mask) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 2;
        options.inPreferredConfig = Bitmap.Config.ALPHA_8;
        Bitmap result = BitmapUtils.getBitmap(context, mask.getSrc(), options);
        if (result != null) {
            final int width = 450;
            final int height = 300;
            if (result.getWidth() != width || result.getHeight() != height) {
                // a 325 pixel tall mask drops its top 25 rows
                final boolean hackForEyeShadowSexySmoky = result.getHeight() == 325;
                if (hackForEyeShadowSexySmoky) {
                    result = Bitmaps.createBitmap(result, 0, 25, width, height, null, true);
                } else {
                    result = Bitmaps.createBitmap(result, 0, 0, width, height, null, true);
                }
            }
        }
        return result;
    }

    /**
     * Returns false if any slot was empty. Each empty slot gets 450*300 zero bytes, so later code
     * can index every slot as a full-size mask.
     */
    private boolean ensureMaskImages() {
        boolean ok = true;
        for (int i = 0; i < getMaskImages().length; ++i) {
            if (getMaskImages()[i] == null) {
                Log.w("EyeModel", "Unassigned images[" + i + "]");
                getMaskImages()[i] = new byte[450 * 300];
                ok = false;
            }
        }
        return ok;
    }

    /**
     * Copies the pixels into a height*stride buffer and returns that buffer unchanged when rows
     * have no padding. Otherwise it packs the rows tightly: for width 450 and stride 452, each of
     * 300 rows copies 450 bytes from offset i*452 to offset i*450.
     */
    public static byte[] bitmapToAlphaBytes(Bitmap bitmap) {
        Objects.requireNonNull(bitmap, "bitmap is null!!!");
        final int width = bitmap.getWidth();
        final int height = bitmap.getHeight();
        final int stride = bitmap.getRowBytes();
        if (bitmap.getConfig() != Bitmap.Config.ALPHA_8 && stride / width != 1) {
            throw new IllegalArgumentException("Unsupported bitmap!!! config=" + bitmap.getConfig() + ", stride=" + stride + ", width=" + width);
        }

        final ByteBuffer byteBuffer = ByteBuffer.allocate(height * stride);
        bitmap.copyPixelsToBuffer(byteBuffer);
        final byte[] rawBytes = byteBuffer.array();
        if (width == stride) {
            return rawBytes;
        }

        final byte[] bytes = new byte[width * height];
        for (int i = 0; i < height; ++i) {
            System.arraycopy(rawBytes, i * stride, bytes, i * width, width);
        }
        return bytes;
    }

}
