package com.renvivel.perfectlib;

import com.renvivel.annotation.proguard.Keep;

/**
 * The nail a nail effect is put on.
 */
@Keep
public enum NailPosition {
    /**
     * Declared from thumb to little finger; ordinal() and values() follow this order.
     */
    THUMB,
    INDEX,
    MIDDLE,
    RING,
    LITTLE
}
