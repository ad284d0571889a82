package com.renvivel.perfectlib;

import com.renvivel.annotation.proguard.Keep;
import com.renvivel.annotation.proguard.KeepPublicClassMembers;
import com.renvivel.thirdparty.com.google.common.base.Preconditions;

/**
 * To set the value of Delta E for ShadeFinder to select the bestmatch/darker/lighter/warmer/cooler product and skuItem.
 */
@Keep
@KeepPublicClassMembers
public final class ShadeFinderDeltaE
{
    /**
     * The default Delta E for best match products.
     * You can set a different value to {@link Builder#bestMatch(float)}.
     */
    public static final float DEFAULT_BEST_MATCH_DELTA_E = 3.0f;

    /**
     * The default Delta E for warmer/cooler/darker/lighter products.
     * You can set a different value to {@link Builder#neighbor(float)}.
     */
    public static final float DEFAULT_NEIGHBOR_DELTA_E = 3.0f;

    /**
     * Never negative when built through Builder, since both setters reject values below 0.
     */
    final float bestMatchDeltaE;

    final float neighborDeltaE;

    /**
     * The fields are copied from the builder, so changing the builder afterwards does not affect
     * instances already built.
     */
    private ShadeFinderDeltaE(Builder builder)
    {
        bestMatchDeltaE = builder.bestMatchDeltaE;
        neighborDeltaE = builder.neighborDeltaE;
    }

    /**
     * @return a new builder
     */
    public static Builder builder()
    {
        return new Builder();
    }

    /**
     * To set the value of deltaE for ShadeFinder to select the bestmatch/darker/lighter/warmer/cooler product and skuItem
     * <br>
     * <b>When bestMatchDeltaE or neighborDeltaE is not set, it will be set to default value of {@link #DEFAULT_BEST_MATCH_DELTA_E} or {@link #DEFAULT_NEIGHBOR_DELTA_E}</b>
     */
    @Keep
    @KeepPublicClassMembers
    public static final class Builder
    {
        /**
         * Starts at the default, so build() with no setter calls gives 3.0 for both thresholds.
         */
        private float bestMatchDeltaE = DEFAULT_BEST_MATCH_DELTA_E;

        private float neighborDeltaE = DEFAULT_NEIGHBOR_DELTA_E;

        /**
         * Constructs a new builder.
         */
        private Builder()
        {
        }

        /**
         * Sets the bestmatch delta E field.
         *
         * @param bestMatch the field to set
         * @return this {@code Builder} object
         * @throws IllegalArgumentException if {@code bestMatch} is negative
         */
        public Builder bestMatch(float bestMatch)
        {
            // The check is written as !(x < 0), so NaN passes, because NaN < 0 is false, while 0
            // and positive infinity are also accepted.
            Preconditions.checkArgument(!(bestMatch < 0), "bestMatch < 0");
            bestMatchDeltaE = bestMatch;
            return this;
        }

        /**
         * Sets the neighbor delta E field.
         *
         * @param neighbor the field to set
         * @return this {@code Builder} object
         * @throws IllegalArgumentException if {@code neighbor} is negative
         */
        public Builder neighbor(float neighbor)
        {
            // Same rule as bestMatch: negatives are rejected, while NaN and 0 are let through.
            Preconditions.checkArgument(!(neighbor < 0), "neighbor < 0");
            neighborDeltaE = neighbor;
            return this;
        }

        /**
         * Builds a new {@link ShadeFinderDeltaE} instance.
         */
        public ShadeFinderDeltaE build()
        {
            // One builder can build several instances, each taking the values set at the time it
            // is built.
            return new ShadeFinderDeltaE(this);
        }
    }
}
