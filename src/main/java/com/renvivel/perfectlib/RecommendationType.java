package com.renvivel.perfectlib;

import com.renvivel.annotation.proguard.Keep;
import com.renvivel.annotation.proguard.KeepPublicClassMembers;

/**
 * The recommendation types.
 */
@Keep
@KeepPublicClassMembers
public enum RecommendationType
{
    /**
     * You should provide a {@link SurveyForm} and you get the document with skin care products that suit you.
     */
    SKIN_CARE
            {
                // Recomputed on each call from PerfectLib.enabledFunctionalities, so whether a
                // type is enabled reflects the current set rather than a value cached at class
                // load.
                @Override
                boolean isDisabled()
                {
                    return !PerfectLib.enabledFunctionalities.contains(Functionality.SKIN_CARE);
                }
            },

    /**
     * Getting the products that match the provided shade finder data.
     */
    SHADE_FINDER
            {
                @Override
                boolean isDisabled()
                {
                    return !PerfectLib.enabledFunctionalities.contains(Functionality.SHADE_FINDER);
                }
            };

    /**
     * Package-private, so only the library itself checks licensing. Every constant must supply its
     * own rule.
     */
    abstract boolean isDisabled();
}
