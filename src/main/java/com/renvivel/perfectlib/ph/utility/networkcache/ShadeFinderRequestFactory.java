/*
 * Builds the Rx Singles of the shade finder's two content-server calls: the recommend info, which
 * takes no input, and the conditional info for a list of product GUIDs. Both pass the strategy a
 * bypass data handler and a network Single built with the response wrapper, so callers receive a
 * RequestTask.Response around the parsed reply. Each request lambda makes an HttpRequest to its
 * NetworkManager URI and adds the header infos. Responses.gson checks the status before parsing.
 */
package com.renvivel.perfectlib.ph.utility.networkcache;

import com.renvivel.common.network.RequestTask;
import com.renvivel.common.utility.HttpRequest;
import com.renvivel.perfectlib.ph.kernelctrl.networktaskmanager.shadefinder.ConditionalInfoResponse;
import com.renvivel.perfectlib.ph.kernelctrl.networktaskmanager.shadefinder.ShadeFinderInfoResponse;
import com.renvivel.perfectlib.ymk.kernelctrl.networkmanager.NetworkManager;
import com.renvivel.perfectlib.ymk.utility.networkcache.DataHandlers;
import com.renvivel.perfectlib.ymk.utility.networkcache.Factory;
import com.renvivel.thirdparty.com.google.common.base.Joiner;
import com.renvivel.thirdparty.com.google.common.collect.ImmutableList;
import com.renvivel.thirdparty.io.reactivex.Single;

import java.util.List;

/**
 * The shade finder requests of the content server.
 */
public final class ShadeFinderRequestFactory {

    /**
     * Asks for the products the shade finder recommends from.
     */
    public static final class InfoRequestBuilder extends Factory.Builder<RequestTask.Response<ShadeFinderInfoResponse>> {
        @Override
        public Single<RequestTask.Response<ShadeFinderInfoResponse>> build() {
            // No fields and no parameters, so every build() asks the same URI with only the header
            // infos.
            return strategy.create(DataHandlers.<RequestTask.Response<ShadeFinderInfoResponse>>bypass(),
                    buildNetworkSingleWithResponseWrapper(new RequestTask.Builder<>(() -> {
                        final HttpRequest request = new HttpRequest(NetworkManager.Uris.getShadeFinderRecommendInfo());
                        NetworkManager.appendHeaderInfos(request);
                        return request;
                    }, Responses.gson(ShadeFinderInfoResponse.class))));
        }
    }

    /**
     * Asks for the tone mapping of the given products (at most 30 a request).
     */
    public static final class ConditionalInfoRequestBuilder extends Factory.Builder<RequestTask.Response<ConditionalInfoResponse>> {
        private final List<String> guids;

        public ConditionalInfoRequestBuilder(List<String> guids) {
            // Immutable copy; a null list or a null element throws NullPointerException here
            // rather than when the request is sent.
            this.guids = ImmutableList.copyOf(guids);
        }

        @Override
        public Single<RequestTask.Response<ConditionalInfoResponse>> build() {
            return strategy.create(DataHandlers.<RequestTask.Response<ConditionalInfoResponse>>bypass(),
                    buildNetworkSingleWithResponseWrapper(new RequestTask.Builder<>(() -> {
                        final HttpRequest request = new HttpRequest(NetworkManager.Uris.getConditionalInfo());
                        NetworkManager.appendHeaderInfos(request);
                        // One comma-joined parameter, e.g. ["p1","p2"] gives "p1,p2". The whole
                        // list goes in one request, so keeping to the size limit is left to the
                        // caller.
                        request.addPara("guids", Joiner.on(',').join(guids));
                        return request;
                    }, Responses.gson(ConditionalInfoResponse.class))));
        }
    }

    /**
     * The class holds only the nested builders and is never instantiated.
     */
    private ShadeFinderRequestFactory() {
    }
}
