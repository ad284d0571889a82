/*
 * Draws a GPUImage filter pipeline into a framebuffer belonging to the host's own EGL context.
 * onEGLContextCreated must run first. It records the calling thread and current context, requires
 * an OpenGL ES 2 or 3 context with an 8-bit RGB config, and lets the renderer create its surface.
 * Each onDraw re-checks thread and context, binds the caller's framebuffer, runs tasks queued
 * through runOnDraw, draws a frame and rebinds the framebuffer that was bound before. After
 * release, both callbacks throw, and notifyDirty forwards to whatever listener setOnDirtyListener
 * installed.
 */
package com.renvivel.perfectlib.internal;

import android.opengl.EGL14;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLExt;
import android.opengl.GLES20;
import android.opengl.GLES30;

import com.torletro.clgpuimage.GPUImage;
import com.torletro.clgpuimage.GPUImageFilter;
import com.torletro.clgpuimage.GPUImageRenderer;
import com.renvivel.common.java7.Objects;
import com.renvivel.common.opengl.GLMoreUtils;
import com.renvivel.common.utility.Log;
import com.renvivel.perfectlib.FramebufferRenderer;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public final class FramebufferRendererImpl implements FramebufferRenderer {
    public final GPUImageRenderer renderer = GPUImageRenderer.newInstance(new GPUImageFilter(), true);
    /**
     * Volatile so that flags written on the render thread are seen by checks made from other
     * threads.
     */
    private volatile boolean contextCreated, released;
    private volatile Thread renderThread;
    private int clientVersion;
    private EGLContext eglContext;
    /**
     * One out-parameter buffer shared by every GL and EGL query, so each read of scratchInts[0]
     * must come directly after its own query.
     */
    private final int[] scratchInts = new int[1];
    private final Queue<Runnable> drawQueue = new ConcurrentLinkedQueue<>();
    /**
     * Starts as the NOP listener, so notifyDirty works before any listener is set.
     */
    private volatile OnDirtyListener dirtyListener = OnDirtyListener.NOP;

    public FramebufferRendererImpl() {
        renderer.setScaleType(GPUImage.ScaleType.FIT_XY_CAMERA_YUV_BUFFER);
    }

    private void checkNotReleased() {
        if (released) {
            throw new IllegalArgumentException("Renderer had been released.");
        }
    }

    @Override
    public void onEGLContextCreated(final GL10 gl, final EGLConfig config) {
        Log.d("FramebufferRendererImpl", "[onEGLContextCreated] start");
        GLMoreUtils.reportErrors("[onEGLContextCreated] start");
        checkNotReleased();
        // A repeated call is logged and then accepted, so the renderer's surface is created again
        // for the new context.
        if (contextCreated) {
            Log.w("FramebufferRendererImpl", "EGL context lost?");
        }
        // Once a render thread is recorded, any later context creation must come from that same
        // thread.
        if (renderThread != null && Thread.currentThread() != renderThread) {
            throw new IllegalStateException("Calling thread is different from the last call");
        }
        final int clientVersion = queryClientVersion();
        if (clientVersion != 2 && clientVersion != 3) {
            throw new IllegalArgumentException("Unsupported EGL context client version " + clientVersion);
        }

        checkConfig(config);

        // State is stored only after every check passes, so a rejected context leaves the previous
        // thread and context in place.
        renderThread = Thread.currentThread();
        this.clientVersion = clientVersion;
        eglContext = EGL14.eglGetCurrentContext();
        renderer.onSurfaceCreated(gl, config);
        GLMoreUtils.reportErrors("[onEGLContextCreated] end");
        contextCreated = true;
        Log.d("FramebufferRendererImpl", "[onEGLContextCreated] end");
    }

    private int queryClientVersion() {
        final EGLDisplay eglDisplay = EGL14.eglGetCurrentDisplay();
        if (eglDisplay == EGL14.EGL_NO_DISPLAY) {
            GLMoreUtils.reportErrors("[eglGetCurrentDisplay]");
            throw new IllegalStateException("EGL_NO_DISPLAY");
        }
        GLMoreUtils.checkErrors("[eglGetCurrentDisplay]");

        final EGLContext eglContext = EGL14.eglGetCurrentContext();
        if (eglContext == EGL14.EGL_NO_CONTEXT) {
            GLMoreUtils.reportErrors("[eglGetCurrentContext]");
            throw new IllegalStateException("EGL_NO_CONTEXT");
        }
        GLMoreUtils.checkErrors("[eglGetCurrentContext]");

        // On success, EGL writes the context's client version into scratchInts[0].
        if (!EGL14.eglQueryContext(eglDisplay, eglContext, EGL14.EGL_CONTEXT_CLIENT_VERSION, scratchInts, 0)) {
            GLMoreUtils.checkErrors("[eglQueryContext] false");
            throw new IllegalStateException("Can not get EGL context client version.");
        }
        GLMoreUtils.checkErrors("[eglQueryContext] true");
        return scratchInts[0];
    }

    private void checkConfig(final EGLConfig config) {
        // Supported only RGB8
        final int redSize = getConfigAttrib(config, EGL14.EGL_RED_SIZE);
        if (redSize != 8) {
            throw new IllegalArgumentException("Unsupported EGL red size " + redSize);
        }
        final int greenSize = getConfigAttrib(config, EGL14.EGL_GREEN_SIZE);
        if (greenSize != 8) {
            throw new IllegalArgumentException("Unsupported EGL green size " + greenSize);
        }
        final int blueSize = getConfigAttrib(config, EGL14.EGL_BLUE_SIZE);
        if (blueSize != 8) {
            throw new IllegalArgumentException("Unsupported EGL blue size " + blueSize);
        }
        // Requires an OpenGL ES 2 or ES 3 renderable config.
        final int renderableType = getConfigAttrib(config, EGL14.EGL_RENDERABLE_TYPE);
        // Either the ES2 or the ES3 renderable bit is enough; the check fails only when both are
        // clear.
        if ((renderableType & (EGL14.EGL_OPENGL_ES2_BIT | EGLExt.EGL_OPENGL_ES3_BIT_KHR)) == 0) {
            throw new IllegalArgumentException("Unsupported EGL renderable type " + Integer.toHexString(renderableType));
        }
    }

    private int getConfigAttrib(final EGLConfig config, final int attribute) {
        // The config comes in as an EGL10 EGLConfig, so its attributes are read through the EGL10
        // API rather than EGL14.
        final EGL10 egl = (EGL10) javax.microedition.khronos.egl.EGLContext.getEGL();
        if (!egl.eglGetConfigAttrib(egl.eglGetCurrentDisplay(), config, attribute, scratchInts)) {
            GLMoreUtils.checkErrors("[eglGetConfigAttrib] false");
            throw new IllegalStateException("Can not get EGL config attribute " + Integer.toHexString(attribute));
        }
        GLMoreUtils.checkErrors("[eglGetConfigAttrib] true");
        return scratchInts[0];
    }

    private void checkContextCreated() {
        if (!contextCreated) {
            throw new IllegalStateException("Doesn't ever call #onEGLContextCreated()");
        }
    }

    private void checkThread() {
        if (Thread.currentThread() != renderThread) {
            throw new IllegalStateException("Calling thread is different from the one that called #onEGLContextCreated()");
        }
    }

    private void checkContextUnchanged() {
        EGLContext currentContext = EGL14.eglGetCurrentContext();
        if (currentContext == EGL14.EGL_NO_CONTEXT) {
            GLMoreUtils.reportErrors("[eglGetCurrentContext]");
            throw new IllegalStateException("EGL_NO_CONTEXT");
        }
        GLMoreUtils.checkErrors("[eglGetCurrentContext]");

        // Compares native handles, so a context swapped in without a new onEGLContextCreated call
        // is caught before any drawing.
        if (currentContext.getNativeHandle() != eglContext.getNativeHandle()) {
            throw new IllegalStateException("EGL context changed without calling #onEGLContextCreated()");
        }
    }

    @Override
    public void onDraw(final GL10 gl, final int previousFramebuffer) {
        Log.d("FramebufferRendererImpl", "[onDraw] start");
        GLMoreUtils.reportErrors("[onDraw] start");
        checkNotReleased();
        checkContextCreated();
        checkThread();
        checkContextUnchanged();

        // Saves the current framebuffer binding so it can be restored after the frame is drawn.
        GLES20.glGetIntegerv(GLES20.GL_FRAMEBUFFER_BINDING, scratchInts, 0);
        GLMoreUtils.checkErrors("[glGetIntegerv] GL_FRAMEBUFFER_BINDING");

        int origFramebuffer = scratchInts[0];
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, previousFramebuffer);
        GLMoreUtils.checkErrors("[glBindFramebuffer]");
        // Framebuffer 0 is the default framebuffer, which has no texture attachment to inspect.
        if (previousFramebuffer != 0) {
            checkFramebufferAttachment();
        }

        Runnable task;
        // Queued tasks run on the render thread with the context current and the target
        // framebuffer bound, before the frame is drawn, so their changes affect this frame.
        while ((task = drawQueue.poll()) != null) {
            task.run();
        }
        renderer.onDrawFrame(gl);
        // Puts back the framebuffer that was bound on entry, leaving the host's binding as it
        // found it.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, origFramebuffer);
        GLMoreUtils.reportErrors("[onDraw] end");
        Log.d("FramebufferRendererImpl", "[onDraw] end");
    }

    private void checkFramebufferAttachment() {
        GLES20.glGetFramebufferAttachmentParameteriv(GLES20.GL_FRAMEBUFFER,
                GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_FRAMEBUFFER_ATTACHMENT_OBJECT_TYPE, scratchInts, 0);
        GLMoreUtils.checkErrors("[glGetFramebufferAttachmentParameteriv] OBJECT_TYPE");

        // Only a texture bound at color attachment 0 is accepted.
        if (scratchInts[0] != GLES20.GL_TEXTURE) {
            throw new IllegalArgumentException("Framebuffer isn't bound with a texture");
        }
        // Per-channel sizes are checked only for ES3 contexts, where these GLES30 attachment
        // queries exist.
        if (clientVersion == 3) {
            GLES20.glGetFramebufferAttachmentParameteriv(GLES20.GL_FRAMEBUFFER,
                    GLES20.GL_COLOR_ATTACHMENT0, GLES30.GL_FRAMEBUFFER_ATTACHMENT_RED_SIZE, scratchInts, 0);
            GLMoreUtils.checkErrors("[glGetFramebufferAttachmentParameteriv] RED_SIZE");
            if (scratchInts[0] != 8) {
                throw new IllegalArgumentException("Framebuffer's red size is not 8.");
            }
            GLES20.glGetFramebufferAttachmentParameteriv(GLES20.GL_FRAMEBUFFER,
                    GLES20.GL_COLOR_ATTACHMENT0, GLES30.GL_FRAMEBUFFER_ATTACHMENT_GREEN_SIZE, scratchInts, 0);
            GLMoreUtils.checkErrors("[glGetFramebufferAttachmentParameteriv] GREEN_SIZE");
            if (scratchInts[0] != 8) {
                throw new IllegalArgumentException("Framebuffer's green size is not 8.");
            }
            GLES20.glGetFramebufferAttachmentParameteriv(GLES20.GL_FRAMEBUFFER,
                    GLES20.GL_COLOR_ATTACHMENT0, GLES30.GL_FRAMEBUFFER_ATTACHMENT_BLUE_SIZE, scratchInts, 0);
            GLMoreUtils.checkErrors("[glGetFramebufferAttachmentParameteriv] BLUE_SIZE");
            if (scratchInts[0] != 8) {
                throw new IllegalArgumentException("Framebuffer's blue size is not 8.");
            }
        }
    }

    @Override
    public void release(final GL10 gl) {
        // A repeated call returns here, so renderer.release() runs only once.
        if (released) {
            return;
        }
        released = true;
        renderer.release();
    }

    @Override
    public void setOnDirtyListener(final OnDirtyListener listener) {
        // Null throws; the NOP listener serves as the empty value.
        dirtyListener = Objects.requireNonNull(listener);
    }

    public void notifyDirty() {
        dirtyListener.onDirty(this);
    }

    public void runOnDraw(final Runnable task) {
        // Can be called from any thread; the concurrent queue hands the task to the next onDraw on
        // the render thread.
        drawQueue.add(task);
    }
}
