/*
 * A Runnable that calls the static SkinCare3RecommendationHandler.onStartSyncing with the handler
 * instance captured at create, so that helper acts on that specific handler.
 */
package com.renvivel.perfectlib;

final class SkinCare3RecommendationHandler$$Lambda$47 implements Runnable {
  private final SkinCare3RecommendationHandler handler;

  private SkinCare3RecommendationHandler$$Lambda$47(SkinCare3RecommendationHandler handler) {
    this.handler = handler;
  }

  public static Runnable create(SkinCare3RecommendationHandler handler) {
    return new SkinCare3RecommendationHandler$$Lambda$47(handler);
  }

  @Override
  public void run() {
    SkinCare3RecommendationHandler.onStartSyncing(handler);
  }
}
