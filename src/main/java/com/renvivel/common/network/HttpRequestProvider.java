package com.renvivel.common.network;

import com.renvivel.common.utility.HttpRequest;

/**
 * Makes the request of each run of a task.
 */
public interface HttpRequestProvider {
    /**
     * Called for each run, so each run of a task may get its own request.
     */
    HttpRequest get();
}
