package com.renvivel.perfectlib;

import com.renvivel.annotation.proguard.Keep;
import com.renvivel.annotation.proguard.KeepPublicClassMembers;

/**
 * A running SDK task the caller can cancel; a cancelled task makes no further callbacks.
 */
@Keep
@KeepPublicClassMembers
public interface Cancelable {
    void cancel();

    /**
     * True once cancel has been called on the task.
     */
    boolean isCanceled();
}
