/*
 * Wraps one stored SKU set as an immutable value holding its guid, name, an effect derived from
 * the set's category, and its ordered item list. loadSkuSetItems runs on a worker thread and
 * builds that list in three steps: it reads the set's item records with their styles, fetches all
 * referenced products in one batch keyed by SKU guid, and pairs each record with the matching SKU
 * inside its product. The list is all or nothing: if any item cannot be resolved, the method
 * returns an empty list rather than a partial one.
 */
package com.renvivel.perfectlib;

import android.util.Pair;

import com.renvivel.annotation.proguard.Keep;
import com.renvivel.annotation.proguard.KeepPublicClassMembers;
import com.renvivel.common.concurrent.Threads;
import com.renvivel.common.java7.Objects;
import com.renvivel.common.utility.Log;
import com.renvivel.perfectlib.ph.database.ymk.skuset.SkuSetItemDao.SkuSetItemStyle;
import com.renvivel.perfectlib.ph.database.ymk.skuset.SkuSetItemRecord;
import com.renvivel.perfectlib.ph.database.ymk.skuset.SkuSetRecord;
import com.renvivel.perfectlib.ph.template.FunStickerTemplateLoader;
import com.renvivel.perfectlib.ymk.model.BeautyMode;
import com.renvivel.perfectlib.ymk.model.ItemSubType;
import com.renvivel.perfectlib.ymk.template.TemplateConsts;
import com.renvivel.perfectlib.ymk.utility.Nulls;
import com.renvivel.thirdparty.com.google.common.base.MoreObjects;
import com.renvivel.thirdparty.com.google.common.collect.ImmutableList;
import com.renvivel.thirdparty.com.google.common.collect.Lists;

import java.util.Collections;
import java.util.List;
import java.util.Map;

@Keep
@KeepPublicClassMembers
public final class SkuSetInfo {
    private final PerfectEffect effect;
    private final List<SkuSetItemInfo> items;
    private final String guid;
    private final String name;

    /**
     * Null guid or name from the record become "", so the getters never return null; the effect
     * always uses ItemSubType.NONE, so only the set's category decides it.
     */
    SkuSetInfo(SkuSetRecord setRecord, List<SkuSetItemInfo> items) {
        final BeautyMode beautyMode = TemplateConsts.convertCategoryToBeautyMode(setRecord.getCategory());
        this.effect = PerfectEffect.fromModeAndType(beautyMode, ItemSubType.NONE);
        this.guid = Nulls.toEmpty(setRecord.getGuid());
        this.name = Nulls.toEmpty(setRecord.getInfo().name);
        this.items = items;
    }

    /**
     * @param needFilterSku masked sku will be filtered out or not.
     * @return set items may be empty but must have correct order
     */
    static List<SkuSetItemInfo> loadSkuSetItems(String setGuid, boolean needFilterSku) {
        // The batch product lookup and the item query both read stored data, so calling this from
        // the main thread fails the assertion instead of blocking the UI.
        Threads.assertWorkerThread();
        final List<Pair<SkuSetItemRecord, SkuSetItemStyle>> skuItems = FunStickerTemplateLoader.SkuSetQuery.getSkuSetItems(setGuid);
        // One batched call fetches the products for every SKU guid in the set; Lists.transform
        // supplies a lazy view of the guids, taken in the same order as skuItems.
        final Map<String, ProductInfo> skuGuidToProducts = Objects.requireNonNull(SkuHandler.getInstance()).getProductInfos(Lists.transform(skuItems, input -> Objects.requireNonNull(input).first.getSkuGuid()), needFilterSku); // get products by sku guid
        final ImmutableList.Builder<SkuSetItemInfo> resultBuilder = ImmutableList.builder();
        // Iterating skuItems rather than the product map keeps the result in the order the query
        // returned, which callers rely on.
        for (Pair<SkuSetItemRecord, SkuSetItemStyle> pair : skuItems) {
            final SkuSetItemRecord itemRecord = pair.first;
            final SkuSetItemStyle style = pair.second;

            final ProductInfo productInfo = skuGuidToProducts.get(itemRecord.getSkuGuid());
            // A missing product means the SKU is absent or was filtered out by needFilterSku;
            // either way the whole set is treated as unusable.
            if (productInfo == null) {
                Log.w("SkuSetInfo", "sku guid=" + itemRecord.getSkuGuid() + " doesn't exist in DB or masked.");
                return Collections.emptyList(); // fail fast without creating partial list
            }

            SkuInfo findItem = null;
            // A product can hold several SKU items, so the record's own item guid picks the exact
            // one; with no match the set is again rejected as a whole.
            for (SkuInfo skuItem : productInfo.getSkus()) {
                if (itemRecord.getSkuItemGuid().equals(skuItem.skuItemGuid)) { // match sku_item guid
                    findItem = skuItem;
                    break;
                }
            }
            if (findItem == null) {
                Log.e("SkuSetInfo", "sku guid=" + productInfo.sourceGuid + " without skuItem guid=" + itemRecord.getSkuItemGuid());
                return Collections.emptyList(); // fail fast without creating partial list
            }

            resultBuilder.add(new SkuSetItemInfo(productInfo, findItem, style));
        }
        return resultBuilder.build();
    }

    public String getGuid() {
        return guid;
    }

    public String getName() {
        return name;
    }

    public List<SkuSetItemInfo> getItems() {
        return items;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper("SkuSetInfo")
                .add("guid", guid)
                .add("name", name)
                .toString();
    }
}
