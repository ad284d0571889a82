package com.torletro.clgpuimage;

/**
 * Stand-in for the GPU filter library's CLMakeupLive3DEyebrowWarpFilter (the library can't be had here): only its per-face
 * metadata holders are used; the engine stand-in leaves them empty.
 */
public class CLMakeupLive3DEyebrowWarpFilter extends GPUImageFilter {
    public static class LiveEyebrowWarp3DMetadata {
    }
}
