/*
 * A software EGL10 for JVM tests, returned by EGLContext.getEGL. Each config is a row of values in
 * ATTRIBUTES order: eglChooseConfig filters the rows, and eglCreatePbufferSurface allocates a
 * Surface of int pixels for one. eglMakeCurrent stores the surface and context in thread-locals,
 * which currentSurface, readPixels and the eglGetCurrent methods read. Errors are also kept per
 * thread and cleared by eglGetError. A context's GL is a proxy that acts only on glReadPixels.
 */
package javax.microedition.khronos.egl;

import java.lang.reflect.Proxy;
import java.nio.IntBuffer;

import javax.microedition.khronos.opengles.GL10;

/**
 * Test stand-in for the device's EGL driver (see {@link EGLContext}): one display with four
 * RGB(A) 8-bit configs, pbuffer surfaces holding pixels, ES2 contexts current per thread, and
 * a GL whose glReadPixels reads the current surface bottom row first, alpha opaque where the
 * config has none.
 * What a renderer draws is put into the current surface with {@link #currentSurface()}; no window
 * or pixmap surfaces.
 */
public final class SoftwareEgl implements EGL10 {
    /**
     * A position in this array is a column in each Config's values; indexOf maps an attribute to
     * it, so EGL_ALPHA_SIZE is column 3.
     */
    private static final int[] ATTRIBUTES = {EGL_RED_SIZE, EGL_GREEN_SIZE, EGL_BLUE_SIZE, EGL_ALPHA_SIZE, EGL_DEPTH_SIZE, EGL_STENCIL_SIZE, EGL_RENDERABLE_TYPE};
    /**
     * Four configs: RGBA8 without depth, RGBA8 with depth 24 and stencil 8, RGB8 without depth,
     * and RGB8 with depth 16; all have renderable type 4, the ES2 bit.
     */
    private static final Config[] CONFIGS = {new Config(8, 8, 8, 8, 0, 0, 4), new Config(8, 8, 8, 8, 24, 8, 4), new Config(8, 8, 8, 0, 0, 0, 4), new Config(8, 8, 8, 0, 16, 0, 4)};
    private static final EGLDisplay DISPLAY = new EGLDisplay() { };
    /**
     * Each thread has its own current surface, context and last error.
     */
    private static final ThreadLocal<Surface> CURRENT = new ThreadLocal<>();
    private static final ThreadLocal<EGLContext> CURRENT_CONTEXT = new ThreadLocal<>();
    /**
     * Starts at EGL_SUCCESS, so eglGetError on a thread with no failures reports success.
     */
    private static final ThreadLocal<Integer> ERROR = ThreadLocal.withInitial(() -> EGL_SUCCESS);

    static final class Config extends EGLConfig {
        final int[] values;

        Config(int... values) {
            this.values = values;
        }
    }

    /**
     * A pbuffer's pixels, top row first, each the four RGBA-8888 bytes an ARGB_8888 bitmap keeps
     * in memory (Bitmap.copyPixelsToBuffer), which on a device is GL's byte order.
     */
    public static final class Surface extends EGLSurface {
        public final int width;
        public final int height;
        public final int[] pixels;
        final boolean alpha;

        Surface(Config config, int width, int height) {
            this.width = width;
            this.height = height;
            this.pixels = new int[width * height];
            // The surface has alpha when its config's EGL_ALPHA_SIZE is above 0; readPixels forces
            // opaque pixels otherwise.
            this.alpha = config.values[3] > 0;
        }
    }

    static final class Context extends EGLContext {
        /**
         * A dynamic proxy implements every GL10 method with the one handler below.
         */
        private final GL10 gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[]{GL10.class}, (proxy, method, args) -> {
            switch (method.getName()) {
                // args[6] is the pixel buffer of glReadPixels(x, y, width, height, format, type,
                // pixels); format and type are not read.
                case "glReadPixels": readPixels((int) args[0], (int) args[1], (int) args[2], (int) args[3], (IntBuffer) args[6]); return null;
                // Identity equals and hashCode let the proxy compare equal to itself and work as a
                // map key.
                case "equals": return proxy == args[0];
                case "hashCode": return System.identityHashCode(proxy);
                case "toString": return "SoftwareGL";
                // Every other GL call does nothing, returning 0 for int methods and null for the
                // rest.
                default: return method.getReturnType() == int.class ? 0 : null;
            }
        });

        @Override
        public GL10 getGL() {
            return gl;
        }
    }

    /** The surface drawn into on this thread, or null when no context is current. */
    public static Surface currentSurface() {
        return CURRENT.get();
    }

    private static void readPixels(int x, int y, int width, int height, IntBuffer out) {
        // A context must be current on this thread, because the pixels come from its surface.
        final Surface surface = CURRENT.get();
        for (int row = y; row < y + height; ++row) {
            for (int column = x; column < x + width; ++column) {
                // GL rows count from the bottom, so row r reads surface row height-1-r; with
                // height 4, row 0 reads the last stored row. OR-ing 0xFF000000 fills the top byte,
                // so configs without alpha read as opaque.
                out.put(surface.pixels[(surface.height - 1 - row) * surface.width + column] | (surface.alpha ? 0 : 0xFF000000));
            }
        }
    }

    private static int indexOf(int attribute) {
        // Searches from the end and returns -1 for an attribute that is not in the table.
        int index = ATTRIBUTES.length - 1;
        while (index >= 0 && ATTRIBUTES[index] != attribute) {
            --index;
        }
        return index;
    }

    private static boolean fail(int error) {
        // Records the code for eglGetError and returns false, so a caller can return fail(...) in
        // one step.
        ERROR.set(error);
        return false;
    }

    @Override
    public boolean eglChooseConfig(EGLDisplay display, int[] attribList, EGLConfig[] configs, int configSize, int[] numConfig) {
        int count = 0;
        for (Config config : CONFIGS) {
            boolean matches = true;
            // Walks attribute/value pairs until EGL_NONE; for example, alpha 8 with depth 16
            // matches only the second config.
            for (int i = 0; attribList[i] != EGL_NONE; i += 2) {
                final int index = indexOf(attribList[i]);
                if (index < 0) {
                    // One unknown attribute fails the whole call with EGL_BAD_ATTRIBUTE, even when
                    // earlier configs already matched.
                    return fail(EGL_BAD_ATTRIBUTE);
                }
                final int have = config.values[index], want = attribList[i + 1];
                // EGL_RENDERABLE_TYPE needs every wanted bit; every other attribute is a minimum.
                matches &= attribList[i] == EGL_RENDERABLE_TYPE ? (have & want) == want : have >= want;
            }
            // With a null array, every match is counted; otherwise matches are stored until
            // configSize, so numConfig never exceeds it.
            if (matches && (configs == null || count < configSize)) {
                if (configs != null) {
                    configs[count] = config;
                }
                ++count;
            }
        }
        numConfig[0] = count;
        return true;
    }

    @Override
    public boolean eglGetConfigAttrib(EGLDisplay display, EGLConfig config, int attribute, int[] value) {
        final int index = indexOf(attribute);
        // The config is checked before the attribute, so a foreign config reports EGL_BAD_CONFIG
        // even for an unknown attribute.
        if (!(config instanceof Config)) {
            return fail(EGL_BAD_CONFIG);
        } else if (index < 0) {
            return fail(EGL_BAD_ATTRIBUTE);
        }
        value[0] = ((Config) config).values[index];
        return true;
    }

    @Override
    public boolean eglGetConfigs(EGLDisplay display, EGLConfig[] configs, int configSize, int[] numConfig) {
        // A list holding only EGL_NONE sets no requirement, so every config matches, in table
        // order.
        return eglChooseConfig(display, new int[]{EGL_NONE}, configs, configSize, numConfig);
    }

    @Override
    public EGLContext eglCreateContext(EGLDisplay display, EGLConfig config, EGLContext shareContext, int[] attribList) {
        // shareContext and attribList are ignored; any of this class's configs gets a new Context.
        return config instanceof Config ? new Context() : EGL_NO_CONTEXT;
    }

    @Override
    public EGLSurface eglCreatePbufferSurface(EGLDisplay display, EGLConfig config, int[] attribList) {
        int width = 0, height = 0;
        // Only EGL_WIDTH and EGL_HEIGHT are read; a null or missing list leaves a 0x0 surface.
        for (int i = 0; attribList != null && attribList[i] != EGL_NONE; i += 2) {
            width = attribList[i] == EGL_WIDTH ? attribList[i + 1] : width;
            height = attribList[i] == EGL_HEIGHT ? attribList[i + 1] : height;
        }
        return config instanceof Config ? new Surface((Config) config, width, height) : EGL_NO_SURFACE;
    }

    @Override
    public EGLSurface eglCreatePixmapSurface(EGLDisplay display, EGLConfig config, Object nativePixmap, int[] attribList) {
        // Only pbuffer surfaces exist here, so pixmap and window surfaces set an error and return
        // EGL_NO_SURFACE.
        fail(EGL_BAD_NATIVE_PIXMAP);
        return EGL_NO_SURFACE;
    }

    @Override
    public EGLSurface eglCreateWindowSurface(EGLDisplay display, EGLConfig config, Object nativeWindow, int[] attribList) {
        fail(EGL_BAD_NATIVE_WINDOW);
        return EGL_NO_SURFACE;
    }

    @Override
    public boolean eglMakeCurrent(EGLDisplay display, EGLSurface draw, EGLSurface read, EGLContext context) {
        if (context == EGL_NO_CONTEXT) {
            // EGL_NO_CONTEXT releases the thread, clearing both thread-locals.
            return eglReleaseThread();
        } else if (!(context instanceof Context) || !(draw instanceof Surface)) {
            return fail(EGL_BAD_MATCH);
        }
        // Only the draw surface is kept; the read surface is ignored.
        CURRENT.set((Surface) draw);
        CURRENT_CONTEXT.set(context);
        return true;
    }

    @Override
    public EGLDisplay eglGetDisplay(Object nativeDisplay) {
        return DISPLAY;
    }

    @Override
    public int eglGetError() {
        final int error = ERROR.get();
        // Clears the code once read, so each error is reported once.
        ERROR.set(EGL_SUCCESS);
        return error;
    }

    @Override
    public boolean eglInitialize(EGLDisplay display, int[] majorMinor) {
        // Reports version 1.4, the same as eglQueryString(EGL_VERSION).
        majorMinor[0] = 1;
        majorMinor[1] = 4;
        return true;
    }

    @Override public boolean eglCopyBuffers(EGLDisplay display, EGLSurface surface, Object nativePixmap) { return fail(EGL_BAD_NATIVE_PIXMAP); }
    @Override public boolean eglDestroyContext(EGLDisplay display, EGLContext context) { return true; }
    @Override public boolean eglDestroySurface(EGLDisplay display, EGLSurface surface) { return true; }
    /**
     * The context counts as current only while a surface is set, since eglMakeCurrent and
     * eglReleaseThread set and clear the two together.
     */
    @Override public EGLContext eglGetCurrentContext() { return CURRENT.get() != null ? CURRENT_CONTEXT.get() : EGL_NO_CONTEXT; }
    @Override public EGLDisplay eglGetCurrentDisplay() { return CURRENT.get() != null ? DISPLAY : EGL_NO_DISPLAY; }
    @Override public EGLSurface eglGetCurrentSurface(int readDraw) { return CURRENT.get() != null ? CURRENT.get() : EGL_NO_SURFACE; }
    @Override public boolean eglQueryContext(EGLDisplay display, EGLContext context, int attribute, int[] value) { return fail(EGL_BAD_ATTRIBUTE); }
    @Override public String eglQueryString(EGLDisplay display, int name) { return name == EGL_VERSION ? "1.4" : ""; }
    @Override public boolean eglQuerySurface(EGLDisplay display, EGLSurface surface, int attribute, int[] value) { return fail(EGL_BAD_ATTRIBUTE); }
    @Override public boolean eglReleaseThread() { CURRENT.remove(); CURRENT_CONTEXT.remove(); return true; }
    @Override public boolean eglSwapBuffers(EGLDisplay display, EGLSurface surface) { return true; }
    @Override public boolean eglTerminate(EGLDisplay display) { return true; }
    @Override public boolean eglWaitGL() { return true; }
    @Override public boolean eglWaitNative(int engine, Object bindTarget) { return true; }
}
