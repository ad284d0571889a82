// Stand-in for the native engine's entry class (libpfcommons), which can't be had here: it loads
// no native library and answers from the Android side only.
package com.renvivel.common;

import java.util.List;

public final class PfCommonsJni {

    /**
     * The real one loads libpfcommons and the listed libraries; no native code exists here, so
     * nothing is loaded.
     */
    public static void init(List<String> additionalNativeLibs) {
    }

    /**
     * The app's native library folder, where the engine's libraries are installed.
     */
    public static String getNativeLibraryPath() {
        return PfCommons.getApplicationContext().getApplicationInfo().nativeLibraryDir;
    }

    private PfCommonsJni() {
    }
}
