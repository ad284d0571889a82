/*
 * Builds the request for the SDK init service and turns its text response into an InitResponse,
 * handing both to the network layer as a provider and a converter. The provider is a lambda, so
 * the API key, beta flag and locale country are read each time it is invoked, not when the
 * provider is made. The converter maps an empty body to null.
 */
package com.renvivel.perfectlib.ymk.kernelctrl.networktaskmanager.requests;

import android.os.LocaleList;
import android.text.TextUtils;

import com.renvivel.common.network.HttpRequestProvider;
import com.renvivel.common.network.ResponseConverter;
import com.renvivel.common.utility.HttpRequest;
import com.renvivel.common.utility.Unchecked;
import com.renvivel.perfectlib.ymk.SdkConfig;
import com.renvivel.perfectlib.ymk.kernelctrl.networkmanager.NetworkManager;
import com.renvivel.perfectlib.ymk.kernelctrl.networkmanager.task.InitResponse;

import java.util.Locale;

/**
 * Classes for handling getting network setting.
 */
public final class Init {

    public static HttpRequestProvider getRequestProvider(String domain, boolean enableBetaEndPoint) {
        return () -> createRequest(domain, enableBetaEndPoint);
    }

    static HttpRequest createRequest(String domain, boolean enableBetaEndPoint) {
        // The domain is joined as-is, so "abc" gives "abc/service/sdk/v2/init"; a trailing slash
        // on the domain would double the slash.
        HttpRequest request = new HttpRequest(domain + "/service/sdk/v2/init");
        NetworkManager.appendPlatformProductVersionTypeAndOSVersion(request);
        request.addPara("apikey", SdkConfig.current.apiKey);
        if (enableBetaEndPoint) {
            request.addPara("mode", "develop");
        }
        // Uses the first entry of the device's locale list; getCountry() yields an empty string
        // when that locale carries no region.
        request.addPara("country", getDefaultLocale().getCountry());
        return request;
    }

    static Locale getDefaultLocale() {
        return LocaleList.getDefault().get(0);
    }

    public static ResponseConverter<InitResponse> getResponseConverter() {
        return Init::parseResponse;
    }

    // An empty response yields null; parse failures are rethrown unchecked.
    static InitResponse parseResponse(String response) {
        if (TextUtils.isEmpty(response)) {
            return null;
        }
        try {
            return new InitResponse(response);
        } catch (Throwable e) {
            throw Unchecked.of(e);
        }
    }

    private Init() {
    }

}
