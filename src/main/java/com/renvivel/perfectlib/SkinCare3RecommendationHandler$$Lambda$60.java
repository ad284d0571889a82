/*
 * A Consumer that, for each File emitted, calls SkinCare3RecommendationHandler.onRuleDownloaded
 * with the path String and the Multimap bound at create.
 */
package com.renvivel.perfectlib;

import com.renvivel.thirdparty.com.google.common.collect.Multimap;
import com.renvivel.thirdparty.io.reactivex.functions.Consumer;

import java.io.File;

final class SkinCare3RecommendationHandler$$Lambda$60 implements Consumer {
  private final String path;
  /**
   * Held by reference, so one Multimap passed to several instances is shared by all of them.
   */
  private final Multimap multimap;

  private SkinCare3RecommendationHandler$$Lambda$60(String path, Multimap multimap) {
    this.path = path;
    this.multimap = multimap;
  }

  public static Consumer create(String path, Multimap multimap) {
    return new SkinCare3RecommendationHandler$$Lambda$60(path, multimap);
  }

  @Override
  public void accept(Object o) throws Exception {
    SkinCare3RecommendationHandler.onRuleDownloaded(path, multimap, (File) o);
  }
}
