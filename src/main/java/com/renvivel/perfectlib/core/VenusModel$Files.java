/*
 * Resolves a model file by appending a fixed suffix to a caller-given path prefix, returning the
 * full path only when that file exists and otherwise null with a debug log.
 */
package com.renvivel.perfectlib.core;

import com.renvivel.common.utility.Log;

import java.io.File;

/**
 * A File model file
 */
public final class VenusModel$Files {
    private final String suffix;

    public VenusModel$Files(String suffix) {
        this.suffix = suffix;
    }

    public static String getPathIfExist(String filePathPrefix, VenusModel$Files file) {
        String fullPath = filePathPrefix + file.suffix;
        File extModelFile = new File(fullPath);
        if (!extModelFile.exists()) {
            Log.d("VenusModel", "Doesn't have model " + fullPath);
            return null;
        }
        return fullPath;
    }
}
