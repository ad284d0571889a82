package com.renvivel.perfectlib.ymk.kernelctrl.networktaskmanager.initsetting;

import com.renvivel.common.network.RequestTask;
import com.renvivel.common.network.ResponseConverter;
import com.renvivel.common.utility.HttpRequest;
import com.renvivel.perfectlib.ymk.kernelctrl.networkmanager.NetworkManager;

/**
 * Request of the app settings the server keeps for this SDK.
 */
public final class SdkInitSettingProvider {

    private SdkInitSettingProvider() {
    }

    /** A fresh request from the current domain each time it is asked; the reply stays a string. */
    public static RequestTask.Builder<String> createRequestBuilder() {
        return new RequestTask.Builder<>(() -> {
            final HttpRequest request = new HttpRequest(NetworkManager.Uris.getAppSetting());
            NetworkManager.appendHeaderInfos(request);
            // StringConverter checks no status. Parsing and status handling are left to the
            // caller.
            return request;
        }, new ResponseConverter.StringConverter());
    }
}
