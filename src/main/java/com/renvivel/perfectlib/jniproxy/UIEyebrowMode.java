/*
 * Maps eyebrow modes to native int codes. An explicit value sets a shared counter to value+1, so
 * EYEBROW_ART_DESIGN_MODE gets 1. The counter sits in a nested class because enum constructors
 * cannot read the enum's own static fields.
 */
package com.renvivel.perfectlib.jniproxy;

public enum UIEyebrowMode {
  EYEBROW_ORIGINAL_MODE(0),
  EYEBROW_ART_DESIGN_MODE;

  public final int swigValue() {
    return swigValue;
  }

  private UIEyebrowMode() {
    this.swigValue = EyebrowModeCounter.nextValue++;
  }

  private UIEyebrowMode(int swigValue) {
    this.swigValue = swigValue;
    EyebrowModeCounter.nextValue = swigValue+1;
  }

  private final int swigValue;

  private static class EyebrowModeCounter {
    private static int nextValue = 0;
  }
}
