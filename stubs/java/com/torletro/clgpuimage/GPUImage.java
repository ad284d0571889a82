package com.torletro.clgpuimage;

import android.content.Context;

/**
 * Stand-in for the GPU filter library's GPUImage (the library can't be had here): owns one
 * GL-free renderer.
 */
public class GPUImage {
    public enum ScaleType {CENTER_INSIDE, CENTER_CROP, FIT_XY_CAMERA_YUV_BUFFER}

    private final GPUImageRenderer renderer = GPUImageRenderer.newInstance(new GPUImageFilter());

    public GPUImage(Context context) {
    }

    public GPUImageRenderer getRender() {
        return renderer;
    }
}
