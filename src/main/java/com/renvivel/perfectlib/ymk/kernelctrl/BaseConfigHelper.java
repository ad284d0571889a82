package com.renvivel.perfectlib.ymk.kernelctrl;

import android.os.Environment;

/**
 * Fixed locations of the SDK's debug output.
 */
public final class BaseConfigHelper {

    /** Folder for debug logs and preload tests, with a trailing slash. */
    public static final String DEBUG_ROOT_FOLDER = Environment.getExternalStorageDirectory().getAbsolutePath() + "/mcsdk/debug/";

    /**
     * No instances. DEBUG_ROOT_FOLDER is computed once, when the class loads.
     */
    private BaseConfigHelper() {
    }
}
