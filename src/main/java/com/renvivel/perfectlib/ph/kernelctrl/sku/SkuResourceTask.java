package com.renvivel.perfectlib.ph.kernelctrl.sku;

import com.renvivel.common.downloader.UnzipHelper;
import com.renvivel.common.utility.FileUtils;
import com.renvivel.perfectlib.ph.database.ymk.sku.SkuData;
import com.renvivel.perfectlib.ymk.kernelctrl.networkmanager.DownloadFolderHelper;
import com.renvivel.perfectlib.ymk.kernelctrl.networkmanager.download.DownloadMetadata;

import java.io.File;

/**
 * Unzips one of a SKU's ZIPs once it lies in its place (SkuZipPathResolver).
 */
public abstract class SkuResourceTask {
    private final File zip;
    private final File output;
    private final boolean removeZip;

    SkuResourceTask(SkuData sku, SkuZipPathResolver.ZipKind kind, boolean removeZip) {
        final DownloadMetadata metadata = SkuZipPathResolver.resolve(sku, kind);
        // The ZIP and output paths are fixed here from the SKU as it is now.
        this.zip = new File(DownloadFolderHelper.getDestinationFilePath(metadata));
        this.output = new File(DownloadFolderHelper.getFilesFolderPath(metadata));
        this.removeZip = removeZip;
    }

    /**
     * Whether the ZIP is there to unzip.
     */
    public boolean isPrepared() {
        // Only checks that a regular file lies there, not that it is a complete ZIP.
        return zip.isFile();
    }

    /**
     * Unzips the ZIP into the output folder (emptied first when clean), then deletes the ZIP if the
     * task was made to.
     */
    public void execute(boolean clean) {
        if (clean) {
            // Cleaning first drops files left from an earlier unzip that the new ZIP no longer
            // holds.
            FileUtils.deleteRecursive(output);
        }
        UnzipHelper.unzip(zip, output);
        // The ZIP is deleted only after unzip returns, so it can be unzipped again until then.
        if (removeZip) {
            zip.delete();
        }
    }

    public String getOutputPath() {
        return output.getAbsolutePath();
    }
}
