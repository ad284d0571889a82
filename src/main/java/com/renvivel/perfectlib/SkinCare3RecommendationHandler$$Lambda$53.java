/*
 * Bridges an Android ValueCallback to a SingleEmitter. The first value received completes the
 * Single through onSuccess.
 */
package com.renvivel.perfectlib;

import android.webkit.ValueCallback;

import com.renvivel.thirdparty.io.reactivex.SingleEmitter;

final class SkinCare3RecommendationHandler$$Lambda$53 implements ValueCallback {
  private final SingleEmitter emitter;

  private SkinCare3RecommendationHandler$$Lambda$53(SingleEmitter emitter) {
    this.emitter = emitter;
  }

  public static ValueCallback create(SingleEmitter emitter) {
    return new SkinCare3RecommendationHandler$$Lambda$53(emitter);
  }

  @Override
  public void onReceiveValue(Object o) {
    // The value is cast to String. The emitter ignores any success signalled after the first.
    emitter.onSuccess((String) o);
  }
}
