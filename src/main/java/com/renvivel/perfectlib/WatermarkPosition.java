package com.renvivel.perfectlib;

import com.renvivel.annotation.proguard.Keep;

/**
 * The corner of a recorded video the watermark is drawn in.
 */
@Keep
public enum WatermarkPosition {
    /**
     * Declaration order fixes ordinal(), so reordering the corners changes their ordinal values.
     */
    TOP_LEFT,
    TOP_RIGHT,
    BOTTOM_LEFT,
    BOTTOM_RIGHT
}
