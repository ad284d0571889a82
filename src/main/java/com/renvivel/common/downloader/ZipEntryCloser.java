package com.renvivel.common.downloader;

import java.io.Closeable;
import java.io.IOException;
import java.util.zip.ZipInputStream;

/**
 * Closes the current entry of a zip stream, leaving the stream open for the next one.
 */
final class ZipEntryCloser implements Closeable {
    private final ZipInputStream zipIn;

    /**
     * Meant for try-with-resources around one entry.
     */
    ZipEntryCloser(ZipInputStream zipIn) {
        this.zipIn = zipIn;
    }

    @Override
    public void close() throws IOException {
        // closeEntry skips any unread rest of the entry, so the next getNextEntry starts at the
        // following entry.
        zipIn.closeEntry();
    }
}
