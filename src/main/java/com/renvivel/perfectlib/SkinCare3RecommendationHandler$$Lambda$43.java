/*
 * A Consumer that hands each emitted List, together with the GetRecommendedProductsCallback
 * captured at create, to SkinCare3RecommendationHandler.onProductsLoaded.
 */
package com.renvivel.perfectlib;

import com.renvivel.thirdparty.io.reactivex.functions.Consumer;

import java.util.List;

final class SkinCare3RecommendationHandler$$Lambda$43 implements Consumer {
  private final RecommendationHandler.GetRecommendedProductsCallback callback;

  private SkinCare3RecommendationHandler$$Lambda$43(RecommendationHandler.GetRecommendedProductsCallback callback) {
    this.callback = callback;
  }

  public static Consumer create(RecommendationHandler.GetRecommendedProductsCallback callback) {
    return new SkinCare3RecommendationHandler$$Lambda$43(callback);
  }

  @Override
  public void accept(Object o) throws Exception {
    // The raw List cast is unchecked, so the element types are not verified at this point.
    SkinCare3RecommendationHandler.onProductsLoaded(callback, (List) o);
  }
}
