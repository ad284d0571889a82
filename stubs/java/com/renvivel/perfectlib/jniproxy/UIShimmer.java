package com.renvivel.perfectlib.jniproxy;

/**
 * Stand-in for the engine's lipstick shimmer struct (SWIG-owned memory in the native engine, which
 * can't be had here): keeps its values in Java and hands out a handle.
 */
public class UIShimmer {
  private static long nextPtr = 1;

  private final long swigCPtr;
  public final int color;
  public final int intensity;
  public final int density;
  public final int size;

  public UIShimmer(int color, int intensity, int density, int size) {
    synchronized (UIShimmer.class) {
      this.swigCPtr = nextPtr++;
    }
    this.color = color;
    this.intensity = intensity;
    this.density = density;
    this.size = size;
  }

  /** 0 for null, as SWIG passes a null struct. */
  public static long getCPtr(UIShimmer obj) {
    return obj == null ? 0 : obj.swigCPtr;
  }
}
