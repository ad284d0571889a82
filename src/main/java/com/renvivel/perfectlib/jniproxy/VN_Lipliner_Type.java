package com.renvivel.perfectlib.jniproxy;

/**
 * Lip liner textures as the engine numbers them: LIPLINER_THICK is 0 and LIPLINER_BRIGHT is 1.
 */
public enum VN_Lipliner_Type {
  LIPLINER_THICK(0),
  LIPLINER_BRIGHT(1);

  /**
   * The number the engine receives for this texture; keep it fixed.
   */
  private final int swigValue;

  VN_Lipliner_Type(int swigValue) {
    this.swigValue = swigValue;
  }

  public final int swigValue() {
    return swigValue;
  }
}
