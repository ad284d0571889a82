package com.renvivel.perfectlib.jniproxy;

/**
 * Blush textures as the engine numbers them, in declaration order from 0.
 */
public enum VN_BlushType {
  VN_BLUSH_MATTE(0),
  VN_BLUSH_SHIMMER(1),
  VN_BLUSH_SATIN(2);

  /**
   * The engine receives this number through swigValue(), so keep it fixed.
   */
  private final int swigValue;

  VN_BlushType(int swigValue) {
    this.swigValue = swigValue;
  }

  public final int swigValue() {
    return swigValue;
  }
}
