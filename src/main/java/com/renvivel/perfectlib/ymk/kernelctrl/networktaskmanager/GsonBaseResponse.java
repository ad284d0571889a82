package com.renvivel.perfectlib.ymk.kernelctrl.networktaskmanager;

import com.renvivel.thirdparty.com.google.gson.Gson;

/**
 * The Gson that reads server replies.
 */
public final class GsonBaseResponse {
    /**
     * One shared instance for all converters. Gson instances can be used from several threads at
     * once.
     */
    public static final Gson GSON = new Gson();

    private GsonBaseResponse() {
    }
}
