package com.renvivel.perfectlib;

import android.webkit.ValueCallback;

import com.renvivel.annotation.proguard.Keep;
import com.renvivel.annotation.proguard.KeepPublicClassMembers;

/**
 * Runs the skin-care recommendation script for the SDK, e.g. in a WebView. The SDK hands over the
 * script the server gave followed by a {@code recommend(setting, skin, survey)} call; the callback
 * gets the JSON text of the object that call returns.
 */
@Keep
@KeepPublicClassMembers
public interface JsExecutor {
    /**
     * The script holds the server's code and then the recommend call, so it must run as one unit
     * for the call to see that code.
     */
    void executeJs(String script, ValueCallback<String> callback);
}
