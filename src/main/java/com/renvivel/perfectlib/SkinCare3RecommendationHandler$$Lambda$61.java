/*
 * A Consumer that forwards each emitted Throwable, with the path String captured at create, to
 * SkinCare3RecommendationHandler.logRuleError. Values that are not Throwables fail the cast.
 */
package com.renvivel.perfectlib;

import com.renvivel.thirdparty.io.reactivex.functions.Consumer;

final class SkinCare3RecommendationHandler$$Lambda$61 implements Consumer {
  private final String path;

  private SkinCare3RecommendationHandler$$Lambda$61(String path) {
    this.path = path;
  }

  public static Consumer create(String path) {
    return new SkinCare3RecommendationHandler$$Lambda$61(path);
  }

  @Override
  public void accept(Object o) throws Exception {
    SkinCare3RecommendationHandler.logRuleError(path, (Throwable) o);
  }
}
