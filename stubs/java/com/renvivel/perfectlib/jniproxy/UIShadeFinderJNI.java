package com.renvivel.perfectlib.jniproxy;

import android.graphics.Bitmap;

import androidx.core.graphics.ColorUtils;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Stand-in for the native shade finder (the JNI side of CUIShadeFinder), which can't be had here:
 * handles are kept; shade matching takes the skin colour of a Bitmap frame as the mean colour of
 * its centre (the middle half in each direction, where the face is framed) and gives it as CIE
 * L*a*b* (lightness[0] = Float L*, outputMetadata[0] = float[]{L*, a*, b*}); neighbour shades are
 * not available.
 */
public final class UIShadeFinderJNI {
  private static final AtomicLong nextHandle = new AtomicLong(1);
  private static final Set<Long> finders = ConcurrentHashMap.newKeySet();

  private UIShadeFinderJNI() {
  }

  public static long new_CUIShadeFinder(String modelPath) {
    final long handle = nextHandle.getAndIncrement();
    finders.add(handle);
    return handle;
  }

  public static void delete_CUIShadeFinder(long cPtr) {
    finders.remove(cPtr);
  }

  public static boolean CUIShadeFinder_GetShadeFinderShadeMatching(long cPtr, CUIShadeFinder self, Object inputImage, Object[] lightness, Object[] outputMetadata) {
    if (!finders.contains(cPtr) || !(inputImage instanceof Bitmap) || lightness.length == 0 || outputMetadata.length == 0) {
      return false;
    }
    final Bitmap frame = (Bitmap) inputImage;
    final int w = frame.getWidth() / 2, h = frame.getHeight() / 2;
    if (w == 0 || h == 0) {
      return false;
    }
    final int[] pixels = new int[w * h];
    frame.getPixels(pixels, 0, w, frame.getWidth() / 4, frame.getHeight() / 4, w, h);
    long r = 0, g = 0, b = 0;
    for (int p : pixels) {
      r += (p >> 16) & 0xff;
      g += (p >> 8) & 0xff;
      b += p & 0xff;
    }
    final double[] lab = new double[3];
    ColorUtils.RGBToLAB((int) (r / pixels.length), (int) (g / pixels.length), (int) (b / pixels.length), lab);
    lightness[0] = (float) lab[0];
    outputMetadata[0] = new float[]{(float) lab[0], (float) lab[1], (float) lab[2]};
    return true;
  }

  public static boolean CUIShadeFinder_GetShadeFinderNeighborShade(long cPtr, CUIShadeFinder self, Object[] outputMetadata, int neighborhoodSize, Object faceStructMetadata) {
    return false;
  }
}
