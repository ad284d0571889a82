/*
 * Opens an image source as a stream and decodes it with the caller's BitmapFactory options; every
 * failure is logged and returns null instead.
 */
package com.renvivel.perfectlib.makeupcam.utility;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.renvivel.common.io.IO;
import com.renvivel.common.utility.Log;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.InputStream;

/**
 * Decodes template images, from the APK's assets ("assets://path") or from files.
 */
public final class BitmapUtils {

    private static final String ASSETS_PREFIX = "assets://";

    private BitmapUtils() {
    }

    /** Null when the source is empty, missing or not an image. */
    public static Bitmap getBitmap(Context context, String src, BitmapFactory.Options options) {
        // Null or empty sources return before any stream is opened.
        if (src == null || src.isEmpty()) {
            return null;
        }
        InputStream in = null;
        try {
            in = src.startsWith(ASSETS_PREFIX)
                    ? context.getAssets().open(src.substring(ASSETS_PREFIX.length()))
                    : new BufferedInputStream(new FileInputStream(src));
            return BitmapFactory.decodeStream(in, null, options);
        } catch (Throwable t) {
            // Catching Throwable turns errors, not only exceptions, into a null result.
            Log.e("BitmapUtils", "Can't decode " + src, t);
            return null;
        } finally {
            // The stream is closed after success and failure alike.
            IO.closeNoThrow(in);
        }
    }
}
