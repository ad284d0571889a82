package com.renvivel.perfectlib;

import com.renvivel.common.java7.Objects;

/**
 * Where bundled content is read from: a folder of the app's assets or of the file system.
 */
final class Path {
    final boolean isAssets;
    final String path;

    Path(final boolean isAssets, final String path) {
        this.isAssets = isAssets;
        // A null path fails here, so a Path never holds one.
        this.path = Objects.requireNonNull(path, "path can't be null");
    }
}
