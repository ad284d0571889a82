/*
 * Holds an immutable effects configuration that currently wraps only a hair dye setting. It is
 * created through a Builder whose setter falls back to a default, so every built instance has a
 * non-null hair dye config.
 */
package com.renvivel.perfectlib;

import com.renvivel.annotation.proguard.Keep;
import com.renvivel.annotation.proguard.KeepPublicClassMembers;
import com.renvivel.common.java7.Objects;
import com.renvivel.thirdparty.com.google.common.base.MoreObjects;

/**
 * Effect config.
 */
@Keep
@KeepPublicClassMembers
public final class EffectConfig
{

    /**
     * Default effect config.
     */
    public static final EffectConfig DEFAULT = builder().setHairDye(HairDyeEffectConfig.builder().build()).build();

    private final HairDyeEffectConfig hairDye;

    private EffectConfig(Builder builder)
    {
        // requireNonNull cannot fail through the Builder, because its field starts at
        // HairDyeEffectConfig.DEFAULT and setHairDye replaces null with that same default.
        this.hairDye = Objects.requireNonNull(builder.hairDye);
    }

    /**
     * Gets hair dye effect config.
     */
    public HairDyeEffectConfig getHairDye()
    {
        return hairDye;
    }

    @Override
    public String toString()
    {
        return MoreObjects.toStringHelper("EffectConfig") //
                .add("hairDye", hairDye) //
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
    @com.renvivel.annotation.proguard.Keep
    @KeepPublicClassMembers
    public static final class Builder
    {

        private HairDyeEffectConfig hairDye = HairDyeEffectConfig.DEFAULT;

        /**
         * Sets hairdye effect config.
         */
        public Builder setHairDye(HairDyeEffectConfig hairDye)
        {
            // Passing null resets the field to the default rather than storing null; for example,
            // setHairDye(custom).setHairDye(null) builds with HairDyeEffectConfig.DEFAULT.
            this.hairDye = (hairDye == null) ? HairDyeEffectConfig.DEFAULT : hairDye;
            return this;
        }

        /**
         * Builds EffectConfig.
         */
        public EffectConfig build()
        {
            return new EffectConfig(this);
        }

    }
}
