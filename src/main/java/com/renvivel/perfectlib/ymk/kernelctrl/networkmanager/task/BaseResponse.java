/*
 * Wraps a server reply as raw text, its parsed JSON object and a status. The no-argument
 * constructor gives an empty OK response; the string constructor parses the text and maps its
 * "status" field onto NetworkManager.ResponseStatus.
 */
package com.renvivel.perfectlib.ymk.kernelctrl.networkmanager.task;

import com.renvivel.perfectlib.ymk.kernelctrl.networkmanager.NetworkManager;

import java.io.IOException;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseResponse {

    protected final String mContent;
    protected final JSONObject mJsonObject;
    protected final NetworkManager.ResponseStatus mStatus;

    public BaseResponse() {
        mContent = null;
        mJsonObject = null;
        mStatus = NetworkManager.ResponseStatus.OK;
    }

    public BaseResponse(final String content) throws IOException, JSONException {
        mContent = content;
        // Text that is not a JSON object throws JSONException to the caller.
        mJsonObject = new JSONObject(content);
        // A missing "status" key throws JSONException here.
        final String status = mJsonObject.getString("status");
        if (status == null) {
            mStatus = NetworkManager.ResponseStatus.ERROR;
        } else {
            // Locale.US keeps the upper-casing independent of the device locale, so "ok" always
            // becomes OK; a value naming no constant throws IllegalArgumentException.
            mStatus = NetworkManager.ResponseStatus.valueOf(status.toUpperCase(Locale.US));
        }
    }

    public String getContent() {
        return mContent;
    }

    public JSONObject getJSONObject() {
        return mJsonObject;
    }

    public NetworkManager.ResponseStatus getStatus() {
        return mStatus;
    }

}
