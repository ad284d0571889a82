package com.google.android.gles_jni;

import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.opengles.GL;

/**
 * Test stand-in for the native context handle that EGL10 makes EGL_NO_CONTEXT of (android-all's
 * builds a native GL, which can't load on the JVM). It stands for no context, so it has no GL.
 */
public class EGLContextImpl extends EGLContext {
    /**
     * The native handle is ignored, because no native context exists here to wrap.
     */
    public EGLContextImpl(long context) {
    }

    @Override
    public GL getGL() {
        return null;
    }
}
