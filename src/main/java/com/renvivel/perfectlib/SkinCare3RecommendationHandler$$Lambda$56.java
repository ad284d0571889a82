/*
 * A stateless Consumer that passes each emitted List to
 * SkinCare3RecommendationHandler.logProductList through one shared INSTANCE. The element type of
 * the list is not checked here.
 */
package com.renvivel.perfectlib;

import com.renvivel.thirdparty.io.reactivex.functions.Consumer;

import java.util.List;

final class SkinCare3RecommendationHandler$$Lambda$56 implements Consumer {
  private static final SkinCare3RecommendationHandler$$Lambda$56 INSTANCE = new SkinCare3RecommendationHandler$$Lambda$56();

  private SkinCare3RecommendationHandler$$Lambda$56() {}

  public static Consumer getInstance() {
    return INSTANCE;
  }

  @Override
  public void accept(Object o) throws Exception {
    SkinCare3RecommendationHandler.logProductList((List) o);
  }
}
