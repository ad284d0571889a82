/*
 * Wraps a GetRecommendedProductsCallback as a Runnable. Whatever later executes the Runnable
 * triggers SkinCare3RecommendationHandler.notifyLoading with that callback, so the call can be
 * deferred.
 */
package com.renvivel.perfectlib;

final class SkinCare3RecommendationHandler$$Lambda$36 implements Runnable {
  private final RecommendationHandler.GetRecommendedProductsCallback callback;

  private SkinCare3RecommendationHandler$$Lambda$36(RecommendationHandler.GetRecommendedProductsCallback callback) {
    this.callback = callback;
  }

  public static Runnable create(RecommendationHandler.GetRecommendedProductsCallback callback) {
    return new SkinCare3RecommendationHandler$$Lambda$36(callback);
  }

  @Override
  public void run() {
    SkinCare3RecommendationHandler.notifyLoading(callback);
  }
}
