/*
 * Extracts a zip archive into a directory. Every entry is written into a sibling directory named
 * after the destination plus "_temp", and that directory is then renamed onto the destination, so
 * the destination appears only after all entries are written. Each entry path is resolved
 * canonically and rejected if it falls outside the temporary directory. Each file's bytes are
 * checked against the entry CRC when the archive records one. Any failure deletes both the
 * temporary directory and the destination, and the error is rethrown unchecked.
 */
package com.renvivel.common.downloader;

import com.renvivel.common.io.IO;
import com.renvivel.common.io.VerifiedFileOutputStream;
import com.renvivel.common.utility.FileUtils;
import com.renvivel.common.utility.Log;
import com.renvivel.common.utility.Unchecked;
import com.renvivel.thirdparty.com.google.common.io.ByteStreams;
import com.renvivel.thirdparty.com.google.common.util.concurrent.Futures;
import com.renvivel.thirdparty.com.google.common.util.concurrent.ListenableFuture;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.Executor;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public final class UnzipHelper {

    /**
     * Opens the file and delegates to the stream overload; the stream is closed here whatever
     * happens.
     */
    public static void unzip(final File src, final File dst) {
        InputStream in = null;
        try {
            in = new FileInputStream(src);
            unzip(in, dst);
        } catch (Throwable e) {
            throw Unchecked.of(e);
        } finally {
            IO.closeNoThrow(in);
        }
    }

    /**
     * The given stream is closed when this returns, even on success. For dst "/data/pkg", the
     * entries first go to "/data/pkg_temp".
     */
    public static void unzip(final InputStream inputStream, final File dst) {
        final File tmpDir = new File(dst.getAbsolutePath() + "_temp");
        tmpDir.mkdirs();

        // Created inside the temporary directory so that the rename carries it into dst.
        createNoMediaFile(tmpDir);

        InputStream in = null;
        BufferedInputStream bin = null;
        ZipInputStream zipIn = null;
        try {
            in = inputStream;
            bin = new BufferedInputStream(in);
            zipIn = new ZipInputStream(bin);
            unzipEntries(zipIn, tmpDir);
            // File.renameTo reports failure by returning false rather than by throwing, so false
            // becomes an IOException that reaches the cleanup below.
            if (!tmpDir.renameTo(dst)) {
                throw new IOException("Can't rename src=\"" + tmpDir + "\" to dst=\"" + dst + "\"");
            }
        } catch (Throwable e) {
            FileUtils.deleteRecursive(tmpDir);
            FileUtils.deleteRecursive(dst);
            throw Unchecked.of(e);
        } finally {
            IO.closeNoThrow(zipIn, bin, in);
        }
    }

    private static void createNoMediaFile(File dir) {
        final String LOG_TAG = "UnzipHelper";
        File noMediaFile = new File(dir, ".nomedia");
        if (noMediaFile.exists()) {
            return;
        }
        try {
            if (!noMediaFile.createNewFile()) {
                throw new IOException("createNewFile() failed.");
            }
        } catch (Throwable e) {
            Log.w(LOG_TAG, "Failed to create file " + noMediaFile.getAbsolutePath(), e);
        }
    }

    private static void unzipEntries(ZipInputStream zipIn, File dstBaseDir) throws Throwable {
        ZipEntry entry;
        while ((entry = zipIn.getNextEntry()) != null) {
            final String entryName = entry.getName();
            final File dstFile = new File(dstBaseDir, entryName);

            final String canonicalPath = dstFile.getCanonicalPath();
            final String basePath = dstBaseDir.getCanonicalPath();
            // Appending the separator also rejects siblings that share the prefix. With base
            // "/x/d_temp", entry "../d_temp2/f" resolves to "/x/d_temp2/f", which starts with
            // "/x/d_temp" but not with "/x/d_temp/". An entry resolving to the base itself, such
            // as "./", is allowed.
            if (!canonicalPath.equals(basePath) && !canonicalPath.startsWith(basePath + File.separator)) {
                throw new SecurityException("zip file contains unsafe unzipping patterns, dstFile canonicalPath=" + canonicalPath);
            }

            if (entry.isDirectory()) {
                dstFile.mkdirs();
            } else {
                final File parentFile = dstFile.getParentFile();
                // A file entry may come without its directory entries, so a missing parent is
                // created here. It only fails when mkdirs fails and the parent is still not a
                // directory.
                if (!parentFile.isDirectory() && !parentFile.mkdirs()) {
                    throw new IOException("mkdirs() failed at " + parentFile);
                }
                writeEntry(zipIn, dstFile, entry.getCrc());
            }
        }
    }

    private static void writeEntry(ZipInputStream zipIn, File targetFile, long crc) throws IOException {
        VerifiedFileOutputStream out = null;
        try {
            out = new VerifiedFileOutputStream(targetFile);
            // ZipEntry.getCrc returns -1 when the archive gives no CRC for the entry; no verifier
            // is set then.
            if (crc != -1) {
                out.setVerifier(new CrcCheck(crc));
            }

            ByteStreams.copy(zipIn, out);

            out.finish();
        } finally {
            // The entry is handed to closeNoThrow before the output stream is closed. out.close()
            // is not wrapped, so an error from it propagates.
            IO.closeNoThrow(new ZipEntryCloser(zipIn));
            if (out != null) {
                out.close();
            }
        }
    }

    /**
     * When fileFuture succeeds, its file goes to an UnzipFunction for destDir on the given
     * executor. A failure of fileFuture passes through to the returned future.
     */
    public static ListenableFuture<File> transform(ListenableFuture<File> fileFuture, File destDir, Executor executor) {
        return Futures.transform(fileFuture, new UnzipFunction(destDir), executor);
    }

}
