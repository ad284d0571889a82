package com.renvivel.perfectlib;

import com.renvivel.annotation.proguard.Keep;
import com.renvivel.annotation.proguard.KeepPublicClassMembers;

/**
 * The kind of look {@link LookHandler} lists, syncs and clears: make-up looks or nail looks.
 */
@Keep
@KeepPublicClassMembers
public enum LookType {
    /**
     * This is a kind of look, not the licensed Functionality.MAKEUP.
     */
    MAKEUP,
    NAIL,
}
