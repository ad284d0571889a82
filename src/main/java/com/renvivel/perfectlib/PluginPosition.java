package com.renvivel.perfectlib;

import com.renvivel.annotation.proguard.Keep;

/**
 * Where a {@link MakeupPlugin} is drawn in the live filter chain: before the make-up or after it.
 */
@Keep
public enum PluginPosition {
    /**
     * FRONT is drawn before the make-up, so the make-up covers the plugin's output.
     */
    FRONT,
    BACK
}
