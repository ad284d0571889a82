/*
 * Maps foundation intensity modes to int codes. An explicit value sets a shared counter to
 * value+1, so EXTREME gets 1. The counter sits in a nested class because enum constructors cannot
 * read the enum's static fields.
 */
package com.renvivel.perfectlib.jniproxy;

public enum UIFoundationIntensityMode {
  NORMAL(0),
  EXTREME;

  private UIFoundationIntensityMode() {
    this.swigValue = FoundationIntensityModeCounter.nextValue++;
  }

  private UIFoundationIntensityMode(int swigValue) {
    this.swigValue = swigValue;
    FoundationIntensityModeCounter.nextValue = swigValue+1;
  }

  private final int swigValue;

  private static class FoundationIntensityModeCounter {
    private static int nextValue = 0;
  }
}
