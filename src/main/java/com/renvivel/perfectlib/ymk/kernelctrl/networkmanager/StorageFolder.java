package com.renvivel.perfectlib.ymk.kernelctrl.networkmanager;

import com.renvivel.perfectlib.ymk.Globals;

/**
 * Root folder of the SDK's temporary downloads: the app's cache folder.
 */
public final class StorageFolder {

    private StorageFolder() {
    }

    /** Without a trailing slash. */
    public static String getRootPath() {
        // Android may clear the cache folder when storage runs low, so nothing here lasts.
        return Globals.getInstance().getCacheDir().getAbsolutePath();
    }
}
