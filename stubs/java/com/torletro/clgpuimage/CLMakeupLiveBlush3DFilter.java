package com.torletro.clgpuimage;

/**
 * Stand-in for the GPU filter library's CLMakeupLiveBlush3DFilter (the library can't be had here): only its per-face
 * metadata holders are used; the engine stand-in leaves them empty.
 */
public class CLMakeupLiveBlush3DFilter extends GPUImageFilter {
    public static class LiveBlush3DMetadata {
    }
}
