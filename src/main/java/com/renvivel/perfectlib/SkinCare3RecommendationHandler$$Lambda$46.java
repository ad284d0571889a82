/*
 * Implements the bundled Guava-style Function rather than the reactive one, so apply declares no
 * checked exception. It maps each SkinCareRecord through
 * SkinCare3RecommendationHandler.toProductFromRecord using one shared INSTANCE.
 */
package com.renvivel.perfectlib;

import com.renvivel.perfectlib.ph.database.ymk.skincare.SkinCareRecord;
import com.renvivel.thirdparty.com.google.common.base.Function;

final class SkinCare3RecommendationHandler$$Lambda$46 implements Function {
  private static final SkinCare3RecommendationHandler$$Lambda$46 INSTANCE = new SkinCare3RecommendationHandler$$Lambda$46();

  private SkinCare3RecommendationHandler$$Lambda$46() {}

  public static Function getInstance() {
    return INSTANCE;
  }

  @Override
  public Object apply(Object o) {
    return SkinCare3RecommendationHandler.toProductFromRecord((SkinCareRecord) o);
  }
}
