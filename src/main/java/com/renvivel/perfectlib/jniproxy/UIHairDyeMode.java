/*
 * Maps hair dye modes to native int codes. An explicit value sets a shared counter to value+1, so
 * HAIR_DYE_SALON_MODE gets 1. The counter sits in a nested class because enum constructors cannot
 * read the enum's static fields.
 */
package com.renvivel.perfectlib.jniproxy;

public enum UIHairDyeMode {
  HAIR_DYE_GENERIC_MODE(0),
  HAIR_DYE_SALON_MODE;

  public final int swigValue() {
    return swigValue;
  }

  private UIHairDyeMode() {
    this.swigValue = HairDyeModeCounter.nextValue++;
  }

  private UIHairDyeMode(int swigValue) {
    this.swigValue = swigValue;
    HairDyeModeCounter.nextValue = swigValue+1;
  }

  private final int swigValue;

  private static class HairDyeModeCounter {
    private static int nextValue = 0;
  }
}
