/*
 * Wraps a GetSurveyFormCallback as a Consumer. Each accept passes that callback and the emitted
 * value to SkinCare3RecommendationHandler.onSurveyFormLoaded.
 */
package com.renvivel.perfectlib;

import com.renvivel.thirdparty.io.reactivex.functions.Consumer;

final class SkinCare3RecommendationHandler$$Lambda$34 implements Consumer {
  private final RecommendationHandler.GetSurveyFormCallback callback;

  private SkinCare3RecommendationHandler$$Lambda$34(RecommendationHandler.GetSurveyFormCallback callback) {
    this.callback = callback;
  }

  public static Consumer create(RecommendationHandler.GetSurveyFormCallback callback) {
    return new SkinCare3RecommendationHandler$$Lambda$34(callback);
  }

  @Override
  public void accept(Object o) throws Exception {
    // If the emitted value is not a SurveyForm, this cast throws ClassCastException before the
    // handler runs.
    SkinCare3RecommendationHandler.onSurveyFormLoaded(callback, (SurveyForm) o);
  }
}
