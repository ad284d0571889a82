/*
 * A Function that maps each String through SkinCare3RecommendationHandler.parseWithExecutor, using
 * the JsExecutor fixed at create.
 */
package com.renvivel.perfectlib;

import com.renvivel.thirdparty.io.reactivex.functions.Function;

final class SkinCare3RecommendationHandler$$Lambda$40 implements Function {
  private final JsExecutor executor;

  private SkinCare3RecommendationHandler$$Lambda$40(JsExecutor executor) {
    this.executor = executor;
  }

  public static Function create(JsExecutor executor) {
    return new SkinCare3RecommendationHandler$$Lambda$40(executor);
  }

  @Override
  public Object apply(Object o) throws Exception {
    // A non-String input fails this cast with ClassCastException; the parse result is returned
    // unchanged.
    return SkinCare3RecommendationHandler.parseWithExecutor(executor, (String) o);
  }
}
