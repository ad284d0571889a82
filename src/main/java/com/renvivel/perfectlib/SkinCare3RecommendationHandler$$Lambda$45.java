/*
 * A stateless Function that maps a RecommendationResult.Results.Product to the value of
 * SkinCare3RecommendationHandler.toProduct. It captures nothing, so the singleton INSTANCE is
 * shared.
 */
package com.renvivel.perfectlib;

import com.renvivel.thirdparty.io.reactivex.functions.Function;

final class SkinCare3RecommendationHandler$$Lambda$45 implements Function {
  private static final SkinCare3RecommendationHandler$$Lambda$45 INSTANCE = new SkinCare3RecommendationHandler$$Lambda$45();

  private SkinCare3RecommendationHandler$$Lambda$45() {}

  public static Function getInstance() {
    return INSTANCE;
  }

  @Override
  public Object apply(Object o) throws Exception {
    // Input of any other type fails this cast.
    return SkinCare3RecommendationHandler.toProduct((SkinCare3RecommendationHandler.RecommendationResult.Results.Product) o);
  }
}
