/*
 * A Consumer that, for each File emitted, calls
 * SkinCare3RecommendationHandler.onThumbnailDownloaded with the path String, the AtomicInteger,
 * the index and the SyncServerCallback captured at create.
 */
package com.renvivel.perfectlib;

import com.renvivel.thirdparty.io.reactivex.functions.Consumer;

import java.io.File;
import java.util.concurrent.atomic.AtomicInteger;

final class SkinCare3RecommendationHandler$$Lambda$57 implements Consumer {
  private final String path;
  /**
   * Held by reference, so an update through it is seen by every instance holding the same counter.
   */
  private final AtomicInteger counter;
  private final int index;
  private final RecommendationHandler.SyncServerCallback callback;

  private SkinCare3RecommendationHandler$$Lambda$57(String path, AtomicInteger counter, int index, RecommendationHandler.SyncServerCallback callback) {
    this.path = path;
    this.counter = counter;
    this.index = index;
    this.callback = callback;
  }

  public static Consumer create(String path, AtomicInteger counter, int index, RecommendationHandler.SyncServerCallback callback) {
    return new SkinCare3RecommendationHandler$$Lambda$57(path, counter, index, callback);
  }

  @Override
  public void accept(Object o) throws Exception {
    // A null emission passes the File cast; a value of any other type throws ClassCastException.
    SkinCare3RecommendationHandler.onThumbnailDownloaded(path, counter, index, callback, (File) o);
  }
}
