/*
 * Renders offscreen into an EGL pbuffer surface of fixed size and reads the result back as a
 * Bitmap. The constructor brings up EGL in order: display, initialize, config from an
 * EGLConfigChooser, an OpenGL ES 2 context that may share another context, the pbuffer, make
 * current. It records the calling thread's name. setRenderer runs the renderer's surface callbacks
 * once, update draws a frame, and getBitmap reads the pixels and flips them upright. Drawing
 * proceeds only on the constructing thread, and destroy tears EGL down in reverse order.
 */
package com.torletro.clgpuimage;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.opengl.EGL14;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.util.Log;

import java.nio.IntBuffer;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;
import javax.microedition.khronos.opengles.GL10;

public final class PixelBuffer {

    /**
     * Name of the constructing thread. setRenderer and update compare the current thread's name
     * against it, so the check is made by name rather than by Thread object.
     */
    private final String threadName;
    private final EGLDisplay display;
    private final EGLContext context;
    private final EGLSurface surface;
    private final GL10 gl;

    /**
     * Size of the pbuffer in pixels. readPixelsToBitmap reads exactly this area, so a buffer 4
     * wide and 3 high yields a 4 by 3 Bitmap.
     */
    final int width;
    final int height;
    private final EGL10 egl;
    private final EGLConfig config;
    /**
     * Receives the four viewport values (x, y, width, height), read once just after the new
     * context became current.
     */
    private final IntBuffer viewport = IntBuffer.allocate(4);
    private final int framebufferBinding;

    private GLSurfaceView.Renderer renderer;
    /**
     * Holds the most recent readback; each readPixelsToBitmap call replaces it with a newly
     * created Bitmap.
     */
    private Bitmap bitmap;


    /**
     * Without debug, EGL results are not checked, so a failing step does not throw here. With
     * debug, each step is verified and logged, and a failure throws after cleanup. On success the
     * new context is left current on the calling thread.
     */
    public PixelBuffer(int width, int height, EGLContext sharedContext, EGLConfigChooser configChooser, boolean debug) {
        this.width = width;
        this.height = height;
        int[] version = new int[2];
        // Pbuffer attributes as key/value pairs ending in EGL_NONE. Sizing the surface to width
        // and height keeps it matched to the readback area.
        int[] attributes = {EGL10.EGL_WIDTH, width, EGL10.EGL_HEIGHT, height, EGL10.EGL_NONE};
        this.egl = (EGL10) EGLContext.getEGL();
        this.display = this.egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
        // Each stage releases what it created before rethrowing to the enclosing stage.
        try {
            boolean success;
            if (debug) {
                if (this.display == EGL10.EGL_NO_DISPLAY) {
                    GLUtil.logFailure("[PixelBuffer] eglGetDisplay");
                    throw new IllegalStateException("EGL_NO_DISPLAY");
                }
                GLUtil.logSuccess("[PixelBuffer] eglGetDisplay");
            }
            success = this.egl.eglInitialize(display, version);
            if (debug) {
                if (!success) {
                    GLUtil.logFailure("[PixelBuffer] eglInitialize");
                    throw new IllegalStateException("eglInitialize");
                }
                GLUtil.logSuccess("[PixelBuffer] eglInitialize");
            }
            this.config = configChooser.chooseConfig(this.egl, this.display, debug);
            // Requests an OpenGL ES 2 context. The client version key comes from EGL14 because
            // EGL10 does not define it.
            int[] contextSpec = new int[] { EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL10.EGL_NONE};
            this.context = this.egl.eglCreateContext(this.display, this.config, sharedContext, contextSpec);
            // Because of the nesting, a failure at eglMakeCurrent runs four cleanups from the
            // inside out: unbind, destroy the surface, destroy the context, terminate the display.
            try {
                if (debug) {
                    if (this.context == EGL10.EGL_NO_CONTEXT) {
                        GLUtil.logFailure("[PixelBuffer] eglCreateContext");
                        throw new IllegalStateException("EGL_NO_CONTEXT");
                    }
                    GLUtil.logSuccess("[PixelBuffer] eglCreateContext");
                }
                this.surface = this.egl.eglCreatePbufferSurface(this.display, this.config, attributes);
                try {
                    if (debug) {
                        if (this.surface == EGL10.EGL_NO_SURFACE) {
                            GLUtil.logFailure("[PixelBuffer] eglCreatePbufferSurface");
                            throw new IllegalStateException("EGL_NO_SURFACE");
                        }
                        GLUtil.logSuccess("[PixelBuffer] eglCreatePbufferSurface");
                    }
                    // Binds the pbuffer as both the draw and the read surface; glReadPixels in
                    // readPixelsToBitmap reads from it.
                    success = this.egl.eglMakeCurrent(this.display, this.surface, this.surface, this.context);
                    try {
                        if (debug) {
                            if (!success) {
                                GLUtil.logFailure("[PixelBuffer] eglMakeCurrent");
                                throw new IllegalStateException("eglMakeCurrent");
                            }
                            GLUtil.logSuccess("[PixelBuffer] eglMakeCurrent");
                        }
                    } catch (RuntimeException e) {
                        this.egl.eglMakeCurrent(this.display, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
                        GLUtil.logFailure("[PixelBuffer] eglMakeCurrent EGL_NO_XXX");
                        throw e;
                    }
                } catch (RuntimeException e) {
                    this.egl.eglDestroySurface(this.display, this.surface);
                    GLUtil.logFailure("[PixelBuffer] eglDestroySurface");
                    throw e;
                }
            } catch (RuntimeException e) {
                this.egl.eglDestroyContext(this.display, this.context);
                GLUtil.logFailure("[PixelBuffer] eglDestroyContext");
                throw e;
            }
        } catch (RuntimeException e) {
            this.egl.eglTerminate(this.display);
            GLUtil.logFailure("[PixelBuffer] eglTerminate");
            throw e;
        }
        // These steps sit outside the try chain, so they run only after every stage above has
        // succeeded or gone unchecked.
        this.gl = (GL10) this.context.getGL();
        GLES20.glGetIntegerv(GLES20.GL_VIEWPORT, this.viewport);
        IntBuffer intBuffer = IntBuffer.allocate(1);
        GLES20.glGetIntegerv(GLES20.GL_FRAMEBUFFER_BINDING, intBuffer);
        this.framebufferBinding = intBuffer.get(0);
        this.threadName = Thread.currentThread().getName();
    }

    public PixelBuffer(int width, int height, EGLContext sharedContext) {
        this(width, height, sharedContext, EGLConfigChooser.DEFAULT, false);
    }

    /**
     * The renderer is stored before the thread check. On another thread it is still kept, but its
     * surface callbacks are not run. On the owner thread both callbacks run at once, with the
     * pbuffer size.
     */
    public void setRenderer(GLSurfaceView.Renderer renderer) {
        this.renderer = renderer;
        if (!Thread.currentThread().getName().equals(this.threadName)) {
            Log.e("PixelBuffer", "setRenderer: This thread does not own the OpenGL context.");
            return;
        }
        renderer.onSurfaceCreated(gl, this.config);
        renderer.onSurfaceChanged(gl, this.width, this.height);
    }

    /**
     * Returns false when no renderer is set or when called off the owner thread; returns true once
     * onDrawFrame has returned.
     */
    public boolean update() {
        if (this.renderer == null) {
            Log.e("PixelBuffer", "getBitmap: Renderer was not set.");
            return false;
        } else {
            if (!Thread.currentThread().getName().equals(this.threadName)) {
                Log.e("PixelBuffer", "getBitmap: This thread does not own the OpenGL context.");
                return false;
            }

            // Makes this pbuffer's context current again so that the frame lands here, even if
            // another EGL context was bound on this thread since the last call.
            egl.eglMakeCurrent(display, surface, surface, this.context);
            this.renderer.onDrawFrame(this.gl);

        }
        return true;
    }

    /**
     * With update true this is getBitmap(). With false it skips the renderer and the thread check
     * and reads whatever the pbuffer holds, such as the frame from the last update.
     */
    public Bitmap getBitmap(boolean update) {
        if(update)
            return getBitmap();

        readPixelsToBitmap();
        return bitmap;
    }

    /**
     * Returns null when update declines to draw; otherwise returns a fresh Bitmap of the frame
     * just drawn.
     */
    public Bitmap getBitmap() {
        if (this.update()) {
            readPixelsToBitmap();
            return bitmap;
        } else {
            return null;
        }
    }

    /**
     * Unbinds first so that the surface and context are not current while they are destroyed. It
     * then releases them in reverse order of creation and terminates the display.
     */
    public void destroy() {
        egl.eglMakeCurrent(display, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
        egl.eglDestroySurface(display, surface);
        egl.eglDestroyContext(display, context);
        egl.eglTerminate(display);
    }

    public interface EGLConfigChooser {
        /**
         * Asks for 8 bits in each of red, green, blue and alpha and for no depth or stencil
         * buffer, matching the ARGB_8888 Bitmap that readPixelsToBitmap fills.
         */
        EGLConfigChooser DEFAULT = (new EGLConfigChooserBuilder()).depthSize(0).stencilSize(0).redSize(8).greenSize(8).blueSize(8).alphaSize(8).build();

        EGLConfig chooseConfig(EGL10 egl, EGLDisplay display, boolean debug);
    }

    static final class EGLConfigChooserImpl implements PixelBuffer.EGLConfigChooser {
        private final int depthSize;
        private final int stencilSize;
        private final int redSize;
        private final int greenSize;
        private final int blueSize;
        private final int alphaSize;
        /**
         * One-slot scratch array reused by every getConfigAttrib call; each value is copied out
         * before the next query overwrites it.
         */
        private final int[] configValue = new int[1];

        private EGLConfigChooserImpl(PixelBuffer.EGLConfigChooserBuilder builder) {
            this.depthSize = builder.depthSize;
            this.stencilSize = builder.stencilSize;
            this.redSize = builder.redSize;
            this.greenSize = builder.greenSize;
            this.blueSize = builder.blueSize;
            this.alphaSize = builder.alphaSize;
        }

        @Override
        public EGLConfig chooseConfig(EGL10 egl, EGLDisplay display, boolean debug) {
            int[] configAttrs = new int[]{EGL10.EGL_DEPTH_SIZE, this.depthSize, EGL10.EGL_STENCIL_SIZE, this.stencilSize, EGL10.EGL_RED_SIZE, this.redSize, EGL10.EGL_GREEN_SIZE, this.greenSize, EGL10.EGL_BLUE_SIZE, this.blueSize, EGL10.EGL_ALPHA_SIZE, this.alphaSize, EGL10.EGL_RENDERABLE_TYPE, 4, EGL10.EGL_NONE};
            int[] numConfigs = new int[1];
            // This first call passes a null array and size 0 only to learn how many configs match,
            // so the array below can be sized exactly.
            boolean success = egl.eglChooseConfig(display, configAttrs, null, 0, numConfigs);
            if(debug) {
                if (!success)
                    throw new IllegalStateException("eglChooseConfig size");
                GLUtil.logSuccess("[PixelBuffer] eglChooseConfig size");
            }

            int count = numConfigs[0];
            // Outside debug a zero count is not thrown here: no config is chosen and the
            // constructor goes on unchecked, as with its other EGL calls.
            if (debug && count <= 0) {
                throw new IllegalArgumentException("No EGL config can be used");
            }

            // The second call fills the array. Outside debug the first entry is taken as it is; in
            // debug, findMatchingConfig applies stricter matching.
            EGLConfig[] configs = new EGLConfig[count];
            success = egl.eglChooseConfig(display, configAttrs, configs, count, numConfigs);
            if(debug){
                if (!success)
                    throw new IllegalStateException("eglChooseConfig configs");

                GLUtil.logSuccess("[PixelBuffer] eglChooseConfig configs");
            }

            if (debug) {
                return findMatchingConfig(egl, display, configs);
            } else {
                return count > 0 ? configs[0] : null;
            }
        }

        /**
         * Logs each config's depth, stencil and RGBA sizes on one line; an attribute EGL cannot
         * report shows as 0.
         */
        private void logConfigs(EGL10 egl, EGLDisplay display, EGLConfig... configs) {
            Log.i("PixelBuffer", "Config List {");
            int length = configs.length;

            for(int i = 0; i < length; ++i) {
                EGLConfig config = configs[i];
                int d = this.getConfigAttrib(egl, display, config, EGL10.EGL_DEPTH_SIZE, 0);
                int s = this.getConfigAttrib(egl, display, config, EGL10.EGL_STENCIL_SIZE, 0);
                int r = this.getConfigAttrib(egl, display, config, EGL10.EGL_RED_SIZE, 0);
                int g = this.getConfigAttrib(egl, display, config, EGL10.EGL_GREEN_SIZE, 0);
                int b = this.getConfigAttrib(egl, display, config, EGL10.EGL_BLUE_SIZE, 0);
                int a = this.getConfigAttrib(egl, display, config, EGL10.EGL_ALPHA_SIZE, 0);
                Log.i("PixelBuffer", "    <d,s,r,g,b,a> = <" + d + "," + s + "," + r + "," + g + "," + b + "," + a + ">");
            }

            Log.i("PixelBuffer", "}");
        }

        /**
         * Returns the attribute value, or defaultValue when eglGetConfigAttrib fails.
         */
        private int getConfigAttrib(EGL10 egl, EGLDisplay display, EGLConfig config, int attribute, int defaultValue) {
            return egl.eglGetConfigAttrib(display, config, attribute, this.configValue) ? this.configValue[0] : defaultValue;
        }

        /**
         * Returns the first config whose depth and stencil are at least the requested sizes and
         * whose four colour sizes equal the requested ones exactly. With DEFAULT, a config with
         * depth 24, stencil 8 and RGBA 8,8,8,8 passes, while one with RGB 5,6,5 and alpha 0 fails
         * the colour test. A failed query reads as 0, which still passes a requested depth of 0
         * but fails a colour size of 8.
         */
        private EGLConfig findMatchingConfig(EGL10 egl, EGLDisplay display, EGLConfig[] configs) {
            int length = configs.length;

            for(int i = 0; i < length; ++i) {
                EGLConfig config = configs[i];
                int d = this.getConfigAttrib(egl, display, config, EGL10.EGL_DEPTH_SIZE, 0);
                int s = this.getConfigAttrib(egl, display, config, EGL10.EGL_STENCIL_SIZE, 0);
                if (d >= this.depthSize && s >= this.stencilSize) {
                    int r = this.getConfigAttrib(egl, display, config, EGL10.EGL_RED_SIZE, 0);
                    int g = this.getConfigAttrib(egl, display, config, EGL10.EGL_GREEN_SIZE, 0);
                    int b = this.getConfigAttrib(egl, display, config, EGL10.EGL_BLUE_SIZE, 0);
                    int a = this.getConfigAttrib(egl, display, config, EGL10.EGL_ALPHA_SIZE, 0);
                    if (r == this.redSize && g == this.greenSize && b == this.blueSize && a == this.alphaSize) {
                        Log.i("PixelBuffer", "Matched EGLConfig=");
                        this.logConfigs(egl, display, config);
                        return config;
                    }
                }
            }

            // Reached when no candidate matched, including when the array is empty.
            throw new IllegalArgumentException("No config chosen");
        }
    }

    /**
     * Collects bit sizes through chained setters. Any size left unset stays 0, which
     * findMatchingConfig treats as no depth or stencil required and as an exact 0 for a colour
     * channel.
     */
    public static final class EGLConfigChooserBuilder {
        private int depthSize;
        private int stencilSize;
        private int redSize;
        private int greenSize;
        private int blueSize;
        private int alphaSize;

        public EGLConfigChooserBuilder() {
        }

        public PixelBuffer.EGLConfigChooserBuilder depthSize(int size) {
            this.depthSize = size;
            return this;
        }

        public PixelBuffer.EGLConfigChooserBuilder stencilSize(int size) {
            this.stencilSize = size;
            return this;
        }

        public PixelBuffer.EGLConfigChooserBuilder redSize(int size) {
            this.redSize = size;
            return this;
        }

        public PixelBuffer.EGLConfigChooserBuilder greenSize(int size) {
            this.greenSize = size;
            return this;
        }

        public PixelBuffer.EGLConfigChooserBuilder blueSize(int size) {
            this.blueSize = size;
            return this;
        }

        public PixelBuffer.EGLConfigChooserBuilder alphaSize(int size) {
            this.alphaSize = size;
            return this;
        }

        /**
         * The chooser copies the sizes when it is built, so later setter calls on this builder do
         * not change it.
         */
        public PixelBuffer.EGLConfigChooser build() {
            return new PixelBuffer.EGLConfigChooserImpl(this);
        }
    }

    /**
     * Reads one int per pixel, each holding four bytes in GL_RGBA order, so a 2 by 2 buffer needs
     * 4 ints (16 bytes). The bytes go into an ARGB_8888 Bitmap unchanged. glReadPixels returns
     * rows from the bottom up, so a vertical flip by scale (1, -1) puts the top row first. Each
     * call creates two Bitmaps: the unflipped copy and the flipped result kept in bitmap.
     */
    private void readPixelsToBitmap() {
        IntBuffer ib = IntBuffer.allocate(width * height);
        gl.glReadPixels(0, 0, width, height, GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, ib);

        int[] pixelsArray = ib.array();

        Bitmap target = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        target.copyPixelsFromBuffer(IntBuffer.wrap(pixelsArray));

        //Create flipped bitmap
        Matrix matrix = new Matrix();
        matrix.setScale(1f, -1f);

        bitmap = Bitmap.createBitmap(target, 0, 0, target.getWidth(), target.getHeight(), matrix, false);

    }

}
