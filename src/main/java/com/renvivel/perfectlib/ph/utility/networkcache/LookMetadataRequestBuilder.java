package com.renvivel.perfectlib.ph.utility.networkcache;

import android.database.sqlite.SQLiteDatabase;

import com.renvivel.common.network.NetworkTaskManager;
import com.renvivel.common.network.RequestTask;
import com.renvivel.common.utility.HttpRequest;
import com.renvivel.perfectlib.ph.YMKDatabase;
import com.renvivel.perfectlib.ph.database.DatabaseTransactions;
import com.renvivel.perfectlib.ph.database.ymk.makeup.MakeupDao;
import com.renvivel.perfectlib.ph.database.ymk.makeup.MakeupMetadata;
import com.renvivel.perfectlib.ph.kernelctrl.networkmanager.task.LookMetadataParser;
import com.renvivel.perfectlib.ymk.kernelctrl.networkmanager.NetworkManager;
import com.renvivel.perfectlib.ymk.utility.networkcache.DataHandlers;
import com.renvivel.perfectlib.ymk.utility.networkcache.Factory;
import com.renvivel.thirdparty.com.google.common.base.Joiner;
import com.renvivel.thirdparty.com.google.common.collect.ImmutableList;
import com.renvivel.thirdparty.io.reactivex.Single;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks the server for the metadata of the given looks (at most 30 a request), in the asked order.
 * A look the server doesn't know comes back with status 1, one it can't serve with status 2;
 * the others are kept in the store.
 */
public class LookMetadataRequestBuilder extends Factory.Builder<List<MakeupMetadata>> {

    private final List<String> lookGuids;

    public LookMetadataRequestBuilder(List<String> lookGuids) {
        this(lookGuids, false);
    }

    /**
     * @param background true for an update nobody waits for: the request runs at low priority.
     */
    public LookMetadataRequestBuilder(List<String> lookGuids, boolean background) {
        // Copied so later changes to the caller's list can't change the request. The copy keeps
        // the given order. A null list or a null GUID throws NullPointerException here, not when
        // the request runs.
        this.lookGuids = ImmutableList.copyOf(lookGuids);
        if (background) {
            // Otherwise the builder's default priority stays.
            priority = NetworkTaskManager.TaskPriority.LOW;
        }
    }

    @Override
    public Single<List<MakeupMetadata>> build() {
        return strategy.create(DataHandlers.<List<MakeupMetadata>>bypass(),
                buildNetworkSingle(new RequestTask.Builder<List<MakeupMetadata>>(() -> {
                    final HttpRequest request = new HttpRequest(NetworkManager.Uris.getMakeupItemByGuidsV2());
                    NetworkManager.appendHeaderInfos(request);
                    // GUIDs go comma-joined, e.g. ["a","b"] is sent as "a,b". An empty list sends
                    // an empty value.
                    request.addPara("guids", Joiner.on(',').join(lookGuids));
                    return request;
                }, body -> {
                    // A status other than OK fails the Single before parsing, so keep never runs
                    // and nothing is stored.
                    Responses.checkStatus(body);
                    return new ArrayList<>(new LookMetadataParser(body).getLooks());
                })))
                .doOnSuccess(LookMetadataRequestBuilder::keep);
    }

    /**
     * Keeps the metadata of each look the server serves (status 0) in the store's make-up item
     * cache, where the look lists read it.
     */
    private static void keep(List<MakeupMetadata> looks) {
        final SQLiteDatabase db = YMKDatabase.getWritableDatabase();
        // All inserts of one reply run inside one transaction.
        DatabaseTransactions.runInTransaction(db, () -> {
            for (MakeupMetadata metadata : looks) {
                // Looks with status 1 or 2 are skipped, and so is metadata that isInvalid rejects.
                // Such looks are returned to the caller but never stored.
                if (metadata.getStatusCode() == 0 && !MakeupMetadata.isInvalid(metadata)) {
                    MakeupDao.insert(db, metadata.getId(), metadata);
                }
            }
        });
    }
}
