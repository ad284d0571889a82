package com.renvivel.common.network;

import com.renvivel.common.utility.CacheStrategies;
import com.renvivel.thirdparty.io.reactivex.Single;

/**
 * A builder of one network request as a Single, with the task priority and cache strategy its
 * subclasses build with.
 */
public abstract class AbstractSingleBuilder<T> {

    /**
     * Subclasses read these defaults in build unless they change them.
     */
    protected NetworkTaskManager.TaskPriority priority = NetworkTaskManager.TaskPriority.NORMAL;

    protected CacheStrategies.Strategy strategy = CacheStrategies.NETWORK_ONLY;

    public abstract Single<T> build();
}
