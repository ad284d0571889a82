/*
 * Defers SkinCare3RecommendationHandler.notifyEmpty for one GetRecommendedProductsCallback behind
 * a Runnable. The callback is captured once at create and reused on every run.
 */
package com.renvivel.perfectlib;

final class SkinCare3RecommendationHandler$$Lambda$37 implements Runnable {
  private final RecommendationHandler.GetRecommendedProductsCallback callback;

  private SkinCare3RecommendationHandler$$Lambda$37(RecommendationHandler.GetRecommendedProductsCallback callback) {
    this.callback = callback;
  }

  public static Runnable create(RecommendationHandler.GetRecommendedProductsCallback callback) {
    return new SkinCare3RecommendationHandler$$Lambda$37(callback);
  }

  @Override
  public void run() {
    SkinCare3RecommendationHandler.notifyEmpty(callback);
  }
}
