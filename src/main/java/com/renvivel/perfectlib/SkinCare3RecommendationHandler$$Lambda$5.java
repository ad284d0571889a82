/*
 * A Callable that runs SkinCare3RecommendationHandler.runSyncTask with a handler, a
 * DownloadTaskCancelable and an EventPublisher bound at create. This lets any executor or reactive
 * source that accepts a Callable start the sync work.
 */
package com.renvivel.perfectlib;

import com.renvivel.common.utility.EventPublisher;
import com.renvivel.perfectlib.internal.DownloadTaskCancelable;

import java.util.concurrent.Callable;

final class SkinCare3RecommendationHandler$$Lambda$5 implements Callable {
  private final SkinCare3RecommendationHandler handler;
  /**
   * Held by reference, so the task sees the same DownloadTaskCancelable object that its creator
   * keeps.
   */
  private final DownloadTaskCancelable cancelable;
  private final EventPublisher publisher;

  private SkinCare3RecommendationHandler$$Lambda$5(SkinCare3RecommendationHandler handler, DownloadTaskCancelable cancelable, EventPublisher publisher) {
    this.handler = handler;
    this.cancelable = cancelable;
    this.publisher = publisher;
  }

  public static Callable create(SkinCare3RecommendationHandler handler, DownloadTaskCancelable cancelable, EventPublisher publisher) {
    return new SkinCare3RecommendationHandler$$Lambda$5(handler, cancelable, publisher);
  }

  @Override
  public Object call() throws Exception {
    // Returns the result of runSyncTask as it is; exceptions from runSyncTask escape call.
    return SkinCare3RecommendationHandler.runSyncTask(handler, cancelable, publisher);
  }
}
