/*
 * File helpers for extension lookup, recursive size and delete, recursive copy, stream copy and
 * UTF-8 text reading. The recursive methods walk directory listings depth-first. copy dispatches
 * to copyDirectory or copyFile, and copyFile pumps bytes and closes the streams. readText by name
 * opens a stream and delegates to the stream version, which closes it.
 */
package com.renvivel.common.utility;

import com.renvivel.common.java7.Objects;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.Locale;

public final class FileUtils {

    public static String getExtension(File file) {

        String fileName = file.getName();

        String extension = "";
        int dotIndex = fileName.lastIndexOf('.');

        // dotIndex > 0 skips a name whose only dot is its first character, and the upper bound
        // skips a trailing dot: "Photo.JPG" gives "jpg", while ".bashrc" and "file." give "".
        if (dotIndex > 0 && (dotIndex < fileName.length() - 1)) {
            extension = fileName.substring(dotIndex + 1).toLowerCase(Locale.US);
        }

        return extension;
    }

    public static long getDirSize(File file) {
        if (file == null) {
            return 0;
        }

        long dirSize = 0;
        // listFiles returns null for a non-directory or on an I/O error, so a plain file passed in
        // yields 0, not its length.
        File[] files = file.listFiles();

        if (files == null) {
            return dirSize;
        }

        for (File f : files) {
            if (f != null && f.isDirectory()) {
                dirSize += getDirSize(f);
            } else if (f != null && f.isFile()) {
                dirSize += f.length();
            }
        }
        return dirSize;
    }

    public static boolean deleteRecursive(File fileOrDirectory) {
        try {
            Objects.requireNonNull(fileOrDirectory, "fileOrDirectory == null");
            boolean success = true;
            if (fileOrDirectory.isDirectory()) {
                File[] directoryList = fileOrDirectory.listFiles();
                if (directoryList != null) {
                    for (File fod : directoryList) {
                        // The recursive call comes first in the && so every child is attempted
                        // even after an earlier failure; success stays false once any child fails.
                        success = deleteRecursive(fod) && success;
                    }
                }
            }

            // The directory is deleted only after its children, since delete fails on a non-empty
            // directory. Any exception, including from the null check, is logged and becomes
            // false.
            return fileOrDirectory.delete() && success;
        } catch (Throwable error) {
            Log.e("FileUtils", "[deleteRecursive] failed.", error);
            return false;
        }
    }

    public static void copy(File src, File dest) throws IOException {
        if (src.isDirectory()) {
            copyDirectory(src, dest);
        } else {
            // copyFile closes both streams, and FileOutputStream creates or truncates dest.
            copyFile(new FileInputStream(src), new FileOutputStream(dest));
        }
    }

    private static void copyDirectory(File src, File dest) throws IOException {
        if (!dest.exists()) {
            // The result of mkdir isn't checked, so a failure shows up only when the first child
            // is copied into dest.
            dest.mkdir();
        }
        for (String file : src.list()) {
            copy(new File(src, file), new File(dest, file));
        }
    }

    public static void copyFile(InputStream src, OutputStream dest) throws IOException {
        copyFile(src, dest, true);
    }

    public static void copyFile(InputStream src, OutputStream dest, boolean closeOutputStream) throws IOException {
        try {
            byte[] buf = new byte[4096];
            int n;
            // Copies in 4096-byte chunks until read returns -1 at end of stream.
            while ((n = src.read(buf)) > 0) {
                dest.write(buf, 0, n);
            }
        } finally {
            // src is closed even on error; dest is closed only when closeOutputStream is true,
            // which lets a caller keep writing to it.
            src.close();
            if (closeOutputStream) {
                dest.close();
            }
        }
    }

    public static String readText(String fileName) {
        try {
            return readText(new FileInputStream(fileName));
        } catch (Throwable error) {
            Log.e("FileUtils", "[readText] failed.", error);
            // Any failure, including a missing file, is logged and yields the empty string.
            return "";
        }
    }

    public static String readText(InputStream inputStream) {
        StringBuilder sb = new StringBuilder();
        try {
            BufferedReader br = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
            try {
                String line;
                String separator = "";
                while ((line = br.readLine()) != null) {
                    // Lines are joined with "\n"; a final line break is not kept.
                    sb.append(separator).append(line);
                    separator = "\n";
                }
            } finally {
                br.close();
            }
        } catch (IOException error) {
            // An I/O error mid-read is logged, and the text read so far is still returned.
            Log.e("FileUtils", "[readText] failed.", error);
        } finally {
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (IOException error) {
                Log.e("FileUtils", "[readText] failed.", error);
            }
        }

        return sb.toString();
    }
}
