package com.renvivel.perfectlib.jniproxy;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Stand-in for the native shade finder (the JNI side of CUIShadeFinder), which can't be had here:
 * handles are kept, and shade matching is not available, so both queries report failure.
 */
public final class UIShadeFinderJNI {
  private static final AtomicLong nextHandle = new AtomicLong(1);
  private static final Map<Long, String> finders = new ConcurrentHashMap<>();

  private UIShadeFinderJNI() {
  }

  public static long new_CUIShadeFinder(String modelPath) {
    final long handle = nextHandle.getAndIncrement();
    finders.put(handle, String.valueOf(modelPath));
    return handle;
  }

  public static void delete_CUIShadeFinder(long cPtr) {
    finders.remove(cPtr);
  }

  public static boolean CUIShadeFinder_GetShadeFinderShadeMatching(long cPtr, CUIShadeFinder self, Object inputImage, Object[] lightness, Object[] outputMetadata) {
    return false;
  }

  public static boolean CUIShadeFinder_GetShadeFinderNeighborShade(long cPtr, CUIShadeFinder self, Object[] outputMetadata, int neighborhoodSize, Object faceStructMetadata) {
    return false;
  }
}
