package com.renvivel.perfectlib.jniproxy;

/**
 * Eyebrow modes as the engine numbers them: EYEBROW_ORIGINAL_MODE is 0 and
 * EYEBROW_ART_DESIGN_MODE is 1, the same numbers as UIEyebrowMode.
 */
public enum VN_EyebrowMode {
  EYEBROW_ORIGINAL_MODE(0),
  EYEBROW_ART_DESIGN_MODE(1);

  private final int swigValue;

  VN_EyebrowMode(int swigValue) {
    this.swigValue = swigValue;
  }

  public final int swigValue() {
    return swigValue;
  }

  /**
   * Throws for a number no constant has.
   */
  public static VN_EyebrowMode swigToEnum(int swigValue) {
    // A plain scan over values(); there are only two constants.
    for (VN_EyebrowMode mode : values()) {
      if (mode.swigValue == swigValue) {
        return mode;
      }
    }
    // An unknown engine number fails here instead of turning into null.
    throw new IllegalArgumentException("No enum " + VN_EyebrowMode.class + " with value " + swigValue);
  }
}
