package com.renvivel.perfectlib;

import com.renvivel.annotation.proguard.Keep;
import com.renvivel.annotation.proguard.KeepPublicClassMembers;
import com.renvivel.common.java7.Objects;

/**
 * The input data to get the suitable shade finder products.
 */
@Keep
@KeepPublicClassMembers
public final class ShadeFinderRecommendationData implements RecommendationData
{
    /**
     * Both fields are non-null after construction, so the shade finder handler can read them
     * without checks.
     */
    final ShadeFinderData shadeFinderData;

    final ShadeFinderDeltaE shadeFinderDeltaE;

    /**
     * Create a new instance.
     *
     * @param shadeFinderData the {@link ShadeFinderData} to set.
     * @param shadeFinderDeltaE the {@link ShadeFinderDeltaE} to set.
     * @throws NullPointerException if shadeFinderData or shadeFinderDeltaE is null.
     */
    public ShadeFinderRecommendationData(ShadeFinderData shadeFinderData,
        ShadeFinderDeltaE shadeFinderDeltaE)
    {
        // Both checks run in the constructor, so a missing argument throws NullPointerException
        // here rather than when recommendations are requested.
        this.shadeFinderData = Objects.requireNonNull(shadeFinderData,
            "shadeFinderData can't be null");
        this.shadeFinderDeltaE = Objects.requireNonNull(shadeFinderDeltaE,
            "shadeFinderDeltaE can't be null");
    }
}
