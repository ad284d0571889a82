package com.renvivel.perfectlib;

import com.renvivel.common.network.NetworkTaskManager;
import com.renvivel.common.utility.Log;
import com.renvivel.perfectlib.internal.DownloadTaskCancelable;
import com.renvivel.perfectlib.ph.database.ymk.sku.ProductRecord;
import com.renvivel.perfectlib.ph.database.ymk.sku.SkuData;
import com.renvivel.perfectlib.ph.database.ymk.skuset.SkuSetRecord;
import com.renvivel.perfectlib.ph.unit.sku.SkuSetHelper;
import com.renvivel.thirdparty.com.google.common.collect.Lists;
import com.renvivel.thirdparty.io.reactivex.Completable;
import com.renvivel.thirdparty.io.reactivex.Observable;
import com.renvivel.thirdparty.io.reactivex.Single;

import java.util.Collections;
import java.util.List;

/**
 * The background half of DownloadCacheStrategy.CACHE_FIRST_THEN_UPDATE for SKUs: while the stored
 * copy is in use, a newer copy on the server replaces it in the store, so later uses (and the next
 * SDK start) get it.
 */
final class SkuCacheUpdater {
    private static final String TAG = "SkuCacheUpdater";

    /**
     * Gives the stored SKU when the server has nothing newer, else the newer SKU once it replaced
     * the stored one and its files are downloaded.
     */
    static Single<ProductRecord> downloadThenUpdateOnNextSdkInit(final ProductRecord sku, final Configuration.ImageSource imageSource,
                                                                 final DownloadTaskCancelable cancelable) {
        // The server's metadata is looked up by the stored SKU's GUID, so the newer copy is
        // committed under that same GUID.
        return ApplyEffectUtility.fetchSkuMetadata(sku.getGuid()).flatMap(metadata -> {
            // Equal timestamps count as not newer, so the stored copy is kept and nothing is
            // downloaded.
            if (metadata.getLastModified() <= sku.getLastModified()) {
                return Single.just(sku);
            }
            Log.d(TAG, "[downloadThenUpdateOnNextSdkInit] newer SKU, guid=" + sku.getGuid());
            // The older copy leaves the store first (as UPDATE_FIRST does), so the new copy's
            // components are worked out against what remains; a failed download leaves the SKU to
            // be downloaded on its next use.
            final List<SkuData> skus = Collections.singletonList(metadata);
            ApplyEffectUtility.saveSkuMetadata(skus);
            final SkuDataForProtocol protocol = SkuDataForProtocol.create(skus, imageSource);
            // concatMapCompletable downloads the components one at a time, in order; the first
            // failure stops the rest and skips the commit.
            return Observable.fromIterable(protocol.downloadComponentView)
                    .concatMapCompletable(component -> component.download(sku.getGuid(), NetworkTaskManager.TaskPriority.LOW, cancelable))
                    .andThen(Single.fromCallable(() -> {
                        // The store is written only after every component is downloaded; the
                        // result is then read back under the old GUID.
                        protocol.commitToDb();
                        return protocol.getSku(sku.getGuid()).toProductRecord();
                    }));
        });
    }

    /**
     * Asks the server for the stored SKU sets again and stores what it sends.
     */
    static Completable queryForCacheFirstThenUpdate(final List<SkuSetRecord> skuSets) {
        // Lists.transform is a lazy view, so skuSets is read only when the query walks the GUIDs;
        // the queried sets are dropped and only completion or error reaches the caller.
        return SkuSetHelper.querySkuSets(Lists.transform(skuSets, SkuSetRecord::getGuid), false).ignoreElement();
    }

    private SkuCacheUpdater() {
    }
}
