package com.renvivel.perfectlib.ymk;

/**
 * Settings the SDK was initialised with; the API key goes to the server with the init request.
 */
public final class SdkConfig {
    /**
     * No API key until replaced. Volatile, so a replacement is seen across threads.
     */
    public static volatile SdkConfig current = new SdkConfig(null);

    public final String apiKey;

    public SdkConfig(String apiKey) {
        this.apiKey = apiKey;
    }
}
