package com.renvivel.perfectlib.internal;

/**
 * SDK-internal switches; all off by default.
 */
public final class InternalSettings {
    public static final InternalSettings settings = new InternalSettings();

    /** Traces calls into the debug log file (DebugLog). */
    public volatile boolean debugLog;
    /** Logs how the network task manager schedules requests. */
    public volatile boolean requestScheduling;

    private InternalSettings() {
    }
}
