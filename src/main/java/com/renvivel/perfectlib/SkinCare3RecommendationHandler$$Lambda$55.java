/*
 * A Function that maps each String to the value of
 * SkinCare3RecommendationHandler.downloadThumbnailTask. It supplies the DownloadTaskCancelable,
 * the AtomicInteger, the int index and the SyncServerCallback fixed at create.
 */
package com.renvivel.perfectlib;

import com.renvivel.perfectlib.internal.DownloadTaskCancelable;
import com.renvivel.thirdparty.io.reactivex.functions.Function;

import java.util.concurrent.atomic.AtomicInteger;

final class SkinCare3RecommendationHandler$$Lambda$55 implements Function {
  private final DownloadTaskCancelable cancelable;
  /**
   * The same AtomicInteger can be captured by many instances, so concurrent downloads can update
   * one count without locking.
   */
  private final AtomicInteger counter;
  /**
   * Fixed per instance, so every String mapped through this Function is paired with the same
   * index.
   */
  private final int index;
  private final RecommendationHandler.SyncServerCallback callback;

  private SkinCare3RecommendationHandler$$Lambda$55(DownloadTaskCancelable cancelable, AtomicInteger counter, int index, RecommendationHandler.SyncServerCallback callback) {
    this.cancelable = cancelable;
    this.counter = counter;
    this.index = index;
    this.callback = callback;
  }

  public static Function create(DownloadTaskCancelable cancelable, AtomicInteger counter, int index, RecommendationHandler.SyncServerCallback callback) {
    return new SkinCare3RecommendationHandler$$Lambda$55(cancelable, counter, index, callback);
  }

  @Override
  public Object apply(Object o) throws Exception {
    return SkinCare3RecommendationHandler.downloadThumbnailTask(cancelable, counter, index, callback, (String) o);
  }
}
