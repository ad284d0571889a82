/*
 * An Action that passes the captured handler to SkinCare3RecommendationHandler.onSyncComplete.
 * Unlike a Runnable, its run may throw a checked Exception, which reaches whoever invokes the
 * Action.
 */
package com.renvivel.perfectlib;

import com.renvivel.thirdparty.io.reactivex.functions.Action;

final class SkinCare3RecommendationHandler$$Lambda$48 implements Action {
  private final SkinCare3RecommendationHandler handler;

  private SkinCare3RecommendationHandler$$Lambda$48(SkinCare3RecommendationHandler handler) {
    this.handler = handler;
  }

  public static Action create(SkinCare3RecommendationHandler handler) {
    return new SkinCare3RecommendationHandler$$Lambda$48(handler);
  }

  @Override
  public void run() throws Exception {
    SkinCare3RecommendationHandler.onSyncComplete(handler);
  }
}
