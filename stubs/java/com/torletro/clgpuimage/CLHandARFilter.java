package com.torletro.clgpuimage;

/**
 * Stand-in for the GPU filter library's nail filter (the library can't be had here): only its
 * parameter holder is used.
 */
public class CLHandARFilter extends GPUImageFilter {
    public static class HandARParameters {
    }
}
