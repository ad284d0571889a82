package com.renvivel.perfectlib;

import com.renvivel.annotation.proguard.Keep;
import com.renvivel.annotation.proguard.KeepPublicClassMembers;
import com.renvivel.common.utility.ValueChecker;
import com.renvivel.thirdparty.com.google.common.base.MoreObjects;

/**
 * Hair dye effect config.
 */
@Keep
@KeepPublicClassMembers
public final class HairDyeEffectConfig
{

    /**
     * Default hair dye effect config.
     */
    public static final HairDyeEffectConfig DEFAULT = builder().build();

    /**
     * This is left at 0 unless set, which matches the documented default.
     */
    private final float coverageRatio;
    private final int blendStrength;

    private HairDyeEffectConfig(Builder builder)
    {
        this.coverageRatio = builder.coverageRatio;
        this.blendStrength = builder.blendStrength;
    }

    /**
     * Gets the hair coverage ratio.
     */
    public float getCoverageRatio()
    {
        return coverageRatio;
    }

    /**
     * Gets the blend strength.
     */
    public int getBlendStrength()
    {
        return blendStrength;
    }

    @Override
    public String toString()
    {
        return MoreObjects.toStringHelper("HairDyeEffectConfig") //
                .add("coverageRatio", coverageRatio) //
                .add("blendStrength", blendStrength) //
                .toString();
    }

    /**
     * Returns new builder.
     */
    public static Builder builder()
    {
        return new Builder();
    }

    /**
     * Builder.
     */
    @Keep
    @KeepPublicClassMembers
    public static final class Builder
    {

        private float coverageRatio;
        /**
         * The default of 40 is not routed through checkIntensity. Values given to setBlendStrength
         * are validated, but this initial value is not.
         */
        private int blendStrength = 40;

        /**
         * <p>
         * This value is used to adjust the hair coverage ratio.
         * <ul>
         * <li>The value should be within [-1,1].</li>
         * <li>The default value is 0.</li>
         * </ul>
         */
        public Builder setCoverageRatio(float coverageRatio)
        {
            // Values outside [-1,1] are rejected by ValueChecker before they are stored, so a
            // failed call leaves the previous value in place.
            this.coverageRatio = ValueChecker.checkPlusMinus1(coverageRatio, "coverageRatio");
            return this;
        }

        /**
         * <p>
         * This value is used to decide the blend strength.
         * <ul>
         * <li>The default value is 40.</li>
         * </ul>
         */
        public Builder setBlendStrength(int blendStrength)
        {
            this.blendStrength = ValueChecker.checkIntensity(blendStrength, "blendStrength");
            return this;
        }

        /**
         * Builds HairDyeEffectConfig.
         */
        public HairDyeEffectConfig build()
        {
            // The builder is not reset by build(), so repeated calls produce equal configs and
            // later setter calls do not affect instances already built.
            return new HairDyeEffectConfig(this);
        }

    }
}
