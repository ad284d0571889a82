package com.renvivel.perfectlib;

import com.renvivel.annotation.proguard.Keep;
import com.renvivel.annotation.proguard.KeepPublicClassMembers;
import com.renvivel.common.java7.Objects;
import com.renvivel.thirdparty.com.google.common.base.MoreObjects;

/**
 * the target product determined by ShadeFinder
 */
@Keep
@KeepPublicClassMembers
public final class ShadeFinderProduct
{

    /**
     * All three fields are non-null after construction, so the getters never dereference null
     * here.
     */
    private final ProductInfo productInfo;

    private final SkuInfo skuInfo;

    private final Type type;

    ShadeFinderProduct(ProductInfo productInfo, SkuInfo skuInfo, Type type)
    {
        // The requireNonNull checks fail fast in the constructor, so a bad product cannot be
        // created and then fail later in getProductGuid or toString.
        this.productInfo = Objects.requireNonNull(productInfo);
        this.skuInfo = Objects.requireNonNull(skuInfo);
        this.type = Objects.requireNonNull(type);
    }

    /**
     * Get product guid
     *
     * @return product guid
     */
    public String getProductGuid()
    {
        return productInfo.getGuid();
    }

    /**
     * Get sku guid
     *
     * @return sku guid
     */
    public String getSkuGuid()
    {
        return skuInfo.getGuid();
    }

    /**
     * Get type
     *
     * @return the target product type
     */
    public Type getType()
    {
        return type;
    }

    /**
     * the target product type
     */
    @Keep
    @KeepPublicClassMembers
    public enum Type
    {

        /**
         * The bestmatch product type
         */
        BEST_MATCH,

        /**
         * The warmer product type
         */
        WARMER,

        /**
         * The cooler product type
         */
        COOLER,

        /**
         * The lighter product type
         */
        LIGHTER,

        /**
         * The darker product type
         */
        DARKER
    }

    @Override
    public String toString()
    {
        // The getters are used rather than the fields, so the printed GUIDs match what callers
        // see.
        return MoreObjects.toStringHelper("ShadeFinderProduct")
                .add("ProductGuid", getProductGuid())
                .add("SkuGuid", getSkuGuid())
                .add("Type", getType())
                .toString();
    }

}
