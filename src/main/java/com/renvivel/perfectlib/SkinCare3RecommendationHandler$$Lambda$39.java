/*
 * Captures a SkinCareRecommendationData and a String so that
 * SkinCare3RecommendationHandler.buildRecommendation can run later as a Callable. Its return value
 * becomes the result of call, and anything it throws propagates out of call.
 */
package com.renvivel.perfectlib;

import java.util.concurrent.Callable;

final class SkinCare3RecommendationHandler$$Lambda$39 implements Callable {
  private final SkinCareRecommendationData data;
  private final String text;

  private SkinCare3RecommendationHandler$$Lambda$39(SkinCareRecommendationData data, String text) {
    this.data = data;
    this.text = text;
  }

  public static Callable create(SkinCareRecommendationData data, String text) {
    return new SkinCare3RecommendationHandler$$Lambda$39(data, text);
  }

  @Override
  public Object call() throws Exception {
    return SkinCare3RecommendationHandler.buildRecommendation(data, text);
  }
}
