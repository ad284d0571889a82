package com.renvivel.perfectlib.ymk.clflurry;

import android.util.Log;

/**
 * Stand-in for the vendor's analytics event of a fetched recommendation (the analytics service
 * can't be had here): send() writes the event to the log.
 */
public final class MCSDKGetRecommendationEvent {
    public enum Type {SKINCARE}

    private final Type type;

    public MCSDKGetRecommendationEvent(Type type) {
        this.type = type;
    }

    public void send() {
        Log.d("MCSDKGetRecommendationEvent", "type=" + type);
    }
}
