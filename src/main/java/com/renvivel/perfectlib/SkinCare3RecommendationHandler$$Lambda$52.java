/*
 * A SingleOnSubscribe that calls SkinCare3RecommendationHandler.evaluateScript with the JsExecutor
 * and String captured at create, plus the SingleEmitter of the current subscriber.
 */
package com.renvivel.perfectlib;

import com.renvivel.thirdparty.io.reactivex.SingleEmitter;
import com.renvivel.thirdparty.io.reactivex.SingleOnSubscribe;

final class SkinCare3RecommendationHandler$$Lambda$52 implements SingleOnSubscribe {
  private final JsExecutor executor;
  private final String text;

  private SkinCare3RecommendationHandler$$Lambda$52(JsExecutor executor, String text) {
    this.executor = executor;
    this.text = text;
  }

  public static SingleOnSubscribe create(JsExecutor executor, String text) {
    return new SkinCare3RecommendationHandler$$Lambda$52(executor, text);
  }

  @Override
  public void subscribe(SingleEmitter emitter) throws Exception {
    // Runs once per subscriber, so two subscriptions call evaluateScript twice with the same text.
    SkinCare3RecommendationHandler.evaluateScript(executor, text, emitter);
  }
}
