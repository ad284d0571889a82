/*
 * A Consumer that forwards each emitted Throwable, together with the path String captured at
 * create, to SkinCare3RecommendationHandler.logThumbnailError.
 */
package com.renvivel.perfectlib;

import com.renvivel.thirdparty.io.reactivex.functions.Consumer;

final class SkinCare3RecommendationHandler$$Lambda$58 implements Consumer {
  private final String path;

  private SkinCare3RecommendationHandler$$Lambda$58(String path) {
    this.path = path;
  }

  public static Consumer create(String path) {
    return new SkinCare3RecommendationHandler$$Lambda$58(path);
  }

  @Override
  public void accept(Object o) throws Exception {
    SkinCare3RecommendationHandler.logThumbnailError(path, (Throwable) o);
  }
}
