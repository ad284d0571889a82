/*
 * Adapts a SyncingTask to an Action. Running it hands the task to
 * SkinCare3RecommendationHandler.completeSyncingTask, and any Exception thrown there propagates
 * out of run to the caller.
 */
package com.renvivel.perfectlib;

import com.renvivel.thirdparty.io.reactivex.functions.Action;

final class SkinCare3RecommendationHandler$$Lambda$4 implements Action {
  private final RecommendationHandler.SyncingTask task;

  private SkinCare3RecommendationHandler$$Lambda$4(RecommendationHandler.SyncingTask task) {
    this.task = task;
  }

  public static Action create(RecommendationHandler.SyncingTask task) {
    return new SkinCare3RecommendationHandler$$Lambda$4(task);
  }

  @Override
  public void run() throws Exception {
    SkinCare3RecommendationHandler.completeSyncingTask(task);
  }
}
