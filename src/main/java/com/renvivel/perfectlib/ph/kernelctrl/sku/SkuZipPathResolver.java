package com.renvivel.perfectlib.ph.kernelctrl.sku;

import com.renvivel.common.io.IO;
import com.renvivel.perfectlib.ph.database.ymk.sku.SkuData;
import com.renvivel.perfectlib.ymk.kernelctrl.networkmanager.DownloadFolderHelper;
import com.renvivel.perfectlib.ymk.kernelctrl.networkmanager.download.DownloadMetadata;

import java.io.File;

/**
 * Where a SKU's two ZIPs are: the image ZIP (its room images) and the content ZIP (its pattern
 * files). Locally both live in the SKU's folder (download/sku/&lt;guid&gt;); on the server the
 * content files lie under the SKU's root path.
 */
public final class SkuZipPathResolver {

    /**
     * folder is the subfolder name used in the server-side path.
     */
    public enum ZipKind {
        IMAGE_ZIP("image"),
        CONTENT_ZIP("content");

        final String folder;

        ZipKind(String folder) {
            this.folder = folder;
        }
    }

    /**
     * The same kinds under the name the server-side paths use.
     */
    public static final class ZipType {
        public static final ZipKind IMAGE_ZIP = ZipKind.IMAGE_ZIP;
        public static final ZipKind CONTENT_ZIP = ZipKind.CONTENT_ZIP;

        private ZipType() {
        }
    }

    /**
     * The ZIP of the SKU as a download: DownloadFolderHelper places its file and unzipped folder
     * in the SKU's folder.
     */
    public static DownloadMetadata resolve(final SkuData sku, final ZipKind kind) {
        return new DownloadMetadata() {
            @Override
            public String getExtraString() {
                // Both kinds share the SKU's folder (sku/<guid>), which keeps them where remove
                // deletes.
                return folderName(sku.getGuid());
            }

            @Override
            public long getDownloadId() {
                // The ordinal is the download id: IMAGE_ZIP 0, CONTENT_ZIP 1, so reordering the
                // constants changes the ids.
                return kind.ordinal();
            }

            @Override
            public String getGuid() {
                return sku.getGuid();
            }

            @Override
            public String getDownloadUrl() {
                // Only IMAGE_ZIP takes the image URL; every other kind takes the content URL.
                return kind == ZipKind.IMAGE_ZIP ? sku.getImageZipUrl() : sku.getContentZipUrl();
            }
        };
    }

    /**
     * The server folder of the kind under the SKU's root path, ending in "/".
     */
    public static String resolve(final String rootPath, final ZipKind kind) {
        // Root "r" with CONTENT_ZIP gives "r/content/".
        return IO.makeDirPrefix(IO.makeDirPrefix(rootPath) + kind.folder);
    }

    /**
     * The SKU's own folder.
     */
    public static File getFolder(final String skuGuid) {
        // Must name the same folder as folderName, so that remove deletes what resolve placed.
        return new File(DownloadFolderHelper.getDownloadFolderPath(), folderName(skuGuid));
    }

    /**
     * The SKU's folder under the download folder, as DownloadMetadata's extra string.
     */
    static String folderName(final String skuGuid) {
        return "sku/" + skuGuid;
    }

    private SkuZipPathResolver() {
    }
}
