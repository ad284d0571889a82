package com.renvivel.perfectlib.developermode;

/**
 * Used to detect whether an application is running in the environment of the developer mode.
 */
public final class WatermarkBlender {
    /**
     * Volatile so that a write on one thread is seen by reads on every other thread without
     * locking.
     */
    public static volatile boolean isDeveloperMode = false;
}
