/*
 * Immutable pair of product ids linking a source product to a target. Because the constructor is
 * package-private, instances are built through Builder.
 */
package com.renvivel.perfectlib.ph.database.ymk.skincare;

/**
 * A link from a skin-care product to a related product.
 */
public final class SkinCareProductLink
{
    public final String sourceId;
    public final String targetId;

    SkinCareProductLink(Builder builder)
    {
        sourceId = builder.sourceId;
        targetId = builder.targetId;
    }

    public static Builder builder()
    {
        return new Builder();
    }

    public static final class Builder
    {
        /**
         * A field left unset stays null and is copied as null by build.
         */
        String sourceId;
        String targetId;

        public Builder sourceId(String sourceId)
        {
            this.sourceId = sourceId;
            return this;
        }

        public Builder targetId(String targetId)
        {
            this.targetId = targetId;
            return this;
        }

        public SkinCareProductLink build()
        {
            return new SkinCareProductLink(this);
        }
    }
}
