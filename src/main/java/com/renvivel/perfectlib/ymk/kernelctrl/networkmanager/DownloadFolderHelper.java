/*
 * Builds file-system paths for downloaded content under an app files root, and creates empty temp
 * files for downloads. Every folder getter starts from getFilesFolderPath(), which picks external
 * or internal storage through isDebugFiles(); with isDebugFiles() returning false, internal
 * storage is used. Per-download paths join the metadata's extra string, download id and guid,
 * while the temp file is rooted at StorageFolder.getRootPath() instead.
 */
package com.renvivel.perfectlib.ymk.kernelctrl.networkmanager;

import android.text.TextUtils;

import com.renvivel.perfectlib.ymk.Globals;
import com.renvivel.perfectlib.ymk.kernelctrl.networkmanager.download.DownloadMetadata;
import com.renvivel.thirdparty.com.google.common.base.Preconditions;

import java.io.File;
import java.io.IOException;
import java.net.URI;

public final class DownloadFolderHelper {

    public static String getDownloadFolderPath() {
        return getFilesFolderPath() + "/mcsdk/download";
    }

    public static String getInplaceDownloadPath() {
        return getDownloadFolderPath() + "/inplace";
    }

    public static String getIdSystemDataPath() {
        return getDownloadFolderPath() + "/id_system_data";
    }

    public static String getImagePath() {
        return getDownloadFolderPath() + "/image";
    }

    public static String getSdkInitSettingPath() {
        return getDownloadFolderPath() + "/init_setting";
    }

    public static String getFilesFolderPath(DownloadMetadata downloadMetadata) {
        // For example, extra string "look", id 12 and guid "abc" give root +
        // "/mcsdk/download/look/12_abc".
        return getFilesFolderPath() + "/mcsdk/download/" + downloadMetadata.getExtraString() + "/" + downloadMetadata.getDownloadId() + "_" + downloadMetadata.getGuid();
    }

    public static String getDestinationFilePath(DownloadMetadata downloadMetadata) {
        // URI.getPath() drops any query, and getName() keeps only the last segment, so a URL
        // ending in "/a/b.zip?x=1" yields "b.zip".
        final File file = new File(URI.create(downloadMetadata.getDownloadUrl()).getPath());
        // Same folder as getFilesFolderPath(metadata), with "_" and the file name appended, e.g.
        // ".../look/12_abc_b.zip".
        return getFilesFolderPath() +
               "/mcsdk/download/" +
               downloadMetadata.getExtraString() +
               "/" +
               downloadMetadata.getDownloadId() +
               "_" +
               downloadMetadata.getGuid() +
               "_" +
               file.getName();
    }

    public static boolean isDebugFiles() {
        // For debug only.
        return false;
    }

    public static String getFilesFolderPath() {
        return isDebugFiles() ? Globals.getExternalFilesFolderPath() : Globals.getFilesFolderPath();
    }

    private static File createTempDownloadFile(String name, URI downloadUri) throws IOException {
        final File file = new File(downloadUri.getPath());
        final String path = StorageFolder.getRootPath() + "/mcsdk/download" + '/' + name + '/' + file.getName();
        final File tempDownloadFile = new File(path);
        // mkdirs() creates any missing parent folders; createNewFile() leaves an existing file in
        // place, so a file already at this path is reused rather than emptied.
        tempDownloadFile.getParentFile().mkdirs();
        tempDownloadFile.createNewFile();
        return tempDownloadFile;
    }

    public static File getTempDownloadFileNoThrow(String name, URI downloadUri) {
        try {
            // A null or empty name fails this check; that and any I/O or path error are caught
            // below, so callers must handle a null result.
            Preconditions.checkArgument(!TextUtils.isEmpty(name), "folderName can't be empty");
            return createTempDownloadFile(name, downloadUri);
        } catch (Throwable e) {
            // Any failure yields null.
        }
        return null;
    }
}
