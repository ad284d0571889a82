/*
 * Builds the Rx Singles of the skin-care content-server calls: the app setting, which takes no
 * input, and the products for a list of ids. Both pass the strategy a bypass data handler and a
 * network Single built with the response wrapper, so callers receive a RequestTask.Response around
 * the parsed reply. Each request lambda makes an HttpRequest to its NetworkManager URI and adds
 * the header infos. Responses.gson checks the status before parsing.
 */
package com.renvivel.perfectlib.ph.utility.networkcache;

import com.renvivel.common.network.RequestTask;
import com.renvivel.common.utility.HttpRequest;
import com.renvivel.perfectlib.ph.kernelctrl.networktaskmanager.skincare.ProductIdsResponse;
import com.renvivel.perfectlib.ph.kernelctrl.networktaskmanager.skincare.SkinCareSyncResponse;
import com.renvivel.perfectlib.ymk.kernelctrl.networkmanager.NetworkManager;
import com.renvivel.perfectlib.ymk.utility.networkcache.DataHandlers;
import com.renvivel.perfectlib.ymk.utility.networkcache.Factory;
import com.renvivel.thirdparty.com.google.common.base.Joiner;
import com.renvivel.thirdparty.com.google.common.collect.ImmutableList;
import com.renvivel.thirdparty.io.reactivex.Single;

import java.util.List;

/**
 * The skin-care requests of the content server.
 */
public final class SkinCareRequestFactory {

    /**
     * Asks for the app's skin-care setting: when it changed and where its survey and setting are.
     */
    public static final class SyncRequestBuilder extends Factory.Builder<RequestTask.Response<SkinCareSyncResponse>> {
        @Override
        public Single<RequestTask.Response<SkinCareSyncResponse>> build() {
            // Same app-setting URI that SdkInitSettingProvider asks, but this reply is parsed into
            // a SkinCareSyncResponse instead of kept as a string.
            return strategy.create(DataHandlers.<RequestTask.Response<SkinCareSyncResponse>>bypass(),
                    buildNetworkSingleWithResponseWrapper(new RequestTask.Builder<>(() -> {
                        final HttpRequest request = new HttpRequest(NetworkManager.Uris.getAppSetting());
                        NetworkManager.appendHeaderInfos(request);
                        return request;
                    }, Responses.gson(SkinCareSyncResponse.class))));
        }
    }

    /**
     * Asks for the skin-care products of the given ids (at most 30 a request).
     */
    public static final class ProductIdsRequestBuilder extends Factory.Builder<RequestTask.Response<ProductIdsResponse>> {
        private final List<String> productIds;

        public ProductIdsRequestBuilder(List<String> productIds) {
            // Immutable copy; a null list or a null id throws NullPointerException here rather
            // than when the request is sent.
            this.productIds = ImmutableList.copyOf(productIds);
        }

        @Override
        public Single<RequestTask.Response<ProductIdsResponse>> build() {
            return strategy.create(DataHandlers.<RequestTask.Response<ProductIdsResponse>>bypass(),
                    buildNetworkSingleWithResponseWrapper(new RequestTask.Builder<>(() -> {
                        final HttpRequest request = new HttpRequest(NetworkManager.Uris.getSkinCareProduct());
                        NetworkManager.appendHeaderInfos(request);
                        // One comma-joined parameter, e.g. ["12","34"] gives "12,34". The builder
                        // does not split the list, so the caller must keep each request within the
                        // size limit.
                        request.addPara("ids", Joiner.on(',').join(productIds));
                        return request;
                    }, Responses.gson(ProductIdsResponse.class))));
        }
    }

    private SkinCareRequestFactory() {
    }
}
