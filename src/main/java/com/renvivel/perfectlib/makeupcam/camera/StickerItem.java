package com.renvivel.perfectlib.makeupcam.camera;

import android.graphics.BitmapFactory;

import com.renvivel.common.utility.Log;
import com.renvivel.perfectlib.ymk.decoder.Decoder;
import com.renvivel.perfectlib.ymk.engine.DecodeListener;
import com.renvivel.perfectlib.ymk.template.FunStickerTemplate;

import java.io.File;
import java.util.Arrays;

/**
 * One fun sticker of a template, bound to one engine sticker slot: its animated image is decoded
 * by the engine under the slot number, and it is shown or hidden as the tracking asks.
 */
final class StickerItem {
    private final Decoder decoder;
    private final int slot;
    private final boolean displayOnce;
    final String path;
    final int imageWidth;
    final int imageHeight;
    /** The face the sticker follows, -1 for a scene sticker. */
    final int faceIndex;
    private boolean displayed;
    private boolean released;

    private StickerItem(final StickerItemBuilder builder, final int faceIndex) {
        // Each item has a decoder of its own, and all its engine calls are keyed by this item's
        // slot.
        this.decoder = Decoder.VenusDecoder.create(builder.helper.venus);
        this.slot = builder.slot;
        this.displayOnce = builder.sticker.isTriggerEventDisplayOnce();
        this.path = builder.sticker.getFilePath(builder.rootFolder);
        this.faceIndex = faceIndex;
        final BitmapFactory.Options bounds = readBounds(new File(path));
        // The bounds stay 0 when a folder holds no PNG frame, and are -1 when the image can't be
        // read. Both cases give a size of 0.
        this.imageWidth = Math.max(bounds.outWidth, 0);
        this.imageHeight = Math.max(bounds.outHeight, 0);
        // A sticker shown once is decoded without looping. A failed start is only logged; the item
        // is still built, and release still stops the slot.
        if (!decoder.asyncDecode(slot, path, !displayOnce, new DecodeListener(), new DecodeListener())) {
            Log.w("StickerItem", "Can't decode sticker " + path);
        }
    }

    /**
     * Size of the sticker image, or of the first PNG frame when the sticker is a folder of
     * frames.
     */
    private static BitmapFactory.Options readBounds(final File file) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        File image = file;
        if (file.isDirectory()) {
            // Only names ending in ".png", in any case, count as frames. listFiles gives null when
            // the folder can't be read.
            final File[] frames = file.listFiles((dir, name) -> name.toLowerCase().endsWith(".png"));
            if (frames == null || frames.length == 0) {
                return options;
            }
            // Names sort as text, so "f10.png" comes before "f2.png" unless the numbers are
            // zero-padded.
            Arrays.sort(frames);
            image = frames[0];
        }
        BitmapFactory.decodeFile(image.getPath(), options);
        return options;
    }

    /** Starts the animation from its first frame again. */
    void resetDecoder() {
        // After release the slot is never touched again.
        if (!released) {
            decoder.resetDecoder(slot);
        }
    }

    /** A sticker that shows once starts over each time it appears. */
    void setDisplayed(final boolean displayed) {
        // The reset happens only when the sticker goes from hidden to shown. Setting true again
        // while shown keeps the animation running.
        if (displayed && !this.displayed && displayOnce) {
            resetDecoder();
        }
        this.displayed = displayed;
    }

    boolean isDisplayed() {
        return displayed;
    }

    /** Stops the decoding; releasing twice does nothing. */
    void release() {
        if (!released) {
            released = true;
            // isDisplayed is false from here on.
            displayed = false;
            decoder.stopDecode(slot);
        }
    }

    static final class StickerItemBuilder {
        final FunStickerHelper helper;
        final StickerPositioner positioner;
        final FunStickerTemplate.BaseSticker sticker;
        final String rootFolder;
        final int slot;
        final int index;
        final int faceIndex;

        StickerItemBuilder(final FunStickerHelper helper, final StickerPositioner positioner, final FunStickerTemplate.BaseSticker sticker,
                           final String rootFolder, final int slot, final int index, final int faceIndex) {
            this.helper = helper;
            this.positioner = positioner;
            this.sticker = sticker;
            this.rootFolder = rootFolder;
            this.slot = slot;
            this.index = index;
            this.faceIndex = faceIndex;
        }

        StickerItem buildFaceItem() {
            return new StickerItem(this, faceIndex);
        }

        StickerItem buildSceneItem() {
            return new StickerItem(this, -1);
        }
    }
}
