package com.torletro.clgpuimage;

/**
 * Stand-in for the GPU filter library's lipstick filter (the library can't be had here): its blend
 * modes and per-face metadata holder.
 */
public class CLMakeupLiveLipStickFilter extends GPUImageFilter {
    public enum BlendMode {BRIGHT, THICK, GLOSS, HIGH_GLOSS, WET_PEARLIZED, METALLIC, HOLOGRAPHIC}

    public static class LipstickData {
    }
}
