package com.renvivel.common.downloader;

import com.renvivel.thirdparty.com.google.common.base.Function;

import java.io.File;

/**
 * Unzips a downloaded zip into the destination folder and gives the folder.
 */
final class UnzipFunction implements Function<File, File> {
    private final File destDir;

    UnzipFunction(File destDir) {
        this.destDir = destDir;
    }

    @Override
    public File apply(File zipFile) {
        // Returns destDir rather than the zip, so a transformed future yields the folder.
        UnzipHelper.unzip(zipFile, destDir);
        return destDir;
    }
}
