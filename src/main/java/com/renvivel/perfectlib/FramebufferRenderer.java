package com.renvivel.perfectlib;

import com.renvivel.annotation.proguard.Keep;
import com.renvivel.annotation.proguard.KeepPublicClassMembers;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Draws the camera with make-up into the caller's framebuffer, on the caller's GL thread and
 * context.
 */
@Keep
@KeepPublicClassMembers
public interface FramebufferRenderer {

    /** Called on the GL thread once its EGL context is current, and again if it is recreated. */
    void onEGLContextCreated(GL10 gl, EGLConfig config);

    /** Draws one frame into previousFramebuffer, then binds back the framebuffer that was bound. */
    void onDraw(GL10 gl, int previousFramebuffer);

    /**
     * Takes the GL10 of the thread that drew, so it belongs on the same caller GL thread and
     * context as onDraw.
     */
    void release(GL10 gl);

    void setOnDirtyListener(OnDirtyListener listener);

    @Keep
    @KeepPublicClassMembers
    interface OnDirtyListener {
        /**
         * A listener that ignores every notice, for places that need a listener but should
         * schedule no redraw.
         */
        OnDirtyListener NOP = renderer -> {
        };

        /** The renderer has something new to draw; the caller should schedule onDraw. */
        void onDirty(FramebufferRenderer renderer);
    }
}
