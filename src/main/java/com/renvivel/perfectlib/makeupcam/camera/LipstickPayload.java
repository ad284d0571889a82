/*
 * Holds the lipstick style, color index, shimmer and intensity fixed at construction, plus a
 * transition range that can be set later.
 */
package com.renvivel.perfectlib.makeupcam.camera;

import com.renvivel.perfectlib.jniproxy.UIShimmer;
import com.renvivel.perfectlib.ymk.model.YMKPrimitiveData;

public final class LipstickPayload {
    private final YMKPrimitiveData.LipstickStyle style;
    private final int colorIndex;
    private final UIShimmer shimmer;
    private final int intensity;
    /**
     * Stay 0 until setTransitionSetting is called; these two are the only mutable fields.
     */
    private int transitionStart;
    private int transitionEnd;

    public LipstickPayload(final YMKPrimitiveData.LipstickStyle style, final int colorIndex, final UIShimmer shimmer, final int intensity) {
        this.style = style;
        this.colorIndex = colorIndex;
        this.shimmer = shimmer;
        this.intensity = intensity;
    }

    public void setTransitionSetting(final int start, final int end) {
        this.transitionStart = start;
        this.transitionEnd = end;
    }

    int getColorIndex() {
        return this.colorIndex;
    }

    UIShimmer getShimmer() {
        return this.shimmer;
    }

    YMKPrimitiveData.LipstickStyle getStyle() {
        return this.style;
    }

    int getIntensity() {
        return this.intensity;
    }

    int getTransitionStart() {
        return this.transitionStart;
    }

    int getTransitionEnd() {
        return this.transitionEnd;
    }
}
