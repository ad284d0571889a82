/*
 * Immutable view of one skin care product, built from a SkinCareRecord's product info and holding
 * a nested list of products. The constructor passes most text fields through Nulls.toEmpty. The
 * image URL is instead resolved by ThumbnailUrls from the configured image source. Getters return
 * these stored values, and toString lists the text fields.
 */
package com.renvivel.perfectlib;

import com.renvivel.annotation.proguard.Keep;
import com.renvivel.annotation.proguard.KeepPublicClassMembers;
import com.renvivel.perfectlib.ph.database.ymk.skincare.SkinCareRecord;
import com.renvivel.perfectlib.ph.kernelctrl.networktaskmanager.ThumbnailUrls;
import com.renvivel.perfectlib.ymk.utility.Nulls;
import com.renvivel.thirdparty.com.google.common.base.MoreObjects;
import com.renvivel.thirdparty.com.google.common.collect.ImmutableList;

import java.util.List;

@Keep
@KeepPublicClassMembers
public final class SkinCareProduct {

    private final List<SkinCareProduct> products;
    private final String productName;
    private final String brandName;
    private final String productId;
    private final String skuType;
    private final String imageUrl;
    private final String actionUrl;
    /**
     * useUpc chooses the source of productId. For example, with useUpc true the productId getter
     * returns productInfo.upc; with false it returns productInfo.productId. A null product info
     * from the record would make the field reads below throw NullPointerException.
     */
    SkinCareProduct(SkinCareRecord record, List<SkinCareProduct> products, boolean useUpc, Configuration.ImageSource imageSource) {
        SkinCareRecord.ProductInfo productInfo = record.getProductInfo();
        this.productName = Nulls.toEmpty(productInfo.productName);
        this.imageUrl = ThumbnailUrls.resolve(imageSource, productInfo.imageUrl);
        this.productId = Nulls.toEmpty(useUpc ? productInfo.upc : productInfo.productId);
        this.actionUrl = Nulls.toEmpty(productInfo.detailUrl);
        this.skuType = Nulls.toEmpty(productInfo.productType);
        this.brandName = Nulls.toEmpty(productInfo.brandName);
        // ImmutableList.copyOf takes a snapshot, so later edits to the caller's list do not show
        // here, and the returned list cannot be modified. copyOf throws NullPointerException for a
        // null list or a null element.
        this.products = ImmutableList.copyOf(products);
    }

    public String getProductName() {
        return this.productName;
    }

    public String getImageUrl() {
        return this.imageUrl;
    }

    public String getProductId() {
        return this.productId;
    }

    public String getActionUrl() {
        return this.actionUrl;
    }

    public String getSkuType() {
        return this.skuType;
    }

    public String getBrandName() {
        return this.brandName;
    }

    public List<SkinCareProduct> getProducts() {
        return this.products;
    }

    @Override
    public String toString() {
        // The nested products list is left out of this output, so printing a product never
        // recurses into its children.
        return MoreObjects.toStringHelper("SkinCareProduct").add("productName", getProductName()).add("imageUrl", getImageUrl()).add("productId", getProductId()).add("actionUrl", getActionUrl()).add("skuType", getSkuType()).add("brandName", getBrandName()).toString();
    }
}
