package com.renvivel.perfectlib.ph.kernelctrl.sku;

import com.renvivel.perfectlib.ph.database.ymk.sku.SkuData;

/**
 * Unzips a SKU's content ZIP (its makeup_template.xml and pattern files).
 */
public final class ContentZipTask extends SkuResourceTask {
    public ContentZipTask(SkuData sku, boolean removeZip) {
        // Unzips into the content ZIP's files folder, as DownloadFolderHelper places it for this
        // SKU.
        super(sku, SkuZipPathResolver.ZipKind.CONTENT_ZIP, removeZip);
    }
}
