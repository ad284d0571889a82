package com.renvivel.perfectlib.jniproxy;

/**
 * Stand-in for the engine's lipstick shimmer struct (SWIG-owned memory in the native engine, which
 * can't be had here): hands out a handle; the values are for native drawing only.
 */
public class UIShimmer {
  private static long nextPtr = 1;

  private final long swigCPtr;

  public UIShimmer(int color, int intensity, int density, int size) {
    synchronized (UIShimmer.class) {
      this.swigCPtr = nextPtr++;
    }
  }

  /** 0 for null, as SWIG passes a null struct. */
  public static long getCPtr(UIShimmer obj) {
    return obj == null ? 0 : obj.swigCPtr;
  }
}
