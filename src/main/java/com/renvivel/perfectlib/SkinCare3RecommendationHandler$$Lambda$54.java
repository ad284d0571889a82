/*
 * A stateless Function that turns a List into the result of
 * SkinCare3RecommendationHandler.toProductList, using one shared INSTANCE returned by getInstance.
 */
package com.renvivel.perfectlib;

import com.renvivel.thirdparty.io.reactivex.functions.Function;

import java.util.List;

final class SkinCare3RecommendationHandler$$Lambda$54 implements Function {
  private static final SkinCare3RecommendationHandler$$Lambda$54 INSTANCE = new SkinCare3RecommendationHandler$$Lambda$54();

  private SkinCare3RecommendationHandler$$Lambda$54() {}

  public static Function getInstance() {
    return INSTANCE;
  }

  @Override
  public Object apply(Object o) throws Exception {
    return SkinCare3RecommendationHandler.toProductList((List) o);
  }
}
