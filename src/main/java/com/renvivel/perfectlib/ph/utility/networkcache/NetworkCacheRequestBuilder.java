/*
 * Builds the Rx Single of a GET for the nail look list, sent with the nail category, the header
 * infos and the digest of the list the caller holds. The reply comes back wrapped in
 * RequestTask.Response. Responses.gson turns an empty body into a null result, so the result is
 * either null or a NailLookResult.
 */
package com.renvivel.perfectlib.ph.utility.networkcache;

import com.renvivel.common.network.RequestTask;
import com.renvivel.common.utility.HttpRequest;
import com.renvivel.perfectlib.ph.database.ymk.look.LookDbConstants;
import com.renvivel.perfectlib.ph.kernelctrl.networktaskmanager.nailLook.NailLookResult;
import com.renvivel.perfectlib.ymk.kernelctrl.networkmanager.NetworkManager;
import com.renvivel.perfectlib.ymk.utility.networkcache.DataHandlers;
import com.renvivel.perfectlib.ymk.utility.networkcache.Factory;
import com.renvivel.thirdparty.com.google.common.base.Strings;
import com.renvivel.thirdparty.io.reactivex.Single;

/**
 * Asks the server for the nail look list with the digest of the list the app has: 304 with no
 * body when it is still current, else the list.
 */
public final class NetworkCacheRequestBuilder extends Factory.Builder<RequestTask.Response<NailLookResult>> {

    private final String messageDigest;

    public NetworkCacheRequestBuilder(String messageDigest) {
        // A null digest becomes "", so the messageDigest parameter is present in every request.
        this.messageDigest = Strings.nullToEmpty(messageDigest);
    }

    @Override
    public Single<RequestTask.Response<NailLookResult>> build() {
        return strategy.create(DataHandlers.<RequestTask.Response<NailLookResult>>bypass(),
                buildNetworkSingleWithResponseWrapper(new RequestTask.Builder<>(() -> {
                    final HttpRequest request = new HttpRequest(NetworkManager.Uris.getLookList());
                    NetworkManager.appendHeaderInfos(request);
                    request.addPara("type", LookDbConstants.LookCategory.NAIL.value);
                    request.addPara("messageDigest", messageDigest);
                    return request;
                }, Responses.gson(NailLookResult.class)).setRequestMethod(RequestTask.RequestMethod.GET)));
    }
}
