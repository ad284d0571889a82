package com.renvivel.common.android;

import android.content.Context;

import com.renvivel.common.io.IO;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Reads files packed in the app's APK assets.
 */
public final class Apk {

    public static InputStream openAsset(Context context, String path) throws IOException {
        return context.getAssets().open(path);
    }

    /**
     * Copies an asset to target through a temporary sibling file, so target appears only when
     * complete. Reading a compressed asset may fail with a ZipException, which callers retry.
     */
    public static void extractAsset(Context context, String path, File target) throws IOException {
        // The temporary file sits in the same folder as target, so the rename below stays on one
        // file system.
        final File tmp = new File(target.getAbsolutePath() + ".tmp");
        InputStream in = null;
        OutputStream out = null;
        try {
            in = openAsset(context, path);
            out = new FileOutputStream(tmp);
            final byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            // Closed before the rename so every byte is in tmp first; setting out to null stops
            // the finally block closing it twice.
            out.close();
            out = null;
            // An existing target that renameTo won't replace ends here with an IOException.
            if (!tmp.renameTo(target)) {
                throw new IOException("Can't rename " + tmp + " to " + target);
            }
        } finally {
            IO.closeNoThrow(in, out);
            // After a successful rename tmp no longer exists and this does nothing; after a
            // failure it removes the partial copy.
            tmp.delete();
        }
    }

    private Apk() {
    }
}
