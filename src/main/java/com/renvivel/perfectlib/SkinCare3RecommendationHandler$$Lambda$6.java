/*
 * An Action that passes the handler captured at create to
 * SkinCare3RecommendationHandler.onSyncDone when run. A checked Exception thrown there propagates
 * out of run.
 */
package com.renvivel.perfectlib;

import com.renvivel.thirdparty.io.reactivex.functions.Action;

final class SkinCare3RecommendationHandler$$Lambda$6 implements Action {
  private final SkinCare3RecommendationHandler handler;

  private SkinCare3RecommendationHandler$$Lambda$6(SkinCare3RecommendationHandler handler) {
    this.handler = handler;
  }

  public static Action create(SkinCare3RecommendationHandler handler) {
    return new SkinCare3RecommendationHandler$$Lambda$6(handler);
  }

  @Override
  public void run() throws Exception {
    SkinCare3RecommendationHandler.onSyncDone(handler);
  }
}
