package com.renvivel.perfectlib;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;

import com.renvivel.annotation.proguard.Keep;
import com.renvivel.annotation.proguard.KeepPublicClassMembers;
import com.torletro.clgpuimage.GPUImage;

/**
 * The view a {@link MakeupCam} draws the made-up camera preview into. Its renderer draws on
 * demand: each new frame or GL change asks for one render.
 */
@Keep
@KeepPublicClassMembers
public class CameraView extends GLSurfaceView {
    private final GPUImage gpuImage;

    public CameraView(Context context) {
        this(context, null);
    }

    public CameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
        gpuImage = new GPUImage(context);
        // GLSurfaceView requires the context version to be set before setRenderer.
        setEGLContextClientVersion(2);
        setRenderer(gpuImage.getRender());
        // Must follow setRenderer; from here on, nothing is drawn unless requested.
        setRenderMode(RENDERMODE_WHEN_DIRTY);
        // Without this invalidator the view would never redraw.
        gpuImage.getRender().setGlInvalidator(this::requestRender);
    }

    GPUImage getGPUImage() {
        return gpuImage;
    }
}
