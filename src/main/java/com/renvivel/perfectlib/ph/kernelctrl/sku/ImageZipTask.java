package com.renvivel.perfectlib.ph.kernelctrl.sku;

import com.renvivel.perfectlib.ph.database.ymk.sku.SkuData;

/**
 * Unzips a SKU's image ZIP (its room images, read through SkuImagePaths).
 */
public final class ImageZipTask extends SkuResourceTask {
    public ImageZipTask(SkuData sku, boolean removeZip) {
        // Unzips into the image ZIP's files folder, as DownloadFolderHelper places it for this
        // SKU.
        super(sku, SkuZipPathResolver.ZipKind.IMAGE_ZIP, removeZip);
    }
}
