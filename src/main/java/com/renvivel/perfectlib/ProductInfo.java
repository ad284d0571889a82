/*
 * Builds the public view of one product from a database ProductRecord. It resolves the
 * PerfectEffect, copies the text fields with nulls turned into empty strings, picks a thumbnail
 * URL from the room payload's template SKU, and reads eyewear info from the extra-info JSON. SKUs
 * are attached afterwards through addSkus and read back as a read-only list. Two GUIDs are kept:
 * guid is the mapped ID passed in, and sourceGuid is the record's own GUID.
 */
package com.renvivel.perfectlib;

import android.text.TextUtils;

import com.renvivel.annotation.proguard.Keep;
import com.renvivel.annotation.proguard.KeepPublicClassMembers;
import com.renvivel.common.gson.GsonHelper;
import com.renvivel.common.utility.Log;
import com.renvivel.perfectlib.ph.database.ymk.sku.ProductRecord;
import com.renvivel.perfectlib.ph.database.ymk.sku.SkuData;
import com.renvivel.perfectlib.ph.kernelctrl.networktaskmanager.ThumbnailUrls;
import com.renvivel.perfectlib.ph.template.SkuTemplateModel;
import com.renvivel.perfectlib.ymk.model.BeautyMode;
import com.renvivel.perfectlib.ymk.model.ItemSubType;
import com.renvivel.perfectlib.ymk.utility.Nulls;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/** Product info. */
@Keep
@KeepPublicClassMembers
public final class ProductInfo
{

    final PerfectEffect perfectEffect;

    private final String vendor;

    final String guid;

    private final String name;

    private final String longName;

    final String sourceGuid;

    final SkuData.SkuExtras.EyewearInfo eyewearInfo;

    final BeautyMode beautyMode;

    final Configuration.ImageSource imageSource;

    private final String thumbnailUrl;

    /**
     * Wrapped by Collections.synchronizedList, so each single add or read call is synchronized;
     * insertion order is kept and duplicate entries are not removed.
     */
    private final List<SkuInfo> skus =
            Collections.synchronizedList(new LinkedList<SkuInfo>());

    ProductInfo(
            final PerfectEffect perfectEffect,
            final String mappedId,
            final ProductRecord product,
            final Configuration.ImageSource imageSource)
    {
        this.perfectEffect = perfectEffect;
        this.beautyMode = perfectEffect.beautyMode;
        this.guid = mappedId;
        this.imageSource = imageSource;
        this.sourceGuid = Nulls.toEmpty(product.getGuid());
        this.name = Nulls.toEmpty(product.getName());
        this.longName = Nulls.toEmpty(product.getLongName());
        this.vendor = Nulls.toEmpty(product.getVendor());
        final SkuData.SkuRoomPayload skuRoomPayload =
                GsonHelper.GSON.fromJson(product.getRoomInfo(), SkuData.SkuRoomPayload.class);
        SkuTemplateModel.TemplateSku templateSku;
        // A null payload, a missing room or skus field, or an empty list fails inside this block
        // and is caught, so the product is still built with the EMPTY template.
        try
        {
            templateSku = skuRoomPayload.room.skus.get(0).sku.get(0);
        }
        catch (Throwable e)
        {
            Log.e("ProductInfo", "this SKU without room info, id=" + product.getGuid());
            templateSku = SkuTemplateModel.TemplateSku.EMPTY;
        }
        // All three URLs are resolved against the image source before the choice is made; if the
        // banner and detail URLs are both empty, the list URL is used even when it is empty too.
        final String bannerUrl = ThumbnailUrls.resolve(imageSource, templateSku.getBannerImage(product));
        final String detailUrl = ThumbnailUrls.resolve(imageSource, templateSku.getDetailImage(product));
        final String listUrl = ThumbnailUrls.resolve(imageSource, templateSku.getListImage(product));
        // Use the first non-empty image URL.
        if (!TextUtils.isEmpty(bannerUrl))
            this.thumbnailUrl = bannerUrl;
        else if (!TextUtils.isEmpty(detailUrl))
            this.thumbnailUrl = detailUrl;
        else
            this.thumbnailUrl = listUrl;

        SkuData.SkuExtras skuExtras = GsonHelper.GSON.fromJson(product.getExtraInfo(), SkuData.SkuExtras.class);
        // If the extra info parses to null, eyewearInfo stays null.
        if (skuExtras == null)
            this.eyewearInfo = null;
        else
            this.eyewearInfo = skuExtras.eyewearInfo;
    }

    ProductInfo(
            final BeautyMode beautyMode,
            final String mappedId,
            final ProductRecord product,
            final Configuration.ImageSource imageSource)
    {
        // Derives the effect from the mode and the record's sub-type; an unsupported pair makes
        // fromModeAndType throw IllegalArgumentException, so no instance is built.
        this(
                PerfectEffect.fromModeAndType(beautyMode, ItemSubType.of(beautyMode, product.getSubType())),
                mappedId,
                product,
                imageSource);
    }

    void addSkus(final List<SkuInfo> skus)
    {
        this.skus.addAll(skus);
    }

    public PerfectEffect getPerfectEffect()
    {
        return perfectEffect;
    }

    public String getGuid()
    {
        return guid;
    }

    public String getName()
    {
        return name;
    }

    public String getLongName()
    {
        return longName;
    }

    public String getVendor()
    {
        return vendor;
    }

    /**
     * Returns a read-only view of the live list, so SKUs added later through addSkus appear in it.
     */
    public List<SkuInfo> getSkus()
    {
        return Collections.unmodifiableList(skus);
    }

    public String getThumbnailUrl()
    {
        return thumbnailUrl;
    }

    @Override
    public String toString()
    {
        // Prints sourceGuid under the label guid and the passed-in ID under mappedID, followed by
        // each SKU's own string form.
        return "guid:" + sourceGuid + ", mappedID:" + guid + ", items:" + skus;
    }

}
