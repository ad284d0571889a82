/*
 * A stateless Action whose run only calls SkinCare3RecommendationHandler.onNoOp. There is no
 * per-call state, so getInstance returns one shared INSTANCE.
 */
package com.renvivel.perfectlib;

import com.renvivel.thirdparty.io.reactivex.functions.Action;

final class SkinCare3RecommendationHandler$$Lambda$49 implements Action {
  private static final SkinCare3RecommendationHandler$$Lambda$49 INSTANCE = new SkinCare3RecommendationHandler$$Lambda$49();

  private SkinCare3RecommendationHandler$$Lambda$49() {}

  public static Action getInstance() {
    return INSTANCE;
  }

  @Override
  public void run() throws Exception {
    SkinCare3RecommendationHandler.onNoOp();
  }
}
