/*
 * Java proxy for a native shade-finder object created from a model path. It frees that object on
 * delete or finalization only when it owns it. Its two methods forward the pointer, this and their
 * arguments unchanged to UIShadeFinderJNI and return the native result.
 */
package com.renvivel.perfectlib.jniproxy;

public class CUIShadeFinder {
  protected transient boolean swigOwnsMemory;
  private transient long swigCPtr;

  protected CUIShadeFinder(long cPtr, boolean cMemoryOwn) {
    swigOwnsMemory = cMemoryOwn;
    swigCPtr = cPtr;
  }

  @Override
  protected void finalize() {
    delete();
  }

  /**
   * Synchronized, and once the pointer is zero, repeat calls, including from the finalizer, do
   * nothing.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigOwnsMemory) {
        swigOwnsMemory = false;
        UIShadeFinderJNI.delete_CUIShadeFinder(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public CUIShadeFinder(String modelPath) {
    this(UIShadeFinderJNI.new_CUIShadeFinder(modelPath), true);
  }

  public boolean GetShadeFinderShadeMatching(Object oInputImage, Object [] oLightness, Object [] oOutputMetadata) {
    return UIShadeFinderJNI.CUIShadeFinder_GetShadeFinderShadeMatching(swigCPtr, this, oInputImage, oLightness, oOutputMetadata);
  }

  public boolean GetShadeFinderNeighborShade(Object [] oOutputMetadata, int iNeighborhoodSize, Object oNewFaceStructMetadata) {
    return UIShadeFinderJNI.CUIShadeFinder_GetShadeFinderNeighborShade(swigCPtr, this, oOutputMetadata, iNeighborhoodSize, oNewFaceStructMetadata);
  }

}
