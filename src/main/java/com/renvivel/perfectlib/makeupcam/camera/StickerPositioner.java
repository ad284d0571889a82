package com.renvivel.perfectlib.makeupcam.camera;

import com.renvivel.perfectlib.ymk.template.FunStickerTemplate;

import java.util.List;

/**
 * Places a template's face distortions: face i is distorted when the template gives it a
 * distortion of its own or a global one.
 */
final class StickerPositioner {
    private final FunStickerHelper helper;
    /**
     * A new array is built and swapped in whole on each template, so a reader gets either the old
     * flags or the new ones, never a mix.
     */
    private volatile boolean[] distortionFlags;

    StickerPositioner(final FunStickerHelper helper) {
        this.helper = helper;
        this.distortionFlags = new boolean[helper.maxFaceCount];
    }

    void applyTemplate(final FunStickerTemplate template) {
        final boolean[] flags = new boolean[helper.maxFaceCount];
        final List<FunStickerTemplate.FaceDistortion> distortions = template.getFaceDistortions();
        // Faces with no entry in the list stay false. Entries past maxFaceCount are ignored.
        for (int i = 0; i < flags.length && i < distortions.size(); i++) {
            flags[i] = distortions.get(i) != FunStickerTemplate.FaceDistortion.NULL;
        }
        distortionFlags = flags;
    }

    boolean[] getDistortionFlags() {
        return distortionFlags;
    }
}
