package com.renvivel.perfectlib;

import com.renvivel.annotation.proguard.Keep;
import com.renvivel.annotation.proguard.KeepPublicClassMembers;

/**
 * What an API key can be licensed for; PerfectLib.init keeps the licensed set.
 */
@Keep
@KeepPublicClassMembers
public enum Functionality {
    /**
     * Names must equal the server's strings, because PerfectLib.toFunctionalities matches them
     * with valueOf and skips any other name.
     */
    MAKEUP,
    HAIR_COLOR,
    FUN_STICKER,
    RESHAPE,
    EYEWEAR,
    EYEWEAR_3D,
    EARRINGS,
    SHADE_FINDER,
    SKIN_CARE,
}
