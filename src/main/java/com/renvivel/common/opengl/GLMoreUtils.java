package com.renvivel.common.opengl;

import android.opengl.EGL14;
import android.opengl.GLES20;
import android.opengl.GLU;

import com.renvivel.common.utility.Log;

public final class GLMoreUtils {

    private static final String LOG_TAG = "GLMoreUtils";

    /**
     * Throws IllegalStateException naming the pending GL and EGL errors, if there are any.
     */
    public static void checkErrors(String message) {
        final String errors = collectErrors();
        // Reading the errors also clears them, so a later check reports only errors raised after
        // this one.
        if (errors != null) {
            throw new IllegalStateException(message + ": " + errors);
        }
    }

    /**
     * Logs the pending GL and EGL errors, if there are any, and clears them.
     */
    public static void reportErrors(String message) {
        final String errors = collectErrors();
        if (errors != null) {
            Log.e(LOG_TAG, message + ": " + errors);
        }
    }

    public static String getErrorString(int error) {
        // gluErrorString gives null for a code it has no text for; such a code shows in hex, e.g.
        // 4660 as 0x1234.
        final String s = GLU.gluErrorString(error);
        return s != null ? s : "0x" + Integer.toHexString(error);
    }

    /**
     * Drains the GL error flags (glGetError returns one per call) and reads the last EGL error;
     * null when there is none.
     */
    private static String collectErrors() {
        StringBuilder sb = null;
        int error;
        while ((error = GLES20.glGetError()) != GLES20.GL_NO_ERROR) {
            sb = append(sb, "GL error " + getErrorString(error));
        }
        // eglGetError resets the EGL error to EGL_SUCCESS, so only the most recent EGL error is
        // seen.
        final int eglError = EGL14.eglGetError();
        if (eglError != EGL14.EGL_SUCCESS) {
            sb = append(sb, "EGL error 0x" + Integer.toHexString(eglError));
        }
        return sb != null ? sb.toString() : null;
    }

    /**
     * Joins entries with a comma, e.g. "GL error a, GL error b".
     */
    private static StringBuilder append(StringBuilder sb, String text) {
        if (sb == null) {
            return new StringBuilder(text);
        }
        return sb.append(", ").append(text);
    }

    private GLMoreUtils() {
    }
}
