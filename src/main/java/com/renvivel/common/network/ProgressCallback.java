package com.renvivel.common.network;

/**
 * Reports how far a task has got; 0.5 means half done.
 */
public interface ProgressCallback {
    /**
     * @param progress from 0 to 1
     */
    void onProgressChange(double progress);
}
