/*
 * A Function that turns a String into whatever SkinCare3RecommendationHandler.convertProducts
 * returns. It reuses the boolean and the ImageSource fixed at create for every input.
 */
package com.renvivel.perfectlib;

import com.renvivel.thirdparty.io.reactivex.functions.Function;

final class SkinCare3RecommendationHandler$$Lambda$41 implements Function {
  /**
   * Passed through as it is; its meaning is decided inside convertProducts.
   */
  private final boolean flag;
  private final Configuration.ImageSource source;

  private SkinCare3RecommendationHandler$$Lambda$41(boolean flag, Configuration.ImageSource source) {
    this.flag = flag;
    this.source = source;
  }

  public static Function create(boolean flag, Configuration.ImageSource source) {
    return new SkinCare3RecommendationHandler$$Lambda$41(flag, source);
  }

  @Override
  public Object apply(Object o) throws Exception {
    return SkinCare3RecommendationHandler.convertProducts(flag, source, (String) o);
  }
}
