/*
 * Immutable skin-care product row assembled through Builder; its JSON payload is parsed on demand
 * into ProductInfo.
 */
package com.renvivel.perfectlib.ph.database.ymk.skincare;

import android.text.TextUtils;

import com.renvivel.thirdparty.com.google.gson.Gson;

/**
 * One skin-care product (a row of SkinCare3Product); the payload is the product's JSON from the
 * server.
 */
public final class SkinCareRecord
{
    public final String id;
    public final String payload;
    public final long lastModified;

    SkinCareRecord(Builder builder)
    {
        id = builder.id;
        payload = builder.payload;
        lastModified = builder.lastModified;
    }

    public static Builder builder()
    {
        return new Builder();
    }

    public ProductInfo getProductInfo()
    {
        // A new Gson parses the payload on every call. A null or empty payload, or one Gson reads
        // as null, gives a ProductInfo with all fields null rather than null itself.
        final ProductInfo info = TextUtils.isEmpty(payload) ? null : new Gson().fromJson(payload, ProductInfo.class);
        return info != null ? info : new ProductInfo();
    }

    public static final class ProductInfo
    {
        /**
         * Field names are the JSON keys the payload is matched against; Gson ignores payload keys
         * that have no field here.
         */
        public String productName;
        public String imageUrl;
        public String upc;
        public String productId;
        public String detailUrl;
        public String productType;
        public String brandName;
    }

    public static final class Builder
    {
        String id;
        String payload;
        /**
         * Defaults to 0 when lastModified is never set.
         */
        long lastModified;

        public Builder id(String id)
        {
            this.id = id;
            return this;
        }

        public Builder payload(String payload)
        {
            this.payload = payload;
            return this;
        }

        public Builder lastModified(long lastModified)
        {
            this.lastModified = lastModified;
            return this;
        }

        public SkinCareRecord build()
        {
            return new SkinCareRecord(this);
        }
    }
}
