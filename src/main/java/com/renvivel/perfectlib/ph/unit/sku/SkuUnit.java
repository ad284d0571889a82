/*
 * Holds the intensities a shade is applied with as an immutable IntensityParams made through its
 * Builder. Each field starts at -1 and keeps that value unless its setter is called.
 */
package com.renvivel.perfectlib.ph.unit.sku;

import java.util.Collections;
import java.util.List;

/**
 * Values used when applying a SKU.
 */
public final class SkuUnit
{
    /**
     * The colour, shine and radius intensities a shade is applied with; -1 means unset.
     */
    public static final class IntensityParams
    {
        private final int intensity;
        private final int shineIntensity;
        private final int radiusIntensity;

        IntensityParams(Builder builder)
        {
            intensity = builder.intensity;
            shineIntensity = builder.shineIntensity;
            radiusIntensity = builder.radiusIntensity;
        }

        /**
         * The colour intensities: [intensity], or [] when unset.
         */
        public List<Integer> getIntensities()
        {
            // Only the colour intensity is wrapped in a list: 40 gives [40] and the unset -1 gives
            // []. Shine and radius return -1 itself when unset.
            return intensity == -1 ? Collections.<Integer>emptyList() : Collections.singletonList(intensity);
        }

        public int getShineIntensity()
        {
            return shineIntensity;
        }

        public int getRadiusIntensity()
        {
            return radiusIntensity;
        }

        public static final class Builder
        {
            /**
             * Setting -1 explicitly is the same as leaving a value unset, and no range is checked,
             * so other negative values pass through unchanged.
             */
            int intensity = -1;
            int shineIntensity = -1;
            int radiusIntensity = -1;

            public Builder setIntensity(int intensity)
            {
                this.intensity = intensity;
                return this;
            }

            public Builder setShineIntensity(int shineIntensity)
            {
                this.shineIntensity = shineIntensity;
                return this;
            }

            public Builder setRadiusIntensity(int radiusIntensity)
            {
                this.radiusIntensity = radiusIntensity;
                return this;
            }

            /**
             * Each call makes a new instance from the builder's current values, so one builder can
             * make several params.
             */
            public IntensityParams build()
            {
                return new IntensityParams(this);
            }
        }
    }

    private SkuUnit()
    {
    }
}
