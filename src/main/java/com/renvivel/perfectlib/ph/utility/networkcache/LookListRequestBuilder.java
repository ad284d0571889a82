package com.renvivel.perfectlib.ph.utility.networkcache;

import com.renvivel.common.network.RequestTask;
import com.renvivel.common.utility.HttpRequest;
import com.renvivel.perfectlib.ph.database.ymk.look.LookDbConstants;
import com.renvivel.perfectlib.ph.kernelctrl.networktaskmanager.look.LookListResponse;
import com.renvivel.perfectlib.ymk.kernelctrl.networkmanager.NetworkManager;
import com.renvivel.perfectlib.ymk.utility.networkcache.DataHandlers;
import com.renvivel.perfectlib.ymk.utility.networkcache.Factory;
import com.renvivel.thirdparty.com.google.common.base.Strings;
import com.renvivel.thirdparty.io.reactivex.Single;

import java.net.HttpURLConnection;

/**
 * Asks the server for the make-up look list, sending the digest of the list the app has: the
 * answer is 304 with no body when it is still current, else the list. A full list that is not
 * only a check is kept in {@link LookCacheHolder}.
 */
public final class LookListRequestBuilder extends Factory.Builder<RequestTask.Response<LookListResponse>> {

    private final String messageDigest;
    private final boolean checkOnly;

    public LookListRequestBuilder(String messageDigest, boolean checkOnly) {
        // A null digest is sent as an empty parameter rather than failing.
        this.messageDigest = Strings.nullToEmpty(messageDigest);
        this.checkOnly = checkOnly;
    }

    @Override
    public Single<RequestTask.Response<LookListResponse>> build() {
        // The response wrapper keeps the status code, so callers can tell a 304 from a 200.
        return strategy.create(DataHandlers.<RequestTask.Response<LookListResponse>>bypass(),
                buildNetworkSingleWithResponseWrapper(new RequestTask.Builder<>(() -> {
                    final HttpRequest request = new HttpRequest(NetworkManager.Uris.getLookList());
                    NetworkManager.appendHeaderInfos(request);
                    request.addPara("type", LookDbConstants.LookCategory.MAKEUP.value);
                    request.addPara("messageDigest", messageDigest);
                    return request;
                }, Responses.gson(LookListResponse.class)).setRequestMethod(RequestTask.RequestMethod.GET)))
                .doOnSuccess(response -> {
                    // Only a 200 with a parsed body replaces the cached list when checkOnly is
                    // false. A 304, a check-only request or a missing result leaves the cache as
                    // it was.
                    if (!checkOnly && response.getResponseCode() == HttpURLConnection.HTTP_OK && response.getResult() != null) {
                        LookCacheHolder.INSTANCE.cache.put(response.getResult());
                    }
                });
    }
}
