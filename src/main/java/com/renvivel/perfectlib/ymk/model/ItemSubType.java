/*
 * Splits some beauty modes into subtypes. Each subtype is tied to its primary BeautyMode, an event
 * feature that may be null, and one or more query keys, and `of` finds the subtype for a mode and
 * key pair.
 */
package com.renvivel.perfectlib.ymk.model;

import com.renvivel.thirdparty.com.google.common.collect.ImmutableSet;

import java.util.Set;

public enum ItemSubType {
    NONE(BeautyMode.UNDEFINED, null, "none"),
    EYELASHES(BeautyMode.EYE_LASHES, YMKFeatures.EventFeature.FakeEyelashes, "eyelashes"),
    /**
     * MASCARA and CONTOUR also accept the empty string as a query key, so of(EYE_LASHES, "") gives
     * MASCARA and of(FACE_CONTOUR, "") gives CONTOUR.
     */
    MASCARA(BeautyMode.EYE_LASHES, YMKFeatures.EventFeature.Eyelashes, "mascara", ""),
    HIGHLIGHT(BeautyMode.FACE_CONTOUR, YMKFeatures.EventFeature.FaceHighlight, "highlight"),
    CONTOUR(BeautyMode.FACE_CONTOUR, YMKFeatures.EventFeature.FaceContourPattern, "contour", ""),
    HIGHLIGHT_CONTOUR(BeautyMode.FACE_CONTOUR, YMKFeatures.EventFeature.HighlightContour, "highlight_contour"),
    EYEWEAR_CUBE(BeautyMode.EYE_WEAR, null, "cubeEyewear"),
    EYEWEAR_3D(BeautyMode.EYE_WEAR, null, "real3DEyewear");

    public final BeautyMode primaryType;
    private final String key;
    private final Set<String> queryKeys;
    private final YMKFeatures.EventFeature eventFeature;

    ItemSubType(BeautyMode primaryType, YMKFeatures.EventFeature eventFeature, String... queryKey) {
        this.primaryType = primaryType;
        this.eventFeature = eventFeature;
        // The first query key becomes the key returned by getKey(); each constant passes at least
        // one.
        this.key = queryKey[0];
        this.queryKeys = ImmutableSet.copyOf(queryKey);
    }

    public String getKey() {
        return key;
    }

    public YMKFeatures.EventFeature getEventFeature() {
        return eventFeature;
    }

    public Set<String> getQueryKeys() {
        return queryKeys;
    }

    /**
     * Matching is case-sensitive, and the first match in declaration order wins. A null key, or
     * one not listed for that mode, yields NONE.
     */
    public static ItemSubType of(final BeautyMode primaryType, final String queryKey) {
        for (ItemSubType type : values()) {
            if (type.primaryType == primaryType) {
                for (String subQueryKey : type.getQueryKeys()) {
                    if (subQueryKey.equals(queryKey)) {
                        return type;
                    }
                }
            }
        }
        return ItemSubType.NONE;
    }
}
