package com.torletro.clgpuimage;

import android.util.Log;

/**
 * Stand-in for the GPU filter library's GL logging helper (the library can't be had here).
 */
public final class GLUtil {
    private GLUtil() {
    }

    public static void logSuccess(String step) {
        Log.d("GLUtil", step + " succeeded");
    }

    public static void logFailure(String step) {
        Log.e("GLUtil", step + " failed");
    }
}
