/*
 * Resolves a bundled model asset to a file under the app's files directory, extracting it on first
 * use. If the file is already present, its path is returned at once. Otherwise, sibling files
 * sharing the asset's prefix and postfix but not its exact name are deleted. Next, the asset is
 * probed by opening it, and then it is extracted with retries on ZipException. A missing asset
 * yields null, and an IOException from deleting or extracting is rethrown as a RuntimeException.
 */
package com.renvivel.perfectlib.core;

import android.content.Context;
import android.text.TextUtils;

import com.renvivel.common.android.Apk;
import com.renvivel.common.java7.Objects;
import com.renvivel.common.utility.Log;
import com.renvivel.thirdparty.com.google.common.base.Preconditions;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipException;

/**
 * A Asset model file
 */
public final class VenusModel$Assets {
    /**
     * prefix and postfix match every version of this model in the folder; versionedName is the one
     * kept, used as both the asset name and the extracted file name.
     */
    final String prefix;
    final String postfix;
    final String versionedName;

    public VenusModel$Assets(String prefix, String postfix, String versionedName) {
        Preconditions.checkArgument(!TextUtils.isEmpty(prefix), "prefix can't be null or empty");
        Preconditions.checkArgument(!TextUtils.isEmpty(postfix), "postfix can't be null or empty");
        Preconditions.checkArgument(!TextUtils.isEmpty(versionedName), "versionedName can't be null or empty");
        this.prefix = prefix;
        this.postfix = postfix;
        this.versionedName = versionedName;
    }

    public static String getPathIfExist(Context context, String assetsPathPrefix, VenusModel$Assets assets) {
        Context appContext = context.getApplicationContext();
        // assetsPathPrefix is concatenated as is, so it must carry its own separator: "models/"
        // plus "face_b.dat" gives "models/face_b.dat".
        String assetsPathFull = assetsPathPrefix + assets.versionedName;
        String extFolderPath = getExternalFolder(appContext) + assets.versionedName;
        File extModelFile = new File(extFolderPath);
        // Only existence is checked; a file already present is returned without touching the
        // asset.
        if (!extModelFile.exists()) {
            try {
                // Old versions go before the asset is probed, so they are removed even when the
                // call returns null. Example: prefix face_, postfix .dat and versionedName
                // face_b.dat delete face_a.dat but keep face_b.dat and other.dat.
                clearOldVersions(appContext, assets);
                try {
                    // The stream is opened and closed only to probe for the asset; any Throwable
                    // here, including one from close, is treated as a missing model.
                    InputStream is = Apk.openAsset(appContext, assetsPathFull);
                    if (is != null) {
                        is.close();
                    }
                } catch (Throwable ignore) {
                    Log.d("VenusModel", "Doesn't have model " + assetsPathFull);
                    return null;
                }
                extractAssetWithRetry(appContext, assetsPathFull, extModelFile);
            } catch (IOException ex) {
                throw new RuntimeException("Cannot copy model. fileName=" + assets.versionedName, ex);
            }
        }
        return extFolderPath;
    }

    private static void clearOldVersions(Context context, VenusModel$Assets assets) throws IOException {
        if (TextUtils.isEmpty(assets.prefix) || TextUtils.isEmpty(assets.postfix)) {
            return;
        }
        deleteFiltered(
                new File(getExternalFolder(context)),
                (dir, name) -> name.startsWith(assets.prefix) &&
                        name.endsWith(assets.postfix) &&
                        !name.equals(assets.versionedName)
        );
    }

    private static void deleteFiltered(File dir, FilenameFilter filter) throws IOException {
        // listFiles returns null when the folder does not exist yet or cannot be listed, and then
        // nothing is deleted.
        File[] files = dir.listFiles(filter);
        if (files != null) {
            deleteFiles(files);
        }
    }

    private static void deleteFiles(File... files) throws IOException {
        for (File file : files) {
            // A false from delete only counts as failure if the file is still there, so a file
            // removed in between is not an error.
            if (!file.delete() && file.exists()) {
                throw new IOException("Delete file failed. file=" + file.getAbsolutePath());
            }
        }
    }

    public static String getExternalFolder(Context context) {
        // The trailing slash lets a versioned name be appended directly.
        return context.getFilesDir().getAbsolutePath() + "/mcsdk/makeup_model/";
    }

    private static void extractAssetWithRetry(Context context, String assetsPath, File file) throws IOException {
        File parentDir = Objects.requireNonNull(file.getParentFile());
        // Creates the model folder on first extraction; mkdirs returning false leaves no folder to
        // write into, so it is an error.
        if (!parentDir.isDirectory()) {
            if (!parentDir.mkdirs()) {
                throw new IOException("Could not create directory at " + parentDir.getAbsolutePath());
            }
        }
        // Up to five attempts swallow ZipException. The sixth call, outside the loop, lets any
        // exception reach the caller, so a persistent zip error still surfaces. Any other
        // IOException ends the retries at once.
        for (int i = 0; i < 5; i++) {
            try {
                Apk.extractAsset(context, assetsPath, file);
                return;
            } catch (ZipException e) {
                // retry
            }
        }
        Apk.extractAsset(context, assetsPath, file);
    }
}
