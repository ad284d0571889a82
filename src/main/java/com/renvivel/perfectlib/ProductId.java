/*
 * Exposes a product's identifying GUIDs, effect type and nail position through a small public
 * wrapper. The wrapper holds only an EffectId and forwards each getter to it at call time.
 */
package com.renvivel.perfectlib;

import com.renvivel.annotation.proguard.Keep;
import com.renvivel.annotation.proguard.KeepPublicClassMembers;
import com.renvivel.thirdparty.com.google.common.base.MoreObjects;

@Keep
@KeepPublicClassMembers
public final class ProductId
{

    final EffectId effectId;

    /**
     * Package-private, so only code in this package creates instances; the given EffectId is
     * stored as the reference passed in.
     */
    ProductId(EffectId effectId)
    {
        this.effectId = effectId;
    }

    /**
     * Each getter reads from the EffectId on every call, so nothing is cached here.
     */
    public PerfectEffect getType()
    {
        return effectId.getType();
    }

    public String getSkuSetGuid()
    {
        return effectId.getSkuSetGuid();
    }

    public String getProductGuid()
    {
        return effectId.getProductGuid();
    }

    public String getSkuGuid()
    {
        return effectId.getSkuGuid();
    }

    public String getPaletteGuid()
    {
        return effectId.getPaletteGuid();
    }

    public String getPatternGuid()
    {
        return effectId.getPatternGuid();
    }

    public String getWearingStyleGuid()
    {
        return effectId.getWearingStyleGuid();
    }

    public NailPosition getNailPosition()
    {
        return effectId.getNailPosition();
    }

    @Override
    public String toString()
    {
        // Lists every getter's value under its own label, with the type printed by its enum name.
        return MoreObjects.toStringHelper(ProductId.class)
                .add("type", getType().name())
                .add("skuSetGuid", getSkuSetGuid())
                .add("productGuid", getProductGuid())
                .add("skuGuid", getSkuGuid())
                .add("paletteGuid", getPaletteGuid())
                .add("patternGuid", getPatternGuid())
                .add("wearingStyleGuid", getWearingStyleGuid())
                .add("nailPosition", getNailPosition())
                .toString();
    }

}
