/*
 * A Consumer that hands each emitted Throwable, together with the captured
 * GetRecommendedProductsCallback, to SkinCare3RecommendationHandler.onProductsError.
 */
package com.renvivel.perfectlib;

import com.renvivel.thirdparty.io.reactivex.functions.Consumer;

final class SkinCare3RecommendationHandler$$Lambda$44 implements Consumer {
  private final RecommendationHandler.GetRecommendedProductsCallback callback;

  private SkinCare3RecommendationHandler$$Lambda$44(RecommendationHandler.GetRecommendedProductsCallback callback) {
    this.callback = callback;
  }

  /**
   * A fresh instance per call keeps each request's callback separate from the others.
   */
  public static Consumer create(RecommendationHandler.GetRecommendedProductsCallback callback) {
    return new SkinCare3RecommendationHandler$$Lambda$44(callback);
  }

  @Override
  public void accept(Object o) throws Exception {
    SkinCare3RecommendationHandler.onProductsError(callback, (Throwable) o);
  }
}
