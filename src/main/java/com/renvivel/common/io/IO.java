package com.renvivel.common.io;

import java.io.Closeable;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

public final class IO {

    /**
     * Closes each non-null argument in order; a failure is swallowed and the rest are still
     * closed.
     */
    public static void closeNoThrow(Closeable... closeables) {
        // A null array is treated like an empty one.
        if (closeables == null) {
            return;
        }
        for (Closeable closeable : closeables) {
            if (closeable == null) {
                continue;
            }
            try {
                closeable.close();
            } catch (Throwable ignore) {
                // closing quietly
            }
        }
    }

    /**
     * Adds a trailing "/" when the path lacks one, so a file name can be appended directly.
     */
    public static String makeDirPrefix(String path) {
        // For example, "a/b" becomes "a/b/", and "a/b/" is returned as is.
        return path.endsWith("/") ? path : path + "/";
    }

    public static InputStreamReader newReader(InputStream inputStream) {
        // Always UTF-8, whatever the platform default charset is.
        return new InputStreamReader(inputStream, StandardCharsets.UTF_8);
    }

    private IO() {
    }
}
