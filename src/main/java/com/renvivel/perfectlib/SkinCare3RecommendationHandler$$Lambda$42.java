/*
 * A stateless Consumer that passes each emitted List to
 * SkinCare3RecommendationHandler.logProducts. It captures no values, so one shared INSTANCE serves
 * every caller.
 */
package com.renvivel.perfectlib;

import com.renvivel.thirdparty.io.reactivex.functions.Consumer;

import java.util.List;

final class SkinCare3RecommendationHandler$$Lambda$42 implements Consumer {
  private static final SkinCare3RecommendationHandler$$Lambda$42 INSTANCE = new SkinCare3RecommendationHandler$$Lambda$42();

  private SkinCare3RecommendationHandler$$Lambda$42() {}

  public static Consumer getInstance() {
    return INSTANCE;
  }

  @Override
  public void accept(Object o) throws Exception {
    SkinCare3RecommendationHandler.logProducts((List) o);
  }
}
