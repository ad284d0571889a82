/*
 * Builds the Rx Single that fetches the server's product mapping for one feature type. The request
 * lambda makes an HttpRequest to the product-mapping URI with the header infos and a "type"
 * parameter. Responses.gson then checks the reply's status and reads it into a MappingResponse.
 */
package com.renvivel.perfectlib.ph.utility.networkcache;

import com.renvivel.common.java7.Objects;
import com.renvivel.common.network.RequestTask;
import com.renvivel.common.utility.HttpRequest;
import com.renvivel.perfectlib.ph.kernelctrl.networktaskmanager.sdk.MappingResponse;
import com.renvivel.perfectlib.ymk.kernelctrl.networkmanager.NetworkManager;
import com.renvivel.perfectlib.ymk.utility.networkcache.DataHandlers;
import com.renvivel.perfectlib.ymk.utility.networkcache.Factory;
import com.renvivel.thirdparty.io.reactivex.Single;

/**
 * Queries the server's product mapping.
 */
public final class NetworkCacheQuery {

    /**
     * Asks for the product mapping of one SKU feature type, e.g. "lipstick".
     */
    public static final class Builder extends Factory.Builder<MappingResponse> {
        private final String featureType;

        public Builder(String featureType) {
            // A null feature type fails here, at construction, instead of later producing a
            // request with no type.
            this.featureType = Objects.requireNonNull(featureType, "featureType can't be null");
        }

        @Override
        public Single<MappingResponse> build() {
            return strategy.create(DataHandlers.<MappingResponse>bypass(),
                    buildNetworkSingle(new RequestTask.Builder<>(() -> {
                        final HttpRequest request = new HttpRequest(NetworkManager.Uris.getProductMapping());
                        NetworkManager.appendHeaderInfos(request);
                        // Sent exactly as given; nothing checks it against known feature types.
                        request.addPara("type", featureType);
                        return request;
                    }, Responses.gson(MappingResponse.class))));
        }
    }

    private NetworkCacheQuery() {
    }
}
