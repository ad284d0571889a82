/*
 * Moves SKU sets between the server, the local database and the product model. querySkuSets
 * fetches sets through SkuSetRequestBuilder and writes the sets, their items and their supported
 * patterns into the writable database. getSkuSetProduct later reads a stored set back as a
 * ProductRecord, so it only finds sets that an earlier query has stored. isSkuSet tells a real set
 * guid apart from the empty or "N/A" values.
 */
package com.renvivel.perfectlib.ph.unit.sku;

import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.renvivel.common.network.RequestTask;
import com.renvivel.common.utility.HttpRequest;
import com.renvivel.perfectlib.exceptions.SkuNotFoundException;
import com.renvivel.perfectlib.ph.database.DatabaseTransactions;
import com.renvivel.perfectlib.ph.database.ymk.skuset.SkuSetItemDao;
import com.renvivel.perfectlib.ph.database.ymk.skuset.SkuSetItemRecord;
import com.renvivel.perfectlib.ph.kernelctrl.networktaskmanager.response.SkuSetResponse;
import com.renvivel.perfectlib.ymk.kernelctrl.networkmanager.NetworkManager;
import com.renvivel.perfectlib.ymk.kernelctrl.networktaskmanager.GsonBaseResponse;
import com.renvivel.perfectlib.ymk.utility.networkcache.DataHandlers;
import com.renvivel.perfectlib.ymk.utility.networkcache.Factory;
import com.renvivel.thirdparty.com.google.common.base.Joiner;
import com.renvivel.thirdparty.com.google.common.collect.ImmutableList;
import com.renvivel.thirdparty.com.google.gson.Gson;
import com.renvivel.thirdparty.io.reactivex.Single;

import com.renvivel.perfectlib.ph.YMKDatabase;
import com.renvivel.perfectlib.ph.database.ymk.sku.ProductRecord;
import com.renvivel.perfectlib.ph.database.ymk.skuset.SkuSetDao;
import com.renvivel.perfectlib.ph.database.ymk.skuset.SkuSetRecord;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * SKU sets as products.
 */
public final class SkuSetHelper
{
    /**
     * False for an empty guid and for "N/A" (EffectId's mark for no guid).
     */
    public static boolean isSkuSet(String skuSetGuid)
    {
        return !TextUtils.isEmpty(skuSetGuid) && !"N/A".equals(skuSetGuid);
    }

    /**
     * The stored set as a product of its category, or ProductRecord.DEFAULT.
     */
    public static ProductRecord getSkuSetProduct(String skuSetGuid)
    {
        // Asks for one guid and takes the first match. The set's name fills both name arguments of
        // the product, and the remaining text fields are empty.
        final List<SkuSetRecord> sets = SkuSetDao.queryRecords(YMKDatabase.getReadableDatabase(), Collections.singletonList(skuSetGuid));
        if (sets.isEmpty())
        {
            return ProductRecord.DEFAULT;
        }
        final SkuSetRecord set = sets.get(0);
        return new ProductRecord(set.getGuid(), set.getInfo().name, set.getInfo().name, set.getVendor(), set.getCategory(), "",
                                 set.getLastModified(), "", "");
    }

    /**
     * Asks the server for the SKU sets and stores what it sends (the sets, their items and their
     * supported patterns); with validate, a set the server doesn't send fails the query. With no
     * sets asked (all stored, under CACHE_FIRST) nothing is requested.
     */
    public static Single<List<SkuSetResponse.Result>> querySkuSets(List<String> skuSetGuids, boolean validate)
    {
        // Returning early also keeps an empty guids parameter from being sent.
        if (skuSetGuids.isEmpty())
        {
            return Single.just(Collections.emptyList());
        }
        return new SkuSetRequestBuilder(skuSetGuids).build().map(response -> {
            final List<SkuSetResponse.Result> results = response.getResults();
            // This set is filled inside the transaction and read after it, so the check below runs
            // only once everything the server sent has been stored.
            final Set<String> sent = new HashSet<>();
            final SQLiteDatabase db = YMKDatabase.getWritableDatabase();
            DatabaseTransactions.runInTransaction(db, () -> {
                for (SkuSetResponse.Result result : results)
                {
                    sent.add(result.getGuid());
                    // The name is stored as the JSON object {"name": ...} made by GSON, and the
                    // other set columns come straight from the result.
                    SkuSetDao.insert(db, new SkuSetRecord(result.getGuid(), result.getCategory(), result.getVendor(), result.getLastModified(),
                                                          GSON.toJson(Collections.singletonMap("name", result.getName()))));
                    // The set's old items and supported patterns are deleted before the new ones
                    // are inserted, so they are replaced as a whole and an item or pattern the
                    // server no longer lists does not linger.
                    db.delete("SkuSetItem", "SkuSetId=?", new String[]{result.getGuid()});
                    for (SkuSetResponse.RelatedSku sku : result.getRelatedSkus())
                    {
                        SkuSetItemDao.insert(db, new SkuSetItemRecord(result.getGuid(), sku.skuGuid, sku.skuItemGuid, ""));
                    }
                    db.delete("SkuSetSupportedPattern", "SkuSetId=?", new String[]{result.getGuid()});
                    for (SkuSetResponse.SupportedPattern pattern : result.getSupportedPatterns())
                    {
                        // A pattern without metadata is stored with "" rather than null.
                        SkuSetDao.insertEntry(db, result.getGuid(), pattern.patternGuid, pattern.metadata == null ? "" : pattern.metadata.toString());
                    }
                }
            });
            // The sets stay stored even when this check fails. If A and B are asked for and the
            // server sends only A, A is stored, then the Single fails with SkuNotFoundException
            // naming both guids and the found [A].
            if (validate && !sent.containsAll(skuSetGuids))
            {
                throw new SkuNotFoundException("SKU sets not found: " + skuSetGuids + ", found " + sent);
            }
            return results;
        });
    }

    /**
     * /service/V2/getGenericStoreItemByGuid: the SKU sets of the given GUIDs.
     */
    static final class SkuSetRequestBuilder extends Factory.Builder<SkuSetResponse>
    {
        private final List<String> skuSetGuids;

        SkuSetRequestBuilder(List<String> skuSetGuids)
        {
            // The list is copied, so the caller changing its own list afterwards doesn't change
            // the request; ImmutableList.copyOf rejects null guids with NullPointerException.
            this.skuSetGuids = ImmutableList.copyOf(skuSetGuids);
        }

        @Override
        public Single<SkuSetResponse> build()
        {
            return strategy.create(DataHandlers.<SkuSetResponse>bypass(),
                    buildNetworkSingle(new RequestTask.Builder<SkuSetResponse>(() -> {
                        // The guids are joined with commas into one parameter, so [A, B] is sent
                        // as A,B; the body is parsed into SkuSetResponse with
                        // GsonBaseResponse.GSON.
                        final HttpRequest request = new HttpRequest(NetworkManager.Uris.getGenericStoreItemByGuid());
                        NetworkManager.appendHeaderInfos(request);
                        request.addPara("guids", Joiner.on(',').join(skuSetGuids));
                        return request;
                    }, body -> GsonBaseResponse.GSON.fromJson(body, SkuSetResponse.class))));
        }
    }

    /**
     * Used only to serialize the name map written with each stored set.
     */
    private static final Gson GSON = new Gson();

    private SkuSetHelper()
    {
    }
}
