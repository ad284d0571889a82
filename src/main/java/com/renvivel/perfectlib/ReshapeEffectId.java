/*
 * Holds a reshape effect paired with an integer intensity in final fields; the package-private
 * constructor lets only code in this package create instances, and toString prints the effect's
 * enum name with the intensity.
 */
package com.renvivel.perfectlib;

import com.renvivel.annotation.proguard.Keep;
import com.renvivel.annotation.proguard.KeepPublicClassMembers;
import com.renvivel.thirdparty.com.google.common.base.MoreObjects;

@Keep
@KeepPublicClassMembers
public final class ReshapeEffectId
{
    final ReshapeEffect type;
    final int intensity;

    /**
     * Stores both values exactly as passed, with no range check on the intensity here.
     */
    ReshapeEffectId(ReshapeEffect type, int intensity)
    {
        this.type = type;
        this.intensity = intensity;
    }

    public ReshapeEffect getType()
    {
        return type;
    }

    public int getIntensity()
    {
        return intensity;
    }

    @Override
    public String toString()
    {
        return MoreObjects.toStringHelper(ReshapeEffectId.class)
                .add("type", type.name())
                .add("intensity", intensity)
                .toString();
    }
}
