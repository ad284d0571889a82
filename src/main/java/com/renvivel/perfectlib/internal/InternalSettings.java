package com.renvivel.perfectlib.internal;

/**
 * Internal switches of the SDK; all off unless a debug build turns them on.
 */
public final class InternalSettings {

    /**
     * The only instance; its volatile flags make a change visible to every thread.
     */
    public static final InternalSettings settings = new InternalSettings();

    /**
     * Turns on ymk.debug.DebugLog output.
     */
    public volatile boolean debugLog;

    /**
     * Turns on NetworkTaskManager's scheduling log.
     */
    public volatile boolean requestScheduling;

    /**
     * Private, so the settings field stays the only instance.
     */
    private InternalSettings() {
    }
}
