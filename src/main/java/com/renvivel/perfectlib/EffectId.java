/*
 * Identifies one applied effect as an effect type plus several guids, matching intensity and
 * makeup color lists, and optional nail position, config, parameter and template. Every instance
 * is made from a Builder, whose guid setters turn the INVALID_ID marker into an empty string. The
 * constructor then turns empty or null guids back into INVALID_ID, so a toBuilder copy round-trips
 * them. The constructor also derives palette and pattern guids once from the beauty mode by
 * choosing which stored guid each returns. build() rejects a skuSetGuid set together with a
 * productGuid, and intensity and color lists of unequal size.
 */
package com.renvivel.perfectlib;

import android.text.TextUtils;

import com.renvivel.annotation.proguard.Keep;
import com.renvivel.annotation.proguard.KeepPublicClassMembers;
import com.renvivel.common.java7.Objects;
import com.renvivel.common.utility.MoreCollections;
import com.renvivel.perfectlib.ph.template.BeautyModeChecker;
import com.renvivel.perfectlib.ph.template.idc.IdcTemplates.TemplateInfo;
import com.renvivel.perfectlib.ymk.model.BeautyMode;
import com.renvivel.perfectlib.ymk.model.ItemSubType;
import com.renvivel.perfectlib.ymk.model.YMKPrimitiveData;
import com.renvivel.thirdparty.com.google.common.base.MoreObjects;
import com.renvivel.thirdparty.com.google.common.collect.ImmutableList;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Effect unique ID.
 */
@Keep
@KeepPublicClassMembers
public final class EffectId
{

    /**
     * Marker stored in place of any missing guid; emptyIfInvalid matches it case-insensitively, so
     * "n/a" also counts as unset.
     */
    public static final String INVALID_ID = "N/A";

    final PerfectEffect type;
    final String skuSetGuid;
    final String productGuid;
    final String skuGuid;
    final String skuItemGuid;
    final String subItemGuid;
    final String funStickerGuid;
    final String wearingStyleGuid;
    final List<Integer> intensities;
    final NailPosition nailPosition;
    final List<YMKPrimitiveData.MakeupColor> makeupColors;
    final EffectConfig config;
    final VtoSetting.Parameter parameter;
    final TemplateInfo template;

    private final String paletteGuid;
    private final String patternGuid;

    /**
     * Uses ItemSubType.NONE and calls the private constructor directly, so build()'s checks do not
     * run. makeupColors stays empty even when intensities is not, and every guid becomes
     * INVALID_ID.
     */
    EffectId(BeautyMode beautyMode, List<Integer> intensities)
    {
        this(builder(PerfectEffect.fromModeAndType(beautyMode, ItemSubType.NONE)) //
                .setIntensities(intensities));
    }

    private EffectId(Builder builder)
    {
        // type and the guids must be assigned before the palette and pattern resolvers below,
        // which read them; placed earlier, the resolvers would see a null type and throw
        // NullPointerException.
        this.type = builder.type;
        this.skuSetGuid = EffectId.orInvalidId(builder.skuSetGuid);
        this.productGuid = EffectId.orInvalidId(builder.productGuid);
        this.skuGuid = EffectId.orInvalidId(builder.skuGuid);
        this.skuItemGuid = EffectId.orInvalidId(builder.skuItemGuid);
        this.subItemGuid = EffectId.orInvalidId(builder.subItemGuid);
        this.funStickerGuid = EffectId.orInvalidId(builder.funStickerGuid);
        this.wearingStyleGuid = EffectId.orInvalidId(builder.wearingStyleGuid);
        // ImmutableList.copyOf snapshots the builder's list, so later changes to the caller's list
        // do not reach this id; it throws on null elements.
        this.intensities = ImmutableList.copyOf(builder.intensities);
        this.nailPosition = builder.nailPosition;
        this.makeupColors = ImmutableList.copyOf(builder.makeupColors);
        this.config = builder.config;
        this.parameter = builder.parameter;
        this.template = builder.template;

        // Resolved once here: resolvePaletteGuid() is invoked directly and call() is not used.
        // Branches are tested in order, so a mode matching several tests takes the first one.
        this.paletteGuid = new Callable<String>()
        {
            @Override
            public String call()
            {
                return resolvePaletteGuid();
            }

            // NAIL, sku-pattern and pattern-based modes give skuItemGuid, EARRINGS gives
            // INVALID_ID, and every other mode gives skuGuid.
            public String resolvePaletteGuid()
            {
                BeautyMode mode = type.beautyMode;

                if (mode == BeautyMode.EARRINGS)
                {
                    return INVALID_ID;
                }
                else if (mode == BeautyMode.NAIL)
                {
                    return skuItemGuid;
                }
                else if (BeautyModeChecker.isSkuPatternMode(mode))
                {
                    return skuItemGuid;
                }
                else if (SubItemInfo.isPatternBased(type.beautyMode))
                {
                    return skuItemGuid;
                }
                else
                {
                    return skuGuid;
                }
            }
        }.resolvePaletteGuid();
        this.patternGuid = new Callable<String>()
        {
            @Override
            public String call()
            {
                return resolvePatternGuid();
            }

            // EARRINGS gives skuItemGuid, NAIL gives INVALID_ID, sku-pattern modes give skuGuid,
            // pattern-based modes give subItemGuid, and every other mode gives skuItemGuid. For
            // example, a NAIL id with skuItemGuid "abc" has palette "abc" and pattern "N/A".
            public String resolvePatternGuid()
            {
                BeautyMode mode = type.beautyMode;

                if (mode == BeautyMode.EARRINGS)
                {
                    return skuItemGuid;
                }
                else if (mode == BeautyMode.NAIL)
                {
                    return INVALID_ID;
                }
                else if (BeautyModeChecker.isSkuPatternMode(mode))
                {
                    return skuGuid;
                }
                else if (SubItemInfo.isPatternBased(type.beautyMode))
                {
                    return subItemGuid;
                }
                else
                {
                    return skuItemGuid;
                }
            }
        }.resolvePatternGuid();
    }

    /**
     * Null and empty both map to INVALID_ID: orInvalidId("") returns "N/A" and orInvalidId("x")
     * returns "x".
     */
    static String orInvalidId(String guid)
    {
        return (TextUtils.isEmpty(guid)) ? INVALID_ID : guid;
    }

    /**
     * Reverses orInvalidId for the builder: "N/A" in any letter case becomes "", and other values,
     * null included, pass through unchanged.
     */
    static String emptyIfInvalid(String guid)
    {
        return (INVALID_ID.equalsIgnoreCase(guid)) ? "" : guid;
    }

    static Builder builder(PerfectEffect effectType)
    {
        return new Builder(effectType);
    }

    /**
     * Copies every stored field except the derived palette and pattern guids, which the next build
     * recomputes. INVALID_ID guids pass through emptyIfInvalid to "", and the constructor turns
     * them back into INVALID_ID.
     */
    static Builder toBuilder(EffectId effectId)
    {
        return new Builder(effectId.type) //
                .setSkuSetGuid(effectId.skuSetGuid) //
                .setProductGuid(effectId.productGuid) //
                .setSkuGuid(effectId.skuGuid) //
                .setSkuItemGuid(effectId.skuItemGuid) //
                .setSubItemGuid(effectId.subItemGuid) //
                .setFunStickerGuid(effectId.funStickerGuid) //
                .setWearingStyleGuid(effectId.wearingStyleGuid) //
                .setIntensities(effectId.intensities) //
                .setNailPosition(effectId.nailPosition) //
                .setMakeupColors(effectId.makeupColors) //
                .setConfig(effectId.config) //
                .setParameter(effectId.parameter) //
                .setTemplate(effectId.template);
    }

    /**
     * Gets effect type.
     */
    public PerfectEffect getType()
    {
        return type;
    }

    /**
     * Gets Sku set guid.
     */
    public String getSkuSetGuid()
    {
        return skuSetGuid;
    }

    /**
     * Gets product guid.
     */
    public String getProductGuid()
    {
        return productGuid;
    }

    /**
     * Gets sku guid.
     */
    public String getSkuGuid()
    {
        return skuGuid;
    }

    /**
     * Gets palette guid.
     *
     * @return guid or {@code INVALID_ID}, it depends on the beauty mode
     */
    public String getPaletteGuid()
    {
        // Set at construction from the beauty mode, so it is always one of skuItemGuid, skuGuid or
        // INVALID_ID.
        return paletteGuid;
    }

    /**
     * Gets pattern guid.
     *
     * @return guid or {@code INVALID_ID}, it depends on the beauty mode
     */
    public String getPatternGuid()
    {
        // Always one of skuItemGuid, skuGuid, subItemGuid or INVALID_ID, picked by the order of
        // checks in the constructor.
        return patternGuid;
    }

    /**
     * Gets fun sticker guid.
     */
    public String getFunStickerGuid()
    {
        return funStickerGuid;
    }

    /**
     * Gets wearing Style guid.
     */
    public String getWearingStyleGuid()
    {
        return wearingStyleGuid;
    }

    /**
     * Gets intensity list.
     */
    public List<Integer> getIntensities()
    {
        return intensities;
    }

    /**
     * Gets nail position information.
     */
    public NailPosition getNailPosition()
    {
        return nailPosition;
    }

    @Override
    public String toString()
    {
        // Each guid label prints the next field in declaration order: "skuGuid" shows productGuid,
        // "skuItemGuid" shows skuGuid, down to "subSubItemGuid" showing subItemGuid. makeupColors,
        // config, parameter, template and the derived guids are not printed.
        return MoreObjects.toStringHelper(EffectId.class) //
                .add("type", type.name()) //
                .add("skuSetGuid", skuSetGuid) //
                .add("skuGuid", productGuid) //
                .add("skuItemGuid", skuGuid) //
                .add("subItemGuid", skuItemGuid) //
                .add("subSubItemGuid", subItemGuid) //
                .add("funStickerGuid", funStickerGuid) //
                .add("wearingStyleGuid", wearingStyleGuid) //
                .add("intensities", intensities) //
                .add("nailPosition", nailPosition) //
                .toString();
    }

    /**
     * Builder.
     */
    static final class Builder
    {

        /**
         * This is the only required value; the constructor rejects null, and every other field has
         * a default or may stay null.
         */
        private final PerfectEffect type;
        private String skuSetGuid;
        private String productGuid;
        private String skuGuid;
        private String skuItemGuid;
        private String subItemGuid;
        private String funStickerGuid;
        private String wearingStyleGuid;
        /**
         * Both lists default to empty, so build() passes the size check when neither is set.
         */
        private List<Integer> intensities = Collections.emptyList();
        private NailPosition nailPosition;
        private List<YMKPrimitiveData.MakeupColor> makeupColors = Collections.emptyList();
        /**
         * Defaults to EffectConfig.DEFAULT, and setConfig(null) restores it, so a built id never
         * holds a null config.
         */
        private EffectConfig config = EffectConfig.DEFAULT;
        private VtoSetting.Parameter parameter;
        private TemplateInfo template;

        /**
         * Constructor by {@link PerfectEffect}.
         */
        private Builder(PerfectEffect type)
        {
            this.type = Objects.requireNonNull(type);
        }

        /**
         * Each guid setter stores INVALID_ID as "", so an id copied through toBuilder does not
         * count as having a sku set or product guid in build()'s check.
         */
        Builder setSkuSetGuid(String skuSetId)
        {
            this.skuSetGuid = emptyIfInvalid(skuSetId);
            return this;
        }

        Builder setProductGuid(String skuId)
        {
            this.productGuid = emptyIfInvalid(skuId);
            return this;
        }

        Builder setSkuGuid(String skuItemId)
        {
            this.skuGuid = emptyIfInvalid(skuItemId);
            return this;
        }

        Builder setSkuItemGuid(String subItemId)
        {
            this.skuItemGuid = emptyIfInvalid(subItemId);
            return this;
        }

        Builder setSubItemGuid(String subSubItemId)
        {
            this.subItemGuid = emptyIfInvalid(subSubItemId);
            return this;
        }

        Builder setFunStickerGuid(String funStickerGuid)
        {
            this.funStickerGuid = emptyIfInvalid(funStickerGuid);
            return this;
        }

        Builder setWearingStyleGuid(String itemWearingId)
        {
            this.wearingStyleGuid = emptyIfInvalid(itemWearingId);
            return this;
        }

        /**
         * The sizes of {@code intensities} & {@code makeupColors} should be the same.
         *
         * @param intensities a list of intensity values, which has the same length of {@code makeupColors}.
         * @see #setMakeupColors(List)
         */
        Builder setIntensities(List<Integer> intensities)
        {
            // build() checks the size against makeupColors, not this call, so the two lists may be
            // set in either order.
            this.intensities = MoreCollections.nullToEmpty(intensities);
            return this;
        }

        Builder setNailPosition(NailPosition nailPosition)
        {
            this.nailPosition = nailPosition;
            return this;
        }

        /**
         * The sizes of {@code intensities} & {@code makeupColors} should be the same.
         *
         * @param makeupColors a list of makeup colors which has the same length of {@code intensities}.
         * @see #setIntensities(List)
         */
        Builder setMakeupColors(List<YMKPrimitiveData.MakeupColor> makeupColors)
        {
            this.makeupColors = MoreCollections.nullToEmpty(makeupColors);
            return this;
        }

        Builder setConfig(EffectConfig config)
        {
            this.config = (config == null) ? EffectConfig.DEFAULT : config;
            return this;
        }

        Builder setParameter(VtoSetting.Parameter parameter)
        {
            this.parameter = parameter;
            return this;
        }

        Builder setTemplate(TemplateInfo template)
        {
            this.template = template;
            return this;
        }

        EffectId build()
        {
            // Any non-empty string counts as set here, and "N/A" was already turned into "" by the
            // setters. For example, skuSetGuid "s1" with productGuid "p1" throws, while "s1" with
            // "N/A" builds.
            if (!TextUtils.isEmpty(skuSetGuid) && !TextUtils.isEmpty(productGuid))
            {
                throw new IllegalStateException(
                        "Only can setup one of skuSetGuid and skuGuid, both of them are not empty!");
            }
            else if (intensities.size() != makeupColors.size())
            {
                // Reached when, for example, two intensities come with one makeup color; equal
                // sizes, both empty included, go on to build.
                throw new IllegalStateException("Size of intensity and color list is not the same!");
            }
            else
            {
                return new EffectId(this);
            }
        }
    }
}
