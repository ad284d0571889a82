/*
 * Keeps a local table that links SKU and SKU-item GUIDs to product and shade ids, and answers
 * lookups against it in both directions. updateProductMappings downloads each feature type's SKU
 * list through NetworkCacheQuery and hands the collected pairs to updateProductMappingConsumer,
 * which replaces the ProductMappingDatabase contents. Reads go through that same database:
 * SkuToProductMapper copies one feature type into memory once, while the callables, fetchMapping,
 * mapEffectIds and lookupProductMappings query it on each call and assert they run on a worker
 * thread. The enabled flag is a volatile static that is set and read separately; no method in this
 * class checks it before a lookup.
 */
package com.renvivel.perfectlib;

import android.text.TextUtils;
import android.util.Pair;

import com.renvivel.annotation.proguard.Keep;
import com.renvivel.common.utility.Log;
import com.renvivel.perfectlib.exceptions.ProductMappingFailedException;
import com.renvivel.perfectlib.ph.database.DatabaseTransactions;
import com.renvivel.perfectlib.ph.database.mcsdk.ProductMappingDatabase;
import com.renvivel.perfectlib.ph.kernelctrl.networktaskmanager.sdk.MappingResponse;
import com.renvivel.perfectlib.ph.unit.sku.SkuSetHelper;
import com.renvivel.perfectlib.ph.utility.networkcache.NetworkCacheQuery;
import com.renvivel.perfectlib.ymk.model.BeautyMode;
import com.renvivel.perfectlib.ymk.model.SkuBeautyMode;
import com.renvivel.thirdparty.com.google.common.base.Optional;
import com.renvivel.thirdparty.com.google.common.collect.ImmutableList;
import com.renvivel.thirdparty.io.reactivex.Completable;
import com.renvivel.thirdparty.io.reactivex.Observable;
import com.renvivel.thirdparty.io.reactivex.Single;
import com.renvivel.thirdparty.io.reactivex.functions.Consumer;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

@Keep
final class ProductMappingUtility {

    private static final String TAG = "ProductMappingUtility";

    /**
     * Volatile so a value written by setEnabled on one thread is seen by isEnabled on another
     * without extra locking.
     */
    private static volatile boolean enabled;

    @Keep
    static void setEnabled(boolean enabled) {
        Log.d(TAG, "set isEnabled=" + enabled);
        ProductMappingUtility.enabled = enabled;
    }

    /**
     * Each type string becomes one network query, and flatMapSingle merges the results, so the
     * pairs can arrive in a different order than the input. toList waits for every query; if any
     * one fails, the Completable errors and the consumer never runs, leaving the stored table as
     * it was. For types ["a", "b"] the consumer receives two pairs, one per type, each holding
     * that type's SKU list.
     */
    static Completable updateProductMappings(Iterable<String> typeList) {
        return Observable.fromIterable(typeList)
                .flatMapSingle(type -> new NetworkCacheQuery.Builder(type).build()
                        .map(response -> {
                            Log.d(TAG, "type: " + type + ", query from network succeed");
                            return new Pair<>(type, response.getSkus());
                        }))
                .toList()
                .doOnSuccess(updateProductMappingConsumer)
                .ignoreElement();
    }

    // skuGuid -> (productId, skuItemGuid -> shadeId)
    private static Map<String, Pair<String, Map<String, String>>> buildSkuMapping(
            SkuBeautyMode.FeatureType featureType) {
        // Groups the rows of one feature type by skuGuid. For rows (S1, P1, I1, D1) and (S1, P1,
        // I2, D2) the result is S1 -> (P1, {I1: D1, I2: D2}). The productId is taken from the
        // first row seen for a skuGuid, and a repeated skuItemGuid keeps the last shadeId.
        PerfectLib.assertWorkerThread();
        List<ProductMappingDatabase.Mapping> skuMappings =
                ProductMappingDatabase.getInstance().queryByType(featureType.toString());
        Map<String, Pair<String, Map<String, String>>> skuMap = new HashMap<>();

        for (ProductMappingDatabase.Mapping mapping : skuMappings) {
            Pair<String, Map<String, String>> pair = skuMap.get(mapping.getSkuGuid());
            if (pair != null) {
                pair.second.put(mapping.getSkuItemGuid(), mapping.getShadeId());
            } else {
                HashMap<String, String> skuItems = new HashMap<>();
                skuItems.put(mapping.getSkuItemGuid(), mapping.getShadeId());
                skuMap.put(mapping.getSkuGuid(),
                        new Pair<String, Map<String, String>>(mapping.getProductId(), skuItems));
            }
        }
        return skuMap;
    }

    /**
     * The map is built once in the constructor, so a later table update is not reflected in an
     * existing mapper, and construction must happen on a worker thread because buildSkuMapping
     * asserts it.
     */
    static class SkuToProductMapper implements SkuToProductMapperInterface {

        private final Map<String, Pair<String, Map<String, String>>> skuMappings;

        SkuToProductMapper(SkuBeautyMode.FeatureType featureType) {
            skuMappings = buildSkuMapping(featureType);
        }

        @Override
        public String getProductIdBySku(String skuGuid) {
            Pair<String, Map<String, String>> productPair = skuMappings.get(skuGuid);
            // A missing entry or an empty productId yields the NA sentinel rather than null;
            // callers test for it with isNotApplicable.
            if (productPair == null || TextUtils.isEmpty(productPair.first)) {
                Log.e(TAG, "can not get productId by skuGuid=" + skuGuid);
                return ProductMappingUtility.NA;
            }

            return productPair.first;
        }

        @Override
        public String getShadeId(String skuGuid, String skuItemGuid) {
            Pair<String, Map<String, String>> productPair = skuMappings.get(skuGuid);
            // An entry with an empty productId counts as missing even though only the shade id is
            // asked for.
            if (productPair == null || TextUtils.isEmpty(productPair.first) || productPair.second == null || productPair.second.isEmpty()) {
                Log.e(TAG, "can not get shadetId by skuGuid=" + skuGuid);
                return ProductMappingUtility.NA;
            }
            String shadeId = productPair.second.get(skuItemGuid);
            if (TextUtils.isEmpty(shadeId)) {
                Log.e(TAG, "can not get productId by skuGuid=" + skuGuid + " and skuItemGuid=" + skuItemGuid);
                return ProductMappingUtility.NA;
            }

            return shadeId;
        }
    }
    static SkuToProductMapper createSkuToProductMapper(SkuBeautyMode.FeatureType featureType) {
        return new SkuToProductMapper(featureType);
    }

    interface SkuToProductMapperInterface {
        String getProductIdBySku(String skuGuid);
        String getShadeId(String skuGuid, String skuItemGuid);

        /**
         * Pass-through mapper: the GUIDs given are returned unchanged as the product and shade
         * ids.
         */
        public static SkuToProductMapperInterface IDENTITY = new SkuToProductMapperInterface() {
            @Override
            public String getProductIdBySku(String skuGuid) {
                return skuGuid;
            }

            @Override
            public String getShadeId(String skuGuid, String skuItemGuid) {
                return skuItemGuid;
            }
        };
    }

    private static final String NA = "N/A";
    /**
     * Compares with equals on the argument, so a null value throws NullPointerException instead of
     * returning false.
     */
    static boolean isNotApplicable(String value) {
        return value.equals(NA);
    }

    /**
     * A helper method to determine whether the product mapping feature is on or not.
     *
     * @return true if product mapping is enabled, else return false
     */
    public static boolean isEnabled() {
        return enabled;
    }

    /**
     * The returned callable does nothing until call(); the thread assertion, the empty check and
     * the query all happen on the calling thread at that moment, and failures surface as
     * ProductMappingFailedException.
     */
    private static Callable<ProductMappingDatabase.Mapping> callableForProductId(final String productId) {
        return () -> {
            PerfectLib.assertWorkerThread();

            if (TextUtils.isEmpty(productId)) {
                throw new ProductMappingFailedException("productId is empty");
            }

            Optional<ProductMappingDatabase.Mapping> productMapping =
                    ProductMappingDatabase.getInstance().queryByProductId(productId);

            if (!productMapping.isPresent()) {
                throw new ProductMappingFailedException("Can not get mapped id for productId="
                        + productId);
            }

            return productMapping.get();
        };
    }

    private static Callable<ProductMappingDatabase.Mapping> callableForProductAndShade(final String productId,
                                                         final String shadeId) {
        return () -> {
            PerfectLib.assertWorkerThread();

            if (TextUtils.isEmpty(productId) || TextUtils.isEmpty(shadeId)) {
                throw new ProductMappingFailedException("productId and shadeId can not be empty");
            }

            Optional<ProductMappingDatabase.Mapping> productMapping =
                    ProductMappingDatabase.getInstance().queryByProductIdAndShadeId(productId, shadeId);

            if (!productMapping.isPresent()) {
                throw new ProductMappingFailedException("can not get mapped id for productId=" + productId + ", shadeId=" + shadeId);
            }
            return productMapping.get();
        };
    }

    private static Callable<ProductMappingDatabase.Mapping> callableForShadeId(final String shadeId) {
        return () -> {
            PerfectLib.assertWorkerThread();
            if (TextUtils.isEmpty(shadeId)) {
                throw new ProductMappingFailedException("shadeId is empty");
            }
            Optional<ProductMappingDatabase.Mapping> productMapping =
                    ProductMappingDatabase.getInstance().queryByShadeId(shadeId);
            if (!productMapping.isPresent()) {
                throw new ProductMappingFailedException("can not get mapped id for shadeId=" + shadeId);
            }
            return productMapping.get();
        };
    }

    /**
     * Package-visible, unlike the other callable builders, and called directly by mapEffectIds.
     */
    static Callable<ProductMappingDatabase.Mapping> callableForProductAndSku(
            final String productGuid, final String skuGuid) {
        return () -> {
            PerfectLib.assertWorkerThread();
            if (TextUtils.isEmpty(productGuid) || TextUtils.isEmpty(skuGuid)) {
                throw new ProductMappingFailedException("Product GUID and SKU GUID can not be empty");
            }
            Optional<ProductMappingDatabase.Mapping> productMapping =
                    ProductMappingDatabase.getInstance().queryByProductGuidAndSkuGuid(productGuid, skuGuid);
            if (!productMapping.isPresent()) {
                throw new ProductMappingFailedException("can not get mapped id");
            }
            return productMapping.get();
        };
    }

    /**
     * Skin-smoother effects and effects whose skuSetGuid is a SKU set are kept unchanged. Every
     * other effect is rebuilt with the ids found in the table, and an effect whose lookup throws
     * is logged and left out, so the result can be shorter than the input. The returned list is
     * immutable.
     */
    static List<EffectId> mapEffectIds(List<EffectId> effectIds) {
        PerfectLib.assertWorkerThread();
        final ImmutableList.Builder<EffectId> builder = ImmutableList.builder();
        for (EffectId effectId : effectIds) {
            PerfectEffect perfectEffect = effectId.type;
            if (perfectEffect.beautyMode == BeautyMode.SKIN_SMOOTHER) {
                builder.add(effectId);
                continue;
            }
            if (SkuSetHelper.isSkuSet(effectId.skuSetGuid)) {
                builder.add(effectId);
                continue;
            }
            final String productGuid = effectId.productGuid;
            final String skuGuid = effectId.skuGuid;
            try {
                final ProductMappingDatabase.Mapping mapping =
                        ProductMappingUtility.callableForProductAndSku(productGuid, skuGuid).call();
                // The mapped productId goes into the productGuid field and the shadeId into the
                // skuGuid field, so the rebuilt EffectId carries external ids in its GUID fields.
                builder.add(EffectId.toBuilder(effectId)
                        .setProductGuid(mapping.getProductId())
                        .setSkuGuid(mapping.getShadeId())
                        .build());
            } catch (Throwable e) {
                Log.e(TAG, "perfectEffect=" + perfectEffect, e);
            }
        }
        return builder.build();
    }

    /**
     * Keys are productIds and values are skuGuids; ids with no row are simply absent, and if
     * several rows share a productId the last one put wins.
     */
    static Map<String, String> lookupProductMappings(List<String> guids) {
        PerfectLib.assertWorkerThread();
        final List<ProductMappingDatabase.Mapping> mappingList =
                ProductMappingDatabase.getInstance().queryByProductIds(guids);
        // Sized to the row count to avoid rehashing while filling.
        final Map<String, String> map = new HashMap<>(mappingList.size());
        for (ProductMappingDatabase.Mapping mapping : mappingList) {
            map.put(mapping.getProductId(), mapping.getSkuGuid());
        }
        return map;
    }

    /**
     * Picks the query from which ids are present: ("", "D1") looks up by shade only, ("P1", "") by
     * product only, and ("P1", "D1") by both. With both empty it takes the shade-only path, which
     * then throws for the empty shadeId.
     */
    private static Callable<ProductMappingDatabase.Mapping> callableForMapping(
            String productId, String shadeId) {
        if (TextUtils.isEmpty(productId)) {
            return callableForShadeId(shadeId);
        }

        if (TextUtils.isEmpty(shadeId)) {
            return callableForProductId(productId);
        }

        return callableForProductAndShade(productId, shadeId);
    }

    static Single<ProductMappingDatabase.Mapping> fetchMapping(String productId, String shadeId) {
        // The callable is chosen when fetchMapping is called, but the query runs only on
        // subscription, so the worker-thread assertion applies to whichever scheduler subscribes.
        return Single.fromCallable(callableForMapping(productId, shadeId));
    }

    // Replaces the stored mapping table with the downloaded entries, skipping those with empty ids.
    static final Consumer<List<Pair<String, List<MappingResponse.Sku>>>>
            updateProductMappingConsumer = list -> {
        // Each row stores the feature type, skuGUID, productId, skuItemGUID and shadetId of one
        // SKU item.
        final List<ProductMappingDatabase.Mapping> mappingList
                = new LinkedList<>();
        Log.d(TAG, "[UPDATE_PRODUCT_MAPPING_CONSUMER] start");
        for (Pair<String, List<MappingResponse.Sku>> pair : list) {
            for (MappingResponse.Sku skuGuid : pair.second) {
                // A SKU with an empty skuGUID or productId is skipped together with all of its
                // items.
                if (TextUtils.isEmpty(skuGuid.skuGUID) || TextUtils.isEmpty(skuGuid.productId)) {
                    Log.w(TAG, "[UPDATE_PRODUCT_MAPPING_CONSUMER] skip it, there is empty id, skuGUID=" + skuGuid.skuGUID + ", productId=" + skuGuid.productId);
                    continue;
                }
                for (MappingResponse.SkuItem item : skuGuid.items) {
                    // Only the single item is skipped here; the other items of the same SKU are
                    // still added.
                    if (TextUtils.isEmpty(item.skuItemGUID) || TextUtils.isEmpty(item.shadetId)) {
                        Log.w(TAG, "[UPDATE_PRODUCT_MAPPING_CONSUMER] skip it, there is empty id, skuItemGUID=" + item.skuItemGUID + ", shadetId=" + item.shadetId);
                        continue;
                    }
                    mappingList.add(new ProductMappingDatabase.Mapping(pair.first, skuGuid.skuGUID, skuGuid.productId, item.skuItemGUID, item.shadetId));
                }
            }
        }

        // When nothing usable was downloaded, the table is cleared without a transaction and no
        // rows are inserted.
        if (mappingList.isEmpty()) {
            Log.d(TAG, "[UPDATE_PRODUCT_MAPPING_CONSUMER] product mapping table is empty");
            ProductMappingDatabase.getInstance().clear();
            return;
        }

        Log.d(TAG, "[UPDATE_PRODUCT_MAPPING_CONSUMER] update DB");
        // The clear and insert are wrapped in one transaction on the writable database, and the
        // clear comes first so the old rows of every type are replaced rather than merged with the
        // new ones.
        DatabaseTransactions.runInTransaction(ProductMappingDatabase.getInstance().getWritableDatabase(), () -> {
            ProductMappingDatabase.getInstance().clear();
            ProductMappingDatabase.getInstance().insert(mappingList);
        });
        Log.d(TAG, "[UPDATE_PRODUCT_MAPPING_CONSUMER] end");
    };

    /**
     * Private constructor keeps the class static-only.
     */
    private ProductMappingUtility() {
        // non-instantiable
    }
}
