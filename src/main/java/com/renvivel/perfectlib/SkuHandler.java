package com.renvivel.perfectlib;

import android.database.sqlite.SQLiteDatabase;

import com.renvivel.annotation.proguard.Keep;
import com.renvivel.common.utility.Log;
import com.renvivel.perfectlib.ph.YMKDatabase;
import com.renvivel.perfectlib.ph.database.ymk.sku.ProductRecord;
import com.renvivel.perfectlib.ph.database.ymk.sku.SkuItemQuery;
import com.renvivel.perfectlib.ph.database.ymk.sku.SkuItemRecord;
import com.renvivel.perfectlib.ph.database.ymk.sku.SkuQuery;
import com.renvivel.perfectlib.ph.kernelctrl.networktaskmanager.ThumbnailUrls;
import com.renvivel.perfectlib.ph.template.BeautyModeChecker;
import com.renvivel.perfectlib.ymk.model.BeautyMode;
import com.renvivel.thirdparty.com.google.common.base.Optional;
import com.renvivel.thirdparty.io.reactivex.disposables.CompositeDisposable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Gives the downloaded SKUs (products and their shades) as {@link ProductInfo}/{@link SkuInfo}, and
 * holds the SKU tasks that release cancels. One instance lives between PerfectLib.init and release.
 */
@Keep
final class SkuHandler {
    private static final String TAG = "SkuHandler";
    /**
     * The field is volatile, though every read and write below is also made under lock.
     */
    private static volatile SkuHandler instance;
    private static final Object lock = new Object();

    final CompositeDisposable disposables = new CompositeDisposable();
    final Configuration.ImageSource imageSource;
    /**
     * Products built from the store, by product GUID; emptied whenever stored SKUs are deleted.
     */
    final Map<String, ProductInfo> products = new ConcurrentHashMap<>();

    SkuHandler(final Configuration.ImageSource imageSource) {
        this.imageSource = imageSource;
    }

    /**
     * Null before init and after release.
     */
    static SkuHandler getInstance() {
        synchronized (lock) {
            return instance;
        }
    }

    static void init(final Configuration.ImageSource imageSource) {
        synchronized (lock) {
            // A second init before release keeps the first instance and ignores the new
            // imageSource.
            if (instance == null) {
                instance = new SkuHandler(imageSource);
            }
        }
    }

    /**
     * Cancels the running SKU tasks and drops the instance.
     */
    static void release() {
        synchronized (lock) {
            if (instance != null) {
                // Once disposed, this set also disposes any task added to it later, so a stale
                // reference can't start new work.
                instance.disposables.dispose();
                instance.products.clear();
                // Release clears the cache and nulls the field under the same lock, so a later
                // init starts with an empty cache.
                instance = null;
            }
        }
    }

    /**
     * Forgets the products read so far, after stored SKUs changed.
     */
    static void clearStatus() {
        // Does nothing when no instance exists, before init or after release.
        final SkuHandler handler = getInstance();
        if (handler != null) {
            handler.products.clear();
        }
    }

    /**
     * The stored products of the GUIDs that exist, by GUID, in the asked order.
     *
     * @param filterMasked true leaves out products marked deleted; false finds them too.
     */
    Map<String, ProductInfo> getProductInfos(final List<String> skuGuids, final boolean filterMasked) {
        // The loop reads the database, so this must run on a worker thread.
        PerfectLib.assertWorkerThread();
        final Map<String, ProductInfo> result = new LinkedHashMap<>();
        final SQLiteDatabase db = YMKDatabase.getReadableDatabase();
        for (String skuGuid : skuGuids) {
            // Only the filtered lookup reads and fills the cache, so products marked deleted never
            // enter it; with filterMasked false, every call reads the store.
            ProductInfo product = filterMasked ? products.get(skuGuid) : null;
            if (product == null) {
                // !filterMasked asks the query to include products marked deleted.
                final Optional<ProductRecord> record = SkuQuery.findProduct(db, skuGuid, !filterMasked);
                if (!record.isPresent()) {
                    Log.w(TAG, "[getProductInfos] no product, guid=" + skuGuid);
                    // Missing GUIDs are skipped, so the result can be smaller than skuGuids;
                    // duplicate GUIDs collapse to one entry.
                    continue;
                }
                product = createProductInfo(db, record.get());
                if (filterMasked) {
                    products.put(skuGuid, product);
                }
            }
            // The LinkedHashMap keeps the order of skuGuids.
            result.put(skuGuid, product);
        }
        return result;
    }

    private ProductInfo createProductInfo(final SQLiteDatabase db, final ProductRecord record) {
        final BeautyMode beautyMode = BeautyModeChecker.toBeautyMode(record.getType());
        // With mapping off, the identity mapper leaves product and shade ids as the store's GUIDs.
        final ProductMappingUtility.SkuToProductMapperInterface mapper = ProductMappingUtility.isEnabled()
                ? ProductMappingUtility.createSkuToProductMapper(beautyMode.getFeatureType())
                : ProductMappingUtility.SkuToProductMapperInterface.IDENTITY;
        final ProductInfo product = new ProductInfo(beautyMode, mapper.getProductIdBySku(record.getGuid()), record, imageSource);
        final List<SkuInfo> skus = new ArrayList<>();
        // Shades keep the order the item query returns them in.
        for (SkuItemRecord item : SkuItemQuery.querySkuItems(db, record.getGuid())) {
            skus.add(new SkuInfo(mapper.getShadeId(record.getGuid(), item.getGuid()), item.getGuid(), beautyMode, item.getName(),
                    ThumbnailUrls.resolve(imageSource, item.getThumbnail())));
        }
        product.addSkus(skus);
        return product;
    }

    /**
     * The product's shades; with useAvailableInventory only those still published.
     */
    static Iterable<SkuInfo> getSkus(final ProductInfo productInfo, final boolean useAvailableInventory) {
        if (!useAvailableInventory) {
            return productInfo.getSkus();
        }
        // This reads the store on the calling thread on every call; nothing is cached.
        final Collection<String> published = getPublishedSkuGuids(productInfo.sourceGuid);
        final List<SkuInfo> skus = new ArrayList<>();
        for (SkuInfo sku : productInfo.getSkus()) {
            // The match uses the store item GUID, not guid, which can be a mapped shade id.
            if (published.contains(sku.skuItemGuid)) {
                skus.add(sku);
            }
        }
        return skus;
    }

    /**
     * The item GUIDs of the product's shades that are stored and not marked deleted.
     */
    static Collection<String> getPublishedSkuGuids(final String productGuid) {
        final List<String> guids = new ArrayList<>();
        for (SkuItemRecord item : SkuItemQuery.querySkuItems(YMKDatabase.getReadableDatabase(), productGuid)) {
            guids.add(item.getGuid());
        }
        return guids;
    }
}
