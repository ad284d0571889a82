package com.torletro.clgpuimage;

/**
 * Stand-in for the GPU filter library's CLMakeupLiveHairDyeFilter (the library can't be had here): only its per-face
 * metadata holders are used; the engine stand-in leaves them empty.
 */
public class CLMakeupLiveHairDyeFilter extends GPUImageFilter {
    public static class HairDyeData {
    }
}
