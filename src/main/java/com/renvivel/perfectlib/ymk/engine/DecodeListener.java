package com.renvivel.perfectlib.ymk.engine;

/**
 * Out-value holder the engine fills during a call, e.g. a decoded frame's duration or an eye
 * contact model size.
 */
public final class DecodeListener {
    /**
     * Volatile, so a value written on another thread is seen by the reader.
     */
    public volatile int value;

    public DecodeListener() {
    }
}
