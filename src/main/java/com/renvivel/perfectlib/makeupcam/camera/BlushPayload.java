package com.renvivel.perfectlib.makeupcam.camera;

import com.renvivel.perfectlib.jniproxy.VN_BlushType;

import java.util.Locale;

/**
 * Blush texture settings.
 */
public final class BlushPayload {
    public final VN_BlushType blushType;
    public final float shimmerDensity;
    public final int glowIntensity;
    public final int shimmerColor;

    public BlushPayload(final VN_BlushType blushType, final float shimmerDensity, final int glowIntensity, final int shimmerColor) {
        this.blushType = blushType;
        this.shimmerDensity = shimmerDensity;
        this.glowIntensity = glowIntensity;
        this.shimmerColor = shimmerColor;
    }

    /**
     * A palette texture id naming shimmer or satin, in any case, selects that texture; any other
     * id, or none, is matte.
     */
    public static VN_BlushType textureIdToType(final String textureId) {
        // Lowercased with Locale.US, so the match does not change with the device locale. Shimmer
        // is tested first, so an id such as "Satin_Shimmer" gives VN_BLUSH_SHIMMER. A null id is
        // matte.
        final String id = textureId == null ? "" : textureId.toLowerCase(Locale.US);
        if (id.contains("shimmer")) {
            return VN_BlushType.VN_BLUSH_SHIMMER;
        }
        if (id.contains("satin")) {
            return VN_BlushType.VN_BLUSH_SATIN;
        }
        return VN_BlushType.VN_BLUSH_MATTE;
    }
}
