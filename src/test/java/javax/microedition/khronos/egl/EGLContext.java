package javax.microedition.khronos.egl;

import javax.microedition.khronos.opengles.GL;

/**
 * Test stand-in for the device's EGLContext, ahead of android-all on the test classpath: that one
 * starts the device's native EGL, which can't load on the JVM (javax.* is loaded outside
 * Robolectric's sandbox, so no shadow reaches it). Here the EGL is {@link SoftwareEgl}.
 */
public abstract class EGLContext {
    /**
     * One SoftwareEgl serves every caller; getEGL always returns it.
     */
    private static final EGL EGL_INSTANCE = new SoftwareEgl();

    public static EGL getEGL() {
        return EGL_INSTANCE;
    }

    public abstract GL getGL();
}
