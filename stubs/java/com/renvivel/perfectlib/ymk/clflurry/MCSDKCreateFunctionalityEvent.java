package com.renvivel.perfectlib.ymk.clflurry;

import android.util.Log;

/**
 * Stand-in for the vendor's analytics event of a created camera or photo functionality (the
 * analytics service can't be had here): send() writes the event to the log.
 */
public final class MCSDKCreateFunctionalityEvent {
    public enum Functionality {MAKEUP}

    private final Functionality functionality;

    public MCSDKCreateFunctionalityEvent(Functionality functionality) {
        this.functionality = functionality;
    }

    public void send() {
        Log.d("MCSDKCreateFunctionalityEvent", "functionality=" + functionality);
    }
}
