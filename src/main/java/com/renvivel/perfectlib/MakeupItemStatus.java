package com.renvivel.perfectlib;

import com.renvivel.annotation.proguard.Keep;
import com.renvivel.annotation.proguard.KeepPublicClassMembers;

/**
 * How a downloaded look stands against the server's copy
 * ({@link LookHandler#checkNeedToUpdateWithGuids}).
 */
@Keep
@KeepPublicClassMembers
public enum MakeupItemStatus {
    /** The server doesn't know the look. */
    NOT_FOUND,
    /** The server knows the look but this SDK can't use it. */
    NOT_SUPPORTED,
    /** Not downloaded, or the server has a newer copy. */
    OUTDATED,
    /** The downloaded copy is the server's. */
    UPDATED,
}
