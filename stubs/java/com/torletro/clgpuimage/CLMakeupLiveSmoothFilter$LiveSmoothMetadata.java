package com.torletro.clgpuimage;

/**
 * Stand-in for the GPU filter library's skin-smoothing metadata holder (the library can't be had
 * here), under the binary name its callers import; the engine stand-in leaves it empty.
 */
public class CLMakeupLiveSmoothFilter$LiveSmoothMetadata {
}
