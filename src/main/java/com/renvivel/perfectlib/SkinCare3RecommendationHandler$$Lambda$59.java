/*
 * A Runnable that reports a fixed double to the captured SyncServerCallback through
 * SkinCare3RecommendationHandler.reportProgress.
 */
package com.renvivel.perfectlib;

final class SkinCare3RecommendationHandler$$Lambda$59 implements Runnable {
  private final RecommendationHandler.SyncServerCallback callback;
  /**
   * Captured once at create, so every run reports the same value; reporting a new value needs a
   * new instance.
   */
  private final double value;

  private SkinCare3RecommendationHandler$$Lambda$59(RecommendationHandler.SyncServerCallback callback, double value) {
    this.callback = callback;
    this.value = value;
  }

  public static Runnable create(RecommendationHandler.SyncServerCallback callback, double value) {
    return new SkinCare3RecommendationHandler$$Lambda$59(callback, value);
  }

  @Override
  public void run() {
    SkinCare3RecommendationHandler.reportProgress(callback, value);
  }
}
