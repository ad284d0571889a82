package com.renvivel.perfectlib.ymk;

import android.content.Context;

import com.renvivel.common.PfCommons;

import java.io.File;

/**
 * The SDK's application context and its file folders.
 */
public final class Globals {

    private Globals() {
    }

    public static Context getInstance() {
        // Every folder path below is taken from this context.
        return PfCommons.getApplicationContext();
    }

    /** The app's private files folder, with a trailing slash. */
    public static String getFilesFolderPath() {
        return getInstance().getFilesDir().getAbsolutePath() + File.separator;
    }

    /**
     * The app's external files folder, with a trailing slash; the private one when no external
     * storage is mounted.
     */
    public static String getExternalFilesFolderPath() {
        final File external = getInstance().getExternalFilesDir(null);
        // getExternalFilesDir returns null when shared storage is unavailable. The private folder
        // then stands in, and callers can't tell which one they got.
        return external != null ? external.getAbsolutePath() + File.separator : getFilesFolderPath();
    }
}
