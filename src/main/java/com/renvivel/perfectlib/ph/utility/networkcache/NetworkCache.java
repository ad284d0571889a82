/*
 * Builds the Rx Singles that fetch content-server data for lists of GUIDs: pattern data for
 * pattern GUIDs, and the product each SKU item belongs to. It also provides a same-named alias of
 * the look metadata request. Each builder copies its GUID list when it is constructed. Its build()
 * passes the strategy a bypass data handler and a network Single. That Single's request lambda
 * makes an HttpRequest to a NetworkManager URI, adds the header infos and joins the GUIDs with
 * commas, and Responses.gson reads the reply after checking its status.
 */
package com.renvivel.perfectlib.ph.utility.networkcache;

import com.renvivel.common.network.RequestTask;
import com.renvivel.common.utility.HttpRequest;
import com.renvivel.perfectlib.ph.kernelctrl.networktaskmanager.response.IdSystemDataResponse;
import com.renvivel.perfectlib.ph.kernelctrl.networktaskmanager.sku.SkuItemProductResponse;
import com.renvivel.perfectlib.ymk.kernelctrl.networkmanager.NetworkManager;
import com.renvivel.perfectlib.ymk.utility.networkcache.DataHandlers;
import com.renvivel.perfectlib.ymk.utility.networkcache.Factory;
import com.renvivel.thirdparty.com.google.common.base.Joiner;
import com.renvivel.thirdparty.com.google.common.collect.ImmutableList;
import com.renvivel.thirdparty.io.reactivex.Single;

import java.util.List;

/**
 * Requests of the content server that answer by GUIDs.
 */
public final class NetworkCache {

    /**
     * Asks for the ID-system data (make-up patterns) of the given pattern GUIDs.
     */
    public static final class Builder extends Factory.Builder<IdSystemDataResponse> {
        /**
         * Immutable copy taken in the constructor, so later changes to the caller's list never
         * reach the request.
         */
        private final List<String> patternGuids;

        public Builder(List<String> patternGuids) {
            // ImmutableList.copyOf throws NullPointerException on a null list or any null element,
            // so a bad list fails here rather than when the request is sent.
            this.patternGuids = ImmutableList.copyOf(patternGuids);
        }

        @Override
        public Single<IdSystemDataResponse> build() {
            return strategy.create(DataHandlers.<IdSystemDataResponse>bypass(),
                    buildNetworkSingle(new RequestTask.Builder<>(() -> {
                        final HttpRequest request = new HttpRequest(NetworkManager.Uris.getIdSystemData());
                        NetworkManager.appendHeaderInfos(request);
                        // All GUIDs go in one parameter, e.g. ["a1","b2"] gives "a1,b2"; an empty
                        // list gives an empty value.
                        request.addPara("guids", Joiner.on(',').join(patternGuids));
                        return request;
                    }, Responses.gson(IdSystemDataResponse.class))));
        }
    }

    /**
     * The look metadata request under the name the apply code uses.
     */
    public static final class LookMetadataRequestBuilder extends com.renvivel.perfectlib.ph.utility.networkcache.LookMetadataRequestBuilder {
        public LookMetadataRequestBuilder(List<String> lookGuids) {
            super(lookGuids);
        }

        public LookMetadataRequestBuilder(List<String> lookGuids, boolean background) {
            super(lookGuids, background);
        }
    }

    /**
     * Asks which product (SKU) each of the given SKU items belongs to (at most 30 a request).
     */
    public static final class SkuMetadataRequestBuilder extends Factory.Builder<SkuItemProductResponse> {
        private final List<String> skuItemGuids;

        public SkuMetadataRequestBuilder(List<String> skuItemGuids) {
            this.skuItemGuids = ImmutableList.copyOf(skuItemGuids);
        }

        @Override
        public Single<SkuItemProductResponse> build() {
            return strategy.create(DataHandlers.<SkuItemProductResponse>bypass(),
                    buildNetworkSingle(new RequestTask.Builder<>(() -> {
                        final HttpRequest request = new HttpRequest(NetworkManager.Uris.getProductGUIDBySkuGUID());
                        NetworkManager.appendHeaderInfos(request);
                        // Same joining as the pattern request, under the parameter name skuGuids;
                        // the whole list goes in one request, so the caller must keep to the size
                        // limit.
                        request.addPara("skuGuids", Joiner.on(',').join(skuItemGuids));
                        return request;
                    }, Responses.gson(SkuItemProductResponse.class))));
        }
    }

    /**
     * The class holds only the nested builders and is never instantiated.
     */
    private NetworkCache() {
    }
}
