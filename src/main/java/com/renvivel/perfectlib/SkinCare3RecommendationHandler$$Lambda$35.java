/*
 * Wraps a GetSurveyFormCallback as a Consumer of errors. Each Throwable is passed, with the
 * callback, to SkinCare3RecommendationHandler.onSurveyFormError.
 */
package com.renvivel.perfectlib;

import com.renvivel.thirdparty.io.reactivex.functions.Consumer;

final class SkinCare3RecommendationHandler$$Lambda$35 implements Consumer {
  private final RecommendationHandler.GetSurveyFormCallback callback;

  private SkinCare3RecommendationHandler$$Lambda$35(RecommendationHandler.GetSurveyFormCallback callback) {
    this.callback = callback;
  }

  public static Consumer create(RecommendationHandler.GetSurveyFormCallback callback) {
    return new SkinCare3RecommendationHandler$$Lambda$35(callback);
  }

  @Override
  public void accept(Object o) throws Exception {
    // Any value that is not a Throwable fails this cast with ClassCastException.
    SkinCare3RecommendationHandler.onSurveyFormError(callback, (Throwable) o);
  }
}
