package com.torletro.clgpuimage;

/**
 * Stand-in for the GPU filter library's CLMakeupLive3DFilter (the library can't be had here): only its per-face
 * metadata holders are used; the engine stand-in leaves them empty.
 */
public class CLMakeupLive3DFilter extends GPUImageFilter {
    public static class LiveObject3DMetadata {
    }

    public static class LiveEarringMetadata {
    }
}
