/*
 * A stateless Consumer that passes each emitted Throwable to
 * SkinCare3RecommendationHandler.logError through one shared INSTANCE. A value that is not a
 * Throwable fails the cast.
 */
package com.renvivel.perfectlib;

import com.renvivel.thirdparty.io.reactivex.functions.Consumer;

final class SkinCare3RecommendationHandler$$Lambda$50 implements Consumer {
  private static final SkinCare3RecommendationHandler$$Lambda$50 INSTANCE = new SkinCare3RecommendationHandler$$Lambda$50();

  private SkinCare3RecommendationHandler$$Lambda$50() {}

  public static Consumer getInstance() {
    return INSTANCE;
  }

  @Override
  public void accept(Object o) throws Exception {
    SkinCare3RecommendationHandler.logError((Throwable) o);
  }
}
