/*
 * Defers SkinCare3RecommendationHandler.notifyCancelled for a GetRecommendedProductsCallback
 * behind a Runnable.
 */
package com.renvivel.perfectlib;

final class SkinCare3RecommendationHandler$$Lambda$38 implements Runnable {
  private final RecommendationHandler.GetRecommendedProductsCallback callback;

  private SkinCare3RecommendationHandler$$Lambda$38(RecommendationHandler.GetRecommendedProductsCallback callback) {
    this.callback = callback;
  }

  public static Runnable create(RecommendationHandler.GetRecommendedProductsCallback callback) {
    // Builds a fresh instance per call, so each callback gets its own Runnable.
    return new SkinCare3RecommendationHandler$$Lambda$38(callback);
  }

  @Override
  public void run() {
    SkinCare3RecommendationHandler.notifyCancelled(callback);
  }
}
