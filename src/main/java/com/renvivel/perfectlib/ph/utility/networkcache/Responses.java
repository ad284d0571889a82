/*
 * Converts the data server's JSON replies into typed objects with the shared Gson, after checking
 * that the reply's status is OK; an empty body passes the check and converts to null.
 */
package com.renvivel.perfectlib.ph.utility.networkcache;

import android.text.TextUtils;

import com.renvivel.common.network.ResponseConverter;
import com.renvivel.common.utility.Unchecked;
import com.renvivel.perfectlib.ymk.kernelctrl.networkmanager.NetworkManager;
import com.renvivel.perfectlib.ymk.kernelctrl.networkmanager.task.BaseResponse;
import com.renvivel.perfectlib.ymk.kernelctrl.networktaskmanager.GsonBaseResponse;

/**
 * Converters of the data server's JSON answers: "status" must be OK; an empty body (304 Not
 * Modified) reads as null.
 */
final class Responses {

    static <T> ResponseConverter<T> gson(final Class<T> type) {
        return body -> {
            // The status is checked before parsing, so a non-OK reply throws instead of producing
            // an object of the target type.
            checkStatus(body);
            return TextUtils.isEmpty(body) ? null : GsonBaseResponse.GSON.fromJson(body, type);
        };
    }

    static void checkStatus(String body) {
        if (TextUtils.isEmpty(body)) {
            return;
        }
        final NetworkManager.ResponseStatus status;
        try {
            status = new BaseResponse(body).getStatus();
        } catch (Throwable t) {
            // The BaseResponse constructor can throw checked exceptions, which the converter
            // lambda cannot declare, so they leave through Unchecked.of.
            throw Unchecked.of(t);
        }
        if (status != NetworkManager.ResponseStatus.OK) {
            throw new NetworkManager.StatusErrorException();
        }
    }

    private Responses() {
    }
}
